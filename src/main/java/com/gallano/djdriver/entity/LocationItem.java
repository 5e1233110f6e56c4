/*
 * Serializable record of a place: text position, district, key, phone number, history flag, and
 * two string coordinate pairs, lati/logi and latGd/logGd.
 */
package com.gallano.djdriver.entity;

import java.io.Serializable;

public class LocationItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String pos = "";
	public String lati = "";
	public String logi = "";
	public String latGd = "";
	public String logGd = "";
	public String district = "";
	public String key = "";
	public String phoneNum = "";
	public boolean isHistory = false;
}

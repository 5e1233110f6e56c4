/*
 * Mutable record of one location sample: coordinates, time, type, speed and address. Accuracy
 * defaults to -1, and speed to the string "0".
 */
package com.gallano.djdriver.entity;

public class LocationPoint
{

	public double latitude;
	public double longitude;

	public double accuracy = -1;

	public long timestamp;
	public int type;
	public String speed = "0";
	public String address = "";
	public int status = 0;
	public int index;
	public int count = 0;
	public int level;
	// Track-string fields (action, provider) that nothing sets yet; an empty action is sent as "#".
	public String action = "";
	public String provider = "";
}

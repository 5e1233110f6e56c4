/*
 * Mutable record of a name with its province and city.
 */
package com.gallano.djdriver.entity;

public class NameInfo {
	public String name = "";

	/**
	 * 省级行政区划
	 */
	public String province = "";
	/**
	 * 市级行政区划
	 */
	public String city = "";
}

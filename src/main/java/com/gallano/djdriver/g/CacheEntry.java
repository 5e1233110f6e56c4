/*
 * Pairs a string key with a long time value, both public and mutable.
 */
package com.gallano.djdriver.g;

public class CacheEntry {
	public long time;
	public String key;
	public CacheEntry(String s, long t) {
		key =s;
		time =t;
	}
}

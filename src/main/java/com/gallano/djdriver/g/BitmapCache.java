/*
 * Holds cache state as public mutable fields only: a last-used CacheEntry, a size counter, a
 * string-keyed Bitmap map, two untyped maps, and loading and dirty flags.
 */
package com.gallano.djdriver.g;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache{
	public  CacheEntry lastEntry = new CacheEntry("", 0);
	public  int size =0;
	public  HashMap<String,Bitmap> bitmaps = new HashMap<String,Bitmap>();
	public  HashMap<String,?> refs = new HashMap<String,Object>();
	public  HashMap<String,?> keys = new HashMap<String,Object>();
	public  boolean isLoading = false;
	public  boolean isDirty = false;
}

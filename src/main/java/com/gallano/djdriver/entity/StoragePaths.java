/*
 * Fixed directory paths for broadcast, audio, photo, temp and map-SDK files under the external
 * storage root. The root is read once when the class initializes, so each path stays constant
 * afterwards.
 */
package com.gallano.djdriver.entity;

import android.os.Environment;

public class StoragePaths
{
	public static final String broadcastDir = Environment.getExternalStorageDirectory() + "/gallano/broadcast";
	public static final String audioDir = Environment.getExternalStorageDirectory() + "/gallano/audio";
	public static final String photoDir = Environment.getExternalStorageDirectory() + "/gallano/photo";
	public static final String tempDir = Environment.getExternalStorageDirectory() + "/gallano/temp";
	public static final String baiduMapDir = Environment.getExternalStorageDirectory() + "/BaiduMapSdk";
}

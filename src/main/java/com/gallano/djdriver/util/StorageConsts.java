/*
 * Holds the app's cache directory path under external storage.
 */
package com.gallano.djdriver.util;

import android.os.Environment;

public class StorageConsts {
    // 外部存储卡的cache目录
    public static final String cacheDir = Environment.getExternalStorageDirectory() + "/djdriver/caches/";
}

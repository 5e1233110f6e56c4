package com.gallano.djdriver.util;

import android.os.Environment;

public class GlobalC {
    /**
     * Fixed when the class loads, using the external storage path at that moment.
     */
    final public static String CACHE_DIR = Environment.getExternalStorageDirectory() + "/djdriver/caches/";
}

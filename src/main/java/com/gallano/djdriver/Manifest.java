/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.gallano.djdriver;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.gallano.djdriver.permission.MIPUSH_RECEIVE";
    }
}

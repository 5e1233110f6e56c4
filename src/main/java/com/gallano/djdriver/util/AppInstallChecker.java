/*
 * Reports whether a package is installed by asking PackageManager for its info, with
 * NameNotFoundException meaning absent; isAlipayInstalled applies this to the Alipay package.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether a payment app is installed before handing a payment to it.
 */
public class AppInstallChecker {

    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, ALIPAY_PACKAGE);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

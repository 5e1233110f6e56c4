/*
 * Reports which of three fixed map app package names are installed, by collecting every installed
 * package name and testing each target against that list.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class MapAppFinder {
    public static ArrayList<String> getInstalledMapApps(Context ctx) {
        ArrayList<String> mapkeys = new ArrayList<String>();
        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<String> names = new ArrayList<String>();
        if (packages != null) {
            for (int j = 0; j < packages.size(); j++) {
                PackageInfo pinfo = packages.get(j);
                names.add(pinfo.packageName);
            }
        }
        // Results follow this fixed check order, not install order; with none of them installed,
        // or a null package list, the returned list is empty.
        if (names.contains("com.baidu.BaiduMap")) {
            mapkeys.add("com.baidu.BaiduMap");
        }
        if (names.contains("com.autonavi.minimap")) {
            mapkeys.add("com.autonavi.minimap");
        }
        if (names.contains("com.tencent.map")) {
            mapkeys.add("com.tencent.map");
        }
        return mapkeys;
    }
}

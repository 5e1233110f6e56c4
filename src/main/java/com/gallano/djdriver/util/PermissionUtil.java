/*
 * Checks and requests Android runtime permissions under one shared request code. A screen calls
 * requestMissingPermissions, receives the answer in onRequestPermissionsResult and forwards it to
 * handlePermissionsResult. If anything was refused, that method shows a dialog leading to the
 * app's settings page. The settings page is opened with the same requestCode, so the screen's
 * onActivityResult can check again and request again. The remaining methods are plain grant checks
 * for Bluetooth and storage.
 */
package com.gallano.djdriver.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers. The screens that need location, camera and microphone call
 * requestMissingPermissions with permissions and, when the driver refused for good,
 * handlePermissionsResult sends them to the app's settings page with requestCode, so their
 * onActivityResult asks again.
 */
public class PermissionUtil {

    /** What the order, navigation and driving screens need. */
    public static String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
    };

    /** Request code of the permission request and of the settings page opened after a refusal. */
    public static int requestCode = 1024;

    /**
     * Everything the app asks for on start: permissions plus storage and, from Android 12 on,
     * nearby devices.
     */
    public static String[] getAllPermissions() {
        // The entries are copied into a new list, so the shared permissions array is not changed.
        // The Bluetooth pair is added only on API 31 and up, where those permissions exist.
        List<String> all = new ArrayList<String>();
        for (String p : permissions) {
            all.add(p);
        }
        all.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        all.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= 31) {
            all.add(Manifest.permission.BLUETOOTH_SCAN);
            all.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return all.toArray(new String[all.size()]);
    }

    /**
     * Both a null array and an empty one count as all granted. The check stops at the first
     * permission not granted.
     */
    public static boolean hasPermissions(String[] perms, Context context) {
        if (perms == null) {
            return true;
        }
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for those of perms that are not granted yet. Returns true when a request was issued
     * (the caller should wait), false when everything is granted.
     */
    public static boolean requestMissingPermissions(String[] perms, Activity activity) {
        // Only the missing permissions are requested, so already granted ones get no prompt. The
        // answer arrives later, tagged with requestCode.
        List<String> missing = new ArrayList<String>();
        if (perms != null) {
            for (String p : perms) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return true;
    }

    /**
     * Answer to a permission request. When one of ours was refused, a dialog offers the app's
     * settings page (opened with requestCode); cancelling it closes the activity when
     * finishOnRefuse is set.
     */
    public static void handlePermissionsResult(int code, String[] perms, int[] grantResults,
                                               final Activity activity, final boolean finishOnRefuse) {
        // Answers with another request code, or with null arrays, are left to the caller.
        if (code != requestCode || perms == null || grantResults == null) {
            return;
        }
        boolean refused = false;
        // The loop is bounded by both arrays. An empty result, given when the request was
        // interrupted, counts as not refused.
        for (int i = 0; i < perms.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused = true;
                break;
            }
        }
        // No dialog is shown on an activity that is already finishing.
        if (!refused || activity.isFinishing()) {
            return;
        }
        // The dialog is not cancelable, so back or tapping outside cannot dismiss it; the driver
        // must choose one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("缺少定位、相机或录音权限，部分功能无法使用，请在设置中开启。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        // The settings page returns no grant information, so the screen has to
                        // check again with hasPermissions when the result arrives.
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When finishOnRefuse is false, the activity stays open without the
                        // refused permissions.
                        if (finishOnRefuse) {
                            activity.finish();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /** Bluetooth scan/connect from Android 12 on, plain Bluetooth before. */
    public static boolean hasNearbyDevicePermission(Context context) {
        // API 31 (Android 12) replaced the plain Bluetooth permission with the scan and connect
        // pair.
        if (Build.VERSION.SDK_INT >= 31) {
            return hasPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT}, context);
        }
        return hasPermissions(new String[]{Manifest.permission.BLUETOOTH}, context);
    }

    /**
     * Returns true only when both read and write storage are granted.
     */
    public static boolean hasStoragePermission(Context context) {
        return hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, context);
    }
}

/*
 * Process-wide static settings: what one caller sets stays in force for every later opening until
 * it is set again.
 */
package com.cf.mediachooser;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 图片/视频选择器的全局设置，由调用方在打开选择器前设置。
 */
public class ChooserConfig {
    /**
     * MediaGridFragment reads maxCount, where 0 or less means no limit, and rewrites selectedCount
     * on every pick.
     */
    public static boolean showCameraButton = true;
    public static boolean showImageTab = true;
    public static boolean showVideoTab = false;
    /** 最多可选数量 */
    public static int maxCount = 1;
    /** 已选数量 */
    public static int selectedCount = 0;

    /**
     * 等待处理时显示的对话框
     */
    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context)
                .setMessage("请稍候...")
                .setCancelable(false);
    }
}

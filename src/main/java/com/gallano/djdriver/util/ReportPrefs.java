/*
 * Each setter commits one value under a fixed key right away, so the value is on disk when the
 * call returns. Nothing here reads the values back.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 说明：包车/专送报单流程的补充保存点，与SelfReportSP共用同一个文件（self_report）。
 * 步骤、订单号、轨迹等都在SelfReportSP中。
 */
public class ReportPrefs {
    /**
     * 专送流程确认后的下一页状态（写入SelfReportSP的SelfReportState）。
     */
    public static final int page_start_react = 101;
    public static final int page_qujian_react = 103;
    public static final int page_paijian_navi_react = 104;

    private static final String SP_NAME = "self_report";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 本段导航用时（秒，文本）
     */
    public static void setElapsedTime(Context context, String seconds) {
        // Stored as text rather than a number, so readers must parse it; a null argument is passed
        // to putString unchanged.
        getSP(context).edit().putString("ReportElapsedTime", seconds).commit();
    }

    public static void setFinished(Context context, boolean finished) {
        getSP(context).edit().putBoolean("IsReportFinished", finished).commit();
    }

    public static void setReportPaused(Context context, boolean paused) {
        getSP(context).edit().putBoolean("IsReportPaused", paused).commit();
    }

}

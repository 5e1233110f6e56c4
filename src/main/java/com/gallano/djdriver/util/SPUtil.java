/*
 * Keeps a few app flags in one private SharedPreferences file. The first-run and show-notice flags
 * are stored per account, under the current partner's mobile number followed by a fixed suffix,
 * and both read as true until they are set. The SIM index is shared by the whole device and reads
 * as 0 until set. Setters use commit, which writes to disk before returning.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallano.djdriver.app.MainApp;

/**
 * SharedPreferences config file util with sp filename
 */
public class SPUtil {
    private static final String CONFIG_SP_NAME = "config_sp_name";

    private static final String IS_FIRST = "is_first";
    private static final String NEED_SHOW_NOTICE = "need_show_notice";
    private static final String WORK_SIM_INDEX = "work_sim_index";   // 工作网络index

    // 第一次标记
    public static void setIsFirst(MainApp mainApp, Context context, boolean is_first) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_SP_NAME, Context.MODE_PRIVATE);
        // Uses plain string concatenation, so mobile "123" gives key "123is_first" and a null
        // mobile gives "nullis_first". A null partner throws.
        String key = mainApp.appState.partner.mMobile + IS_FIRST;
        sp.edit().putBoolean(key, is_first).commit();
    }

    public static boolean getIsFirst(MainApp mainApp, Context context) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_SP_NAME, Context.MODE_PRIVATE);
        String key = mainApp.appState.partner.mMobile + IS_FIRST;
        return sp.getBoolean(key, true);
    }

    /**
     * 显示公告
     * @param mainApp MainApp
     * @param context Context
     * @param need_show_notice 显示公告
     */
    public static void setNeedShowNotice(MainApp mainApp, Context context, boolean need_show_notice) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_SP_NAME, Context.MODE_PRIVATE);
        String key = mainApp.appState.partner.mMobile + NEED_SHOW_NOTICE;
        sp.edit().putBoolean(key, need_show_notice).commit();
    }

    public static boolean getNeedShowNotice(MainApp mainApp, Context context) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_SP_NAME, Context.MODE_PRIVATE);
        String key = mainApp.appState.partner.mMobile + NEED_SHOW_NOTICE;
        return sp.getBoolean(key, true);
    }

    /**
     * 工作网络
     * @param a_Context Context
     * @param simIndex 索引
     */
    public static void setWorkSimIndex(Context a_Context, int simIndex) {
        SharedPreferences sp = a_Context.getSharedPreferences(CONFIG_SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(WORK_SIM_INDEX, simIndex).commit();
    }

    public static int getWorkSimIndex(Context a_Context) {
        SharedPreferences sp = a_Context.getSharedPreferences(CONFIG_SP_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no index has been saved yet.
        return sp.getInt(WORK_SIM_INDEX, 0);
    }
}

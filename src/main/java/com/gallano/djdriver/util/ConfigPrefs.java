/*
 * Persists driver configuration as static setter and getter pairs over Android SharedPreferences,
 * mostly in the private file "config_sp_name". The file "update" holds the last update time, and
 * "frequentcontas" is only ever cleared as a whole. Each call looks the preferences up again and
 * writes with commit, which blocks until the value is saved, so state is shared only through those
 * files. Getters return a fixed default when a key was never written. Several distance settings
 * are stored as strings and parsed to double, falling back to the same default when parsing fails.
 * The first-run and notice flags are keyed per partner mobile number.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallano.djdriver.app.MainApp;

public class ConfigPrefs {
  /**
   * Stores the flag under the key "disu_wait".
   */
  public static void setDisuWait(boolean disuWait, Context context) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putBoolean("disu_wait", disuWait).commit();
  }

  /**
   * Returns the saved SIM slot index, or 0 when none has been saved.
   */
  public static int getWorkSimIndex(Context context) {
    return context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE)
        .getInt("work_sim_index", 0);
  }

  /**
   * Pairs with getWorkSimIndex through the key "work_sim_index".
   */
  public static void setWorkSimIndex(Context context, int simIndex) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putInt("work_sim_index", simIndex).commit();
  }

  /**
   * Written under the key "gps_raduis_low", spelled exactly as the getter below reads it, so both
   * strings must change together.
   */
  public static void setGpsRaduisLow(int radius, Context context) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putInt("gps_raduis_low", radius).commit();
  }

  /**
   * Falls back to 50 when the radius was never set.
   */
  public static int getGpsRaduisLow(Context context) {
    return context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE)
        .getInt("gps_raduis_low", 50);
  }

  /**
   * Stored as an int under "low_raduis_speed".
   */
  public static void setLowRaduisSpeed(int speed, Context context) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putInt("low_raduis_speed", speed).commit();
  }

  /**
   * Saves a raw long under "RecordTime"; the caller chooses the unit.
   */
  public static void setRecordTime(Context context, long time) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putLong("RecordTime", time).commit();
  }

  /**
   * Returns 0 when no record time was saved.
   */
  public static long getRecordTime(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    long recordTime = sp.getLong("RecordTime", 0);
    return recordTime;
  }

  /**
   * Stored under "out_addtime" and read back by getOutAddTime.
   */
  public static void setOutAddTime(Context context, boolean isAdd) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putBoolean("out_addtime", isAdd).commit();
  }

  /**
   * Defaults to true when "out_addtime" was never written, unlike most boolean settings here.
   */
  public static boolean getOutAddTime(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    boolean addTime = sp.getBoolean("out_addtime", true);
    return addTime;
  }

  /**
   * Saved under the key "ZiPaiTimeOut".
   */
  public static void setZiPaiTimeout(Context context, long time) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putLong("ZiPaiTimeOut", time).commit();
  }

  /**
   * Returns 0 when the timeout was never saved.
   */
  public static long getZiPaiTimeout(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    long timeOut = sp.getLong("ZiPaiTimeOut", 0);
    return timeOut;
  }

  /**
   * The key is "ConFirmRecord" with that capitalization; SharedPreferences keys are
   * case-sensitive, so the getter must match it exactly.
   */
  public static void setConfirmRecordTime(Context context, long time) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putLong("ConFirmRecord", time).commit();
  }

  /**
   * Returns 0 when unset.
   */
  public static long getConfirmRecordTime(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    long recordTime = sp.getLong("ConFirmRecord", 0);
    return recordTime;
  }

  /**
   * Stored under "hide_out_notice".
   */
  public static void setHideOutNotice(Context context, boolean isOutNotify) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putBoolean("hide_out_notice", isOutNotify).commit();
  }

  /**
   * Defaults to false, so the notice is not hidden until true is saved.
   */
  public static boolean getHideOutNotice(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    boolean recordTime = sp.getBoolean("hide_out_notice", false);
    return recordTime;
  }
  
    /**
     * Stored under "isJP".
     */
    public static void setIsJP(boolean isJp, Context context){
        context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
            .putBoolean("isJP", isJp).commit();
    }
    /**
     * Defaults to false when never set.
     */
    public static boolean getIsJP(Context context){
        SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
        boolean isJp = sp.getBoolean("isJP", false);    
        return isJp;
    }
    
  /**
   * Saved under "StopDrivingTime".
   */
  public static void setStopDrivingTime(Context context, long time) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putLong("StopDrivingTime", time).commit();
  }

  /**
   * Returns 0 when unset.
   */
  public static long getStopDrivingTime(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    long recordTime = sp.getLong("StopDrivingTime", 0);
    return recordTime;
  }

  /**
   * The key keeps the spelling "CencalOrderRecordTime", and getCancelOrderRecordTime reads that
   * same string, so renaming either one breaks the pair.
   */
  public static void setCencalOrderRecordTime(Context context, long time) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putLong("CencalOrderRecordTime", time).commit();
  }

  /**
   * Returns 0 when no cancel time was saved.
   */
  public static long getCancelOrderRecordTime(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    long recordTime = sp.getLong("CencalOrderRecordTime", 0);
    return recordTime;
  }

  /**
   * The key is the partner's mMobile followed by "is_first", so each account keeps its own flag;
   * for example, mobile "A" gives "Ais_first". A null mMobile gives "nullis_first", and a null
   * partner throws.
   */
  public static void setFirstRun(MainApp app, Context context, boolean isFirstRun) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);

    String key = app.appState.partner.mMobile + "is_first";

    sp.edit().putBoolean(key, isFirstRun).commit();
  }

  /**
   * Defaults to true, so an account with no stored flag is treated as being on its first run.
   */
  public static boolean isFirstRun(MainApp app, Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);

    String key = app.appState.partner.mMobile + "is_first";
    boolean flag = sp.getBoolean(key, true);
    return flag;
  }

  /**
   * Uses the same per-mobile key scheme as setFirstRun, with the suffix "need_show_notice".
   */
  public static void setNeedShowNotice(MainApp app, Context context, boolean needShow) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);

    String key = app.appState.partner.mMobile + "need_show_notice";

    sp.edit().putBoolean(key, needShow).commit();
  }

  /**
   * Stored as an int under "OnlineLocTimeOut".
   */
  public static void setOnlineLocTimeout(Context context, int timeout) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putInt("OnlineLocTimeOut", timeout).commit();
  }

  /**
   * Returns 600 when no timeout has been saved.
   */
  public static int getOnlineLocTimeout(Context context) {
    return context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE)
        .getInt("OnlineLocTimeOut", 600);
  }

  /**
   * Pairs with getOnlineLocMaxRadius through "OnlineLocMaxRadius".
   */
  public static void setOnlineLocMaxRadius(Context context, int radius) {
    context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE).edit()
        .putInt("OnlineLocMaxRadius", radius).commit();
  }

  /**
   * Defaults to 100, the value CEDJPartnerConfig starts with before the server sends one.
   */
  public static int getOnlineLocMaxRadius(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    return sp.getInt("OnlineLocMaxRadius", 100);
  }

  /**
   * Saved under "ungrab_time" and read back by getUngrabTime.
   */
  public static void setUngrabTime(Context context, long ungrabTime) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    sp.edit().putLong("ungrab_time", ungrabTime).commit();
  }

  /**
   * Saved as text under "callPhone".
   */
  public static void setCallPhone(Context context, String callPhone) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    sp.edit().putString("callPhone", callPhone).commit();
  }

  /**
   * Returns 0 when unset.
   */
  public static long getUngrabTime(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    long recordTime = sp.getLong("ungrab_time", 0);
    return recordTime;
  }

  /**
   * Returns an empty string rather than null when no number was saved.
   */
  public static String getCallPhone(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    String callPhone = sp.getString("callPhone", "");
    return callPhone;
  }

  /**
   * Stored under "real_track_time".
   */
  public static void setRealTrackTime(Context context, int realtracktime) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    sp.edit().putInt("real_track_time", realtracktime).commit();
  }

  /**
   * Defaults to 60 when unset.
   */
  public static int getRealTrackTime(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    int realtracktime = sp.getInt("real_track_time", 60);
    return realtracktime;
  }

  /**
   * Stored under "needrecord".
   */
  public static void setNeedRecord(Context context, boolean needRecord) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    sp.edit().putBoolean("needrecord", needRecord).commit();
  }

  /**
   * Defaults to true, so recording is on until false is saved.
   */
  public static boolean getNeedRecord(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    return sp.getBoolean("needrecord", true);
  }

  /**
   * Stored as an int under "jptimer".
   */
  public static void setJpTimer(int jptimer, Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    sp.edit().putInt("jptimer", jptimer).commit();
  }

  /**
   * Uses the separate "update" file and stores whole seconds; for example, 5000 ms becomes 5.
   */
  public static void saveUpdateTime(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("updatetime", System.currentTimeMillis() / 1000);
    editor.commit();
  }

  /**
   * Returns a boxed Long, auto-boxed from the primitive; the value is 0 when never saved.
   */
  public static Long getUpdateTime(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
    return prefs.getLong("updatetime", 0);
  }

  /**
   * Compares in seconds using the absolute gap, so a stored time up to an hour ahead also counts.
   * With 1000 saved, a current time of 4600 gives a gap of 3600 and true, while 4601 gives false.
   * An unsaved 0 lies far from now and gives false.
   */
  public static boolean isUpdateRecent(Context context) {
    return Math.abs(System.currentTimeMillis() / 1000 - getUpdateTime(context)) <= 60 * 60;
  }

  /**
   * Stored under "db_locscan".
   */
  public static void setDbLocScan(Context context, int dbScan) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    sp.edit().putInt("db_locscan", dbScan).commit();
  }

  /**
   * Defaults to 5 when unset.
   */
  public static int getDbLocScan(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    return sp.getInt("db_locscan", 5);
  }

  /**
   * Stored under "RestartMaxTime".
   */
  public static void setRestartMaxTime(Context context, int maxTime) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    sp.edit().putInt("RestartMaxTime", maxTime).commit();
  }

  /**
   * Defaults to 180 when unset.
   */
  public static int getRestartMaxTime(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    return sp.getInt("RestartMaxTime", 180);
  }

  /**
   * The three service flags below are kept side by side in the same file, and each reads false
   * until set.
   */
  public static void setHasDaijia(Context context, boolean hasDaijia) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    sp.edit().putBoolean("has_daijia", hasDaijia).commit();
  }

  public static void setHasPaotui(Context context, boolean hasPaotui) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    sp.edit().putBoolean("has_paotui", hasPaotui).commit();
  }

  public static void setHasDuantu(Context context, boolean hasDuantu) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    sp.edit().putBoolean("has_duantu", hasDuantu).commit();
  }

  public static boolean getHasDaijia(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    return sp.getBoolean("has_daijia", false);
  }

  public static boolean getHasPaotui(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    return sp.getBoolean("has_paotui", false);
  }

  public static boolean getHasDuantu(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
    return sp.getBoolean("has_duantu", false);
  }
  
  /**
   * Kept as a string; getDisu parses it into a double.
   */
  public static void setDisu(String disu,Context context){
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      prefs.edit().putString("disu", disu).commit();
  }
  
  public static double getDisu(Context context){
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      // A missing key yields "3", and text that is not a number, such as "abc", also falls back to
      // 3.0.
      String disuString=prefs.getString("disu", "3");
      double disu;
      try {
        disu=Double.parseDouble(disuString);
    } catch (Exception e) {
        disu=3;
    }
      return disu;
  }
  
  //距离偏差阀值
  public static void setDisCha(Double disCha,Context context){
      // Stored as Double.toString text, so 1.5 becomes "1.5"; a null argument throws before
      // anything is written.
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      prefs.edit().putString("DisCha", disCha.toString()).commit();
  }
  
  //获取距离偏差阀值
  public static double getDisCha(Context context){
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      // A missing key or unparsable text gives 0. Otherwise the stored value is multiplied by
      // 1000, so "1.5" returns 1500.0.
      double discha=0;
      try {
        discha=Double.parseDouble(prefs.getString("DisCha", "0"));
    } catch (Exception e) {
        discha=0;
    }
      return discha*1000;//单位转成米
  }
  //要上报的距离波动最大范围
  public static void setDisStepMax(String disSetpMax,Context context){
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      // Saved as text under "dis_stepmax".
      prefs.edit().putString("dis_stepmax", disSetpMax).commit();
  }
  public static void setDisStepMaxLow(String disSetpMaxLow,Context context){
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      // Saved as text under "dis_stepmax_low".
      prefs.edit().putString("dis_stepmax_low", disSetpMaxLow).commit();
  }
  public static void setDisDisuLow(String disusLow,Context context){
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      // Saved as text and parsed back by getDisDisuLow.
      prefs.edit().putString("dis_disu_low", disusLow).commit();
  }
  public static void setDisWaitSu(String disuWait,Context context){
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      // Saved as text under "dis_waitsu".
      prefs.edit().putString("dis_waitsu", disuWait).commit();
  }
  public static void setDisRaduisLow(String raduisLow,Context context){
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      // Saved as text and parsed back by getDisRaduisLow.
      prefs.edit().putString("dis_raduis_low", raduisLow).commit();
  }
  public static void setDisRaduis(int raduis,Context context){
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      // Unlike the other "dis_" settings this one is an int, so it must be read with getInt, as
      // getDisRaduis does.
      prefs.edit().putInt("dis_raduis", raduis).commit();
  }
  public static double getDisDisuLow(Context context){
       // The default 6.9 applies both when the key is missing and when the text does not parse. A
       // non-string value under the key makes getString throw ClassCastException, and the catch
       // turns that into 6.9 as well.
       double disuLow=6.9;
       SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
       try {
        disuLow=Double.parseDouble(prefs.getString("dis_disu_low", "6.9"));
    } catch (Exception e) {
        disuLow=6.9;
    }
       return disuLow;
  }
  public static double getDisMaxtimeLow(Context context){
      // Reads "dis_maxtime_low" as text, giving 20 on a missing key or bad input.
      double maxTimeLow=20;
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      try {
        maxTimeLow=Double.parseDouble(prefs.getString("dis_maxtime_low", "20"));
    } catch (Exception e) {
        maxTimeLow=20;
    }
      return maxTimeLow;
  }
  public static double getDisRaduisLow(Context context){
      // Parses "dis_raduis_low" as a double, giving 100 when it is missing or unparsable.
      double raduisLow=100;
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      try {
        raduisLow=Double.parseDouble(prefs.getString("dis_raduis_low", "100"));
    } catch (Exception e) {
        raduisLow=100;
    }
      return raduisLow;
  }
  public static int getDisRaduis(Context context){
      SharedPreferences prefs = context.getSharedPreferences("config_sp_name", Context.MODE_PRIVATE);
      // Returns 50 when no radius int was saved.
      return  prefs.getInt("dis_raduis", 50);
  }
  
  //清除常用联系人缓存
  public static void clearFrequentContacts(Context context){
      // Empties every key in the separate "frequentcontas" file and leaves "config_sp_name"
      // untouched.
      SharedPreferences prefs = context.getSharedPreferences("frequentcontas", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor=prefs.edit();
      editor.clear();
      editor.commit();
  }
}

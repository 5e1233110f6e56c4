/*
 * Persists self-report state in three SharedPreferences files: "self_report" for flags, times,
 * locations and checkout fields, "SELF_REPORT_PRICE" for price and wait values, and
 * "self_report_distances" for location tracks stored as JSON arrays. Each file's handle is cached
 * in a static field on first use and shared by every accessor and both cleanup threads. Per-order
 * values use a fixed key prefix followed by the order id, and the clear and stale-removal methods
 * match on that. The load methods read back tracks written by the save methods, and
 * getDrivingDistance, calcLimitedTrackDistance and calcNaviTrackDistance sum their timestamps.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.gartetia.taxi.core.djentity.DjPriceConfig;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.entity.OrderInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every write through edit() ends with commit(), which stores to disk synchronously and blocks the
 * calling thread until done. Getters fall back to the default given to the SharedPreferences call,
 * such as 0 or false, when the key is absent.
 */
public class SelfReportPrefs {

    /**
     * Returns true only when IsSelfReporting is set and the current DrivingOrderId is in
     * app.appState.seenIds; with IsSelfReporting unset the order id is never read. When the id is
     * not in seenIds, is non-empty and has no order_start flag, the ids are printed to standard
     * output before false is returned.
     */
    public static boolean isSelfReporting(Context context, MainApp app) {
        selfReportPrefs = getSelfReportPrefs(context);
        boolean flag = selfReportPrefs.getBoolean("IsSelfReporting", false);
        if (flag) {
            String orderId = SelfReportPrefs.getDrivingOrderId(context);
            // A missing or empty DrivingOrderId is looked up like any other id, so the result
            // rests on whether seenIds holds the empty string.
            flag = app.appState.seenIds.contains(orderId);
            if (!flag && !TextUtils.isEmpty(orderId) && !SelfReportPrefs.isOrderStarted(context, "order_start" + orderId)) {
                System.out.println(app.appState.seenIds + "=====order_start======" + SelfReportPrefs.getDrivingOrderId(context));
                return false;
            }
        }
        return flag;
    }

    /**
     * Cached handle for the "self_report" file. getSelfReportPrefs fills it on first use, and each
     * accessor reassigns it with that same instance, so later calls never use their Context to
     * open the file.
     */
    private static SharedPreferences selfReportPrefs;

    /**
     * Opens the file with MODE_PRIVATE the first time only; after that the cached handle is
     * returned whatever Context is passed.
     */
    private static SharedPreferences getSelfReportPrefs(Context context) {
        if (null == selfReportPrefs) {
            selfReportPrefs = context.getSharedPreferences("self_report", Context.MODE_PRIVATE);
        }
        return selfReportPrefs;
    }

    public static void setSelfReportingStart(Context context, boolean starting) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean("SelfReportingStart", starting).commit();
    }

    public static void setSelfReporting(Context context, boolean selfReporting) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean("IsSelfReporting", selfReporting).commit();
    }

    /**
     * Stores one order's price configuration JSON under "ce_dj_prices" plus the id, so id "42"
     * gives key "ce_dj_prices42". getDjPriceInfo parses it, and removeStaleDjPrices deletes it
     * once the id is no longer in the current order list.
     */
    public static void setDjPrices(Context context, String order_id, String djs) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("ce_dj_prices" + order_id, djs).commit();
    }

    /**
     * Returns null when nothing is stored for the order. A JSONException, whether from parsing the
     * text or from DjPriceConfig.initWithJson, is logged and also yields null, so only a fully
     * initialised config is returned.
     */
    public static DjPriceConfig getDjPriceInfo(Context context, String order_id) {
        selfReportPrefs = getSelfReportPrefs(context);
        String result = selfReportPrefs.getString("ce_dj_prices" + order_id, "");
        if (TextUtils.isEmpty(result)) {
            return null;
        } else {
            DjPriceConfig config = new DjPriceConfig();
            try {
                config.initWithJson(new JSONObject(result));
                return config;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * StopAudioOrderId and AudioOrderId are separate keys that each hold one id, so a new write
     * replaces the previous id.
     */
    public static void setStopAudioOrderId(Context context, String orderId) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("StopAudioOrderId", orderId).commit();
    }

    public static String getStopAudioOrderId(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("StopAudioOrderId", "");
    }

    public static void setSelfReportState(Context context, int state) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putInt("SelfReportState", state).commit();
    }

    public static int getSelfReportState(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getInt("SelfReportState", 0);
    }

    public static boolean isArriveClicked(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getBoolean("IsArriveClicked", false);
    }

    public static void setArriveClicked(Context context, boolean isArriveClicked) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean("IsArriveClicked", isArriveClicked).commit();
    }

    public static void setNaviPre(Context context, boolean isNaviPre) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean("IsNaviPre", isNaviPre).commit();
    }

    public static void setMidWait(Context context, boolean isMidWait) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean("IsMidWait", isMidWait).commit();
    }

    /**
     * Writes the same thing as putFlag, with the arguments in another order. The Boolean is
     * unboxed for putBoolean, so a null flag throws NullPointerException before anything is
     * stored.
     */
    public static void setFlag(Context context, Boolean flag, String key) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean(key, flag).commit();
    }

    /**
     * Stores a boolean under the caller's full key with no prefix added. isOrderStarted reads such
     * keys back, for example "order_start" plus an order id as built in isSelfReporting.
     */
    public static void putFlag(Context context, String key, boolean flag) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean(key, flag).commit();
    }

    /**
     * The key is used as given, so callers must append any order id themselves; an absent key
     * reads as false.
     */
    public static boolean isOrderStarted(Context context, String key) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getBoolean(key, false);
    }

    /**
     * Per-order flag under "DJC" plus the id, and clearOrderReport removes it along with the
     * order's other report flags. String concatenation turns a null id into the text "null", so a
     * null id reads and writes the key "DJCnull".
     */
    public static void setDjcFlag(Context context, String orderId, boolean isDjc) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean("DJC" + orderId, isDjc).commit();
    }

    public static boolean isDjcFlag(Context context, String orderId) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getBoolean("DJC" + orderId, false);
    }

    public static void setDriving(Context context, boolean isDriving) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean("Driving", isDriving).commit();
    }

    public static boolean isDriving(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getBoolean("Driving", false);
    }

    public static void setDrivingTimeTaskRunning(Context context, boolean isRunning) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean("IsDrivingTimeTaskRunning", isRunning).commit();
    }

    public static String getDrivingOrderId(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("DrivingOrderId", "");
    }

    public static void setDrivingOrderId(Context context, String orderId) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("DrivingOrderId", orderId).commit();
    }

    public static void setAudioOrderId(Context context, String orderId) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("AudioOrderId", orderId).commit();
    }

    public static String getAudioOrderId(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("AudioOrderId", "");
    }


    /**
     * This per-order "isDriving" key is separate from the global "Driving" flag written by
     * setDriving; clearOrderReport removes only the per-order one.
     */
    public static void setDrivingFlag(Context context, String orderId, boolean isDriving) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean("isDriving" + orderId, isDriving).commit();
    }

    public static boolean isDrivingFlag(Context context, String orderId) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getBoolean("isDriving" + orderId, false);
    }

    /**
     * Set when the driver starts serving the order from the order detail page.
     */
    public static void markServiceStarted(Context context, String orderId) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean("service_start" + orderId, true).commit();
    }

    /**
     * Reads the flag set by markServiceStarted; after clearOrderReport removes it, it reads false
     * again.
     */
    public static boolean isServiceStarted(Context context, String orderId) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getBoolean("service_start" + orderId, false);
    }

    /**
     * Per-order state under "order_state" plus the id, with 0 as the usual default for int keys
     * here; clearOrderReport removes it.
     */
    public static void setOrderState(Context context, String orderId, int state) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putInt("order_state" + orderId, state).commit();
    }

    /**
     * Removes the per-order flags of the report flow (service start, start/end confirm, driving,
     * DJC and order state), so a cancelled order leaves nothing behind.
     */
    public static void clearOrderReport(Context context, String orderId) {
        // The seven removals go into one editor and a single commit. The order's price
        // configuration, photo paths and contact key are left untouched here; clearOrderContact
        // removes the contact key.
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().remove("service_start" + orderId).remove("order_start" + orderId)
                .remove("order_End" + orderId).remove("startBtn_confirm" + orderId)
                .remove("isDriving" + orderId).remove("DJC" + orderId)
                .remove("order_state" + orderId).commit();
    }

    /**
     * Removes only the order_contact key of one order; if the key is absent, the commit still runs
     * and changes nothing.
     */
    public static void clearOrderContact(Context context, String orderId) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().remove("order_contact" + orderId).commit();
    }

    /**
     * Photo paths of the self-service photos of an order, stored as a JSON array.
     */
    public static void setSelfServiceImgPaths(Context context, String orderId, List<String> paths) {
        selfReportPrefs = getSelfReportPrefs(context);
        // A null list is stored the same way as an empty one, as the text of an empty JSON array,
        // "[]".
        JSONArray array = new JSONArray();
        if (paths != null) {
            for (String path : paths) {
                array.put(path);
            }
        }
        selfReportPrefs.edit().putString("self_service_img" + orderId, array.toString()).commit();
    }

    /**
     * Price and wait values from here on live in the separate "SELF_REPORT_PRICE" file, so
     * clearPriceReport wipes them all at once without touching the flags in "self_report".
     */
    public static void setFirstWait(Context context, String orderId, int firstWait) {
        priceReportPrefs = SelfReportPrefs.getPriceReportPrefs(context);
        priceReportPrefs.edit().putInt("firstwait" + orderId, firstWait).commit();
    }

    public static int getFirstWait(Context context, String orderId) {
        priceReportPrefs = SelfReportPrefs.getPriceReportPrefs(context);
        return priceReportPrefs.getInt("firstwait" + orderId, 0);
    }

    public static void setWaitPlus(Context context, String orderId, int waitPlus) {
        priceReportPrefs = SelfReportPrefs.getPriceReportPrefs(context);
        priceReportPrefs.edit().putInt("wait_plus" + orderId, waitPlus).commit();
    }

    public static int getWaitPlus(Context context, String orderId) {
        priceReportPrefs = SelfReportPrefs.getPriceReportPrefs(context);
        return priceReportPrefs.getInt("wait_plus" + orderId, 0);
    }

    public static void setShuangYueValue(Context context, String orderId, int shuangyue) {
        priceReportPrefs = SelfReportPrefs.getPriceReportPrefs(context);
        priceReportPrefs.edit().putInt("isshuangyue" + orderId, shuangyue).commit();
    }

    public static int getShuangYueFlag(Context context, String orderId) {
        priceReportPrefs = SelfReportPrefs.getPriceReportPrefs(context);
        return priceReportPrefs.getInt("isshuangyue" + orderId, 0);
    }

    /**
     * The double is stored as its decimal text, so 12.5 becomes "12.5", and getWaitPrice parses it
     * back with Double.parseDouble.
     */
    public static void setWaitPrice(Context context, String orderId, double waitPrice) {
        priceReportPrefs = getPriceReportPrefs(context);
        priceReportPrefs.edit().putString("wait_price" + orderId, waitPrice + "").commit();
    }

    /**
     * There is no catch here, unlike getSelfCheckOutStopLat, so stored text that does not parse as
     * a double throws NumberFormatException to the caller.
     */
    public static double getWaitPrice(Context context, String orderId) {
        priceReportPrefs = getPriceReportPrefs(context);
        return Double.parseDouble(priceReportPrefs.getString("wait_price" + orderId, ""));
    }

    /**
     * A single global value, not per order. getDrivingDistance reads it and takes a value of 0 or
     * below as no out-of-city time.
     */
    public static void setOutCityTime(Context context, long time) {
        priceReportPrefs = getPriceReportPrefs(context);
        priceReportPrefs.edit().putLong("outCityTime", time).commit();
    }

    public static long getOutCityTime(Context context) {
        priceReportPrefs = getPriceReportPrefs(context);
        return priceReportPrefs.getLong("outCityTime", 0);
    }

    public static void setWaitStartTimeInit(Context context, boolean isWaitStartTimeInit) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putBoolean("IsSelfReportConfirmWaitStartTimeInit", isWaitStartTimeInit).commit();
    }

    public static boolean isWaitStartTimeInit(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getBoolean("IsSelfReportConfirmWaitStartTimeInit", false);
    }

    public static boolean isMidWait(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getBoolean("IsMidWait", false);
    }

    public static boolean isNaviPre(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getBoolean("IsNaviPre", false);
    }

    /**
     * The times below are stored as raw longs with 0 as the unset default; nothing in this class
     * converts their units.
     */
    public static void setSelfReportReadyTime(Context context, long readyTime) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putLong("SelfReportReadyTime", readyTime).commit();
    }

    public static long getSelfReportReadyTime(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getLong("SelfReportReadyTime", 0);
    }

    public static void setSelfReportNaviStartTime(Context context, long navStartTime) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putLong("SelfReportNaviStartTime", navStartTime).commit();
    }

    public static long getSelfReportNaviStartTime(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getLong("SelfReportNaviStartTime", 0);
    }

    public static void setSelfReportRealOrderTime(Context context, long realOrderTime) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putLong("SelfReportRealOrderTime", realOrderTime).commit();
    }

    public static long getSelfReportRealOrderTime(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getLong("SelfReportRealOrderTime", 0);
    }

    public static void setSelfReportMidWaitStartTime(Context context, long selfReportMidWaitStartTime) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putLong("SelfReportMidWaitStartTime", selfReportMidWaitStartTime).commit();
    }

    public static long getSelfReportMidWaitStartTime(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getLong("SelfReportMidWaitStartTime", 0);
    }

    /**
     * getDrivingDistance subtracts SelfCheckOutWaitTime from this value and removes the difference
     * from the elapsed time.
     */
    public static void setSelfReportDrivingMidWaitTime(Context context, long selfReportTime) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putLong("SelfReportDrivingMidWaitTime", selfReportTime).commit();
    }

    public static long getSelfReportDrivingMidWaitTime(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getLong("SelfReportDrivingMidWaitTime", 0);
    }

    public static void setSelfReportDrivingStopTime(Context context, long stopTime) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putLong("SelfReportDrivingStopTime", stopTime).commit();
    }

    public static long getSelfReportDrivingStopTime(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getLong("SelfReportDrivingStopTime", 0);
    }

    public static long getSelfReportConfirmWaitStartTime(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getLong("SelfReportConfirmWaitStartTime", 0);
    }

    public static void setSelfReportConfirmWaitStartTime(Context context, long selfReportConfirmWaitStartTime) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putLong("SelfReportConfirmWaitStartTime", selfReportConfirmWaitStartTime).commit();
    }

    /**
     * Locations are stored as plain strings in whatever format the caller gives; nothing here
     * parses them.
     */
    public static void setSelfReportReadyLoc(Context context, String readyLoc) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfReportReadyLoc", readyLoc).commit();
    }

    public static String getSelfReportReadyLoc(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("SelfReportReadyLoc", "");
    }

    public static void setSelfReportStartLoc(Context context, String readyLoc) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfReportStartLoc", readyLoc).commit();
    }

    public static String getSelfReportStartLoc(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("SelfReportStartLoc", "");
    }


    public static void setSelfReportNaviTime(Context context, long time) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putLong("SelfReportNaviTime", time).commit();
    }


    /**
     * RealTrackInd and NavRealTrackInd are independent ints, each 0 when unset.
     */
    public static void setRealTrackInd(Context context, int selfReportRealTrackInd) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putInt("RealTrackInd", selfReportRealTrackInd).commit();
    }

    public static int getRealTrackInd(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getInt("RealTrackInd", 0);
    }

    public static void setRealTrackLen(Context context, int trackLen) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putInt("RealTrackLen", trackLen).commit();
    }


    public static void setNavRealTrackInd(Context context, int selfReportRealTrackInd) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putInt("NavRealTrackInd", selfReportRealTrackInd).commit();
    }

    public static int getNavRealTrackInd(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getInt("NavRealTrackInd", 0);
    }

    public static void setEndTrackMins(Context context, int endTrackMins) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putInt("EndTrackMins", endTrackMins).commit();
    }

    /**
     * setEndTrackMins stores minutes and this returns seconds. With nothing stored, the default 10
     * gives 600; a stored 3 gives 180.
     */
    public static int getEndTrackSeconds(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getInt("EndTrackMins", 10) * 60;
    }

    /**
     * Kept in the price file beside outCityTime, so clearPriceReport resets both.
     */
    public static void setAllOutCityTime(Context context, long allOutCityTime) {
        priceReportPrefs = getPriceReportPrefs(context);
        priceReportPrefs.edit().putLong("AlloutCityTime", allOutCityTime).commit();
    }

    public static long getAllOutCityTime(Context context) {
        priceReportPrefs = getPriceReportPrefs(context);
        return priceReportPrefs.getLong("AlloutCityTime", 0);
    }

    public static void setWaitDetail(Context context, String waitDetail) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("WaitDetail", waitDetail).commit();
    }

    public static String getWaitDetail(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("WaitDetail", "");
    }

    public static void setWaitOrderId(Context context, int waitOrderId) {
        priceReportPrefs = getPriceReportPrefs(context);
        priceReportPrefs.edit().putInt("WaitOrderId", waitOrderId).commit();
    }

    public static int getWaitOrderId(Context context) {
        priceReportPrefs = getPriceReportPrefs(context);
        return priceReportPrefs.getInt("WaitOrderId", 0);
    }

    public static void setOrderAudio(Context context, int type) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putInt("OrderAudio", type).commit();
    }

    /**
     * The SelfCheckOut values are global, not per order. Each write replaces the previous value,
     * and neither clearOrderReport nor clearPriceReport removes them.
     */
    public static void setSelfCheckOutPWD(Context context, String selfCheckOutPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfCheckOutPWD", selfCheckOutPWD).commit();
    }

    public static String getSelfCheckOutPWD(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("SelfCheckOutPWD", "");
    }

    public static void setSelfCheckOutPassengerName(Context context, String selfCheckOutPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfCheckOutPassengerName", selfCheckOutPWD).commit();
    }

    public static String getSelfCheckOutPassengerName(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("SelfCheckOutPassengerName", "");
    }


    public static void setOrderDetailYKJPWD(Context context, String orderDetailYKJPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("OrderDetailYKJPWD", orderDetailYKJPWD).commit();
    }

    public static String getOrderDetailYKJPWD(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("OrderDetailYKJPWD", "");
    }

    public static void setSelfCheckOutCarNumber(Context context, String orderDetailYKJPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfCheckOutCarNumber", orderDetailYKJPWD).commit();
    }

    public static String getSelfCheckOutCarNumber(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("SelfCheckOutCarNumber", "");
    }

    public static void setSelfCheckOutStartLoc(Context context, String orderDetailYKJPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfCheckOutStartLoc", orderDetailYKJPWD).commit();
    }

    public static String getSelfCheckOutStartLoc(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("SelfCheckOutStartLoc", "");
    }


    public static void setSelfCheckOutStopLoc(Context context, String orderDetailYKJPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfCheckOutStopLoc", orderDetailYKJPWD).commit();
    }

    /**
     * Stored as the text from String.valueOf, so 31.25 becomes "31.25", which the getter parses
     * back.
     */
    public static void setSelfCheckOutStopLat(Context context, double orderDetailYKJPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfCheckOutStopLat", String.valueOf(orderDetailYKJPWD)).commit();
    }

    /**
     * Any text that fails to parse is logged and reported as 0, so a result of 0 cannot be told
     * apart from a stored 0.
     */
    public static double getSelfCheckOutStopLat(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        String sLat = selfReportPrefs.getString("SelfCheckOutStopLat", "");
        try {
            return Double.valueOf(sLat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setSelfCheckOutStopLng(Context context, double orderDetailYKJPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfCheckOutStopLng", String.valueOf(orderDetailYKJPWD)).commit();
    }

    public static double getSelfCheckOutStopLng(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        String sLon = selfReportPrefs.getString("SelfCheckOutStopLng", "");
        try {
            return Double.valueOf(sLon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getSelfCheckOutStopLoc(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("SelfCheckOutStopLoc", "");
    }

    public static void setSelfCheckOutDistance(Context context, String orderDetailYKJPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfCheckOutDistance", orderDetailYKJPWD).commit();
    }

    public static String getSelfCheckOutDistance(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("SelfCheckOutDistance", "");
    }

    public static void setSelfCheckOutStartTime(Context context, long orderDetailYKJPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putLong("SelfCheckOutStartTime", orderDetailYKJPWD).commit();
    }

    public static long getSelfCheckOutStartTime(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getLong("SelfCheckOutStartTime", 0);
    }


    /**
     * getDrivingDistance reads SelfCheckOutWaitTime and subtracts it from the driving mid-wait
     * time.
     */
    public static void setSelfCheckOutWaitTime(Context context, long orderDetailYKJPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putLong("SelfCheckOutWaitTime", orderDetailYKJPWD).commit();
    }

    public static long getSelfCheckOutWaitTime(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getLong("SelfCheckOutWaitTime", 0);
    }

    public static void setSelfInputDistance(Context context, String orderDetailYKJPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfInputDistance", orderDetailYKJPWD).commit();
    }

    public static String getSelfInputDistance(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("SelfInputDistance", "");
    }

    public static void setSelfInputCostTime(Context context, String orderDetailYKJPWD) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("SelfInputcosttime", orderDetailYKJPWD).commit();
    }

    public static String getSelfInputCostTime(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("SelfInputcosttime", "");
    }

    public static void setOrderAddCode(Context context, String orderAddCode) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("OrderAddCode", orderAddCode).commit();
    }

    public static String getOrderAddCode(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("OrderAddCode", "");
    }


    public static void setOrderIdAfterReport(Context context, String orderId) {
        selfReportPrefs = getSelfReportPrefs(context);
        selfReportPrefs.edit().putString("OrderIdAfterReport", orderId).commit();
    }

    public static String getOrderIdAfterReport(Context context) {
        selfReportPrefs = getSelfReportPrefs(context);
        return selfReportPrefs.getString("OrderIdAfterReport", "");
    }

    /**
     * Stored as decimal text in the price file. The getter returns that text unparsed, so callers
     * do their own conversion.
     */
    public static void setOverflowPrice(Context context, double price) {
        priceReportPrefs = getPriceReportPrefs(context);
        priceReportPrefs.edit().putString("overflow_price", price + "").commit();
    }

    public static String getOverflowPrice(Context context) {
        priceReportPrefs = getPriceReportPrefs(context);
        return priceReportPrefs.getString("overflow_price", "");
    }

    public static void setOutFee(Context context, double outfee) {
        priceReportPrefs = getPriceReportPrefs(context);
        priceReportPrefs.edit().putString("outfee", outfee + "").commit();
    }

    public static String getOutFee(Context context) {
        priceReportPrefs = getPriceReportPrefs(context);
        return priceReportPrefs.getString("outfee", "");
    }

    public static void setOutDistance(Context context, double outDistance) {
        priceReportPrefs = getPriceReportPrefs(context);
        priceReportPrefs.edit().putString("out_distance", outDistance + "").commit();
    }

    public static String getOutDistance(Context context) {
        priceReportPrefs = getPriceReportPrefs(context);
        return priceReportPrefs.getString("out_distance", "");
    }

    public static void setResetTimeOutCity(Context context, boolean flag) {
        priceReportPrefs = getPriceReportPrefs(context);
        priceReportPrefs.edit().putBoolean("ResettimeOutCity", flag).commit();
    }

    /**
     * Removes stored price configurations whose order id is not among the given orders, working on
     * a new background thread. An empty list returns at once and removes nothing, so it never
     * wipes every configuration.
     */
    public static void removeStaleDjPrices(final Context context, final List<OrderInfo> orders) {
        if (orders.size() == 0) return;
        // The thread keeps a reference to the caller's list and reads it after this method
        // returns, so changing the list in the meantime changes which keys survive.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Set<String> idSet = new HashSet<String>();
                for (OrderInfo order : orders) {
                    // Ids are compared as strings: order_id + "" turns 42 into "42", which matches
                    // the suffix of the key "ce_dj_prices42".
                    idSet.add(order.order_id + "");
                }
                selfReportPrefs = getSelfReportPrefs(context);
                Editor editor = selfReportPrefs.edit();
                Map<String, ?> map = selfReportPrefs.getAll();
                for (String key : map.keySet()) {
                    // indexOf == 0 means the key starts with the prefix, so keys that contain
                    // "ce_dj_prices" only further in are kept.
                    if (key.indexOf("ce_dj_prices") == 0) {
                        // replace drops the prefix and leaves the order id for the set lookup.
                        if (!idSet.contains(key.replace("ce_dj_prices", ""))) {
                            // Each removal is committed on its own, one disk write per stale key.
                            editor.remove(key).commit();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Cached handle for the "self_report_distances" file that holds every track. getDistancePrefs
     * fills it lazily, and the cleanup thread in removeStaleDrivingTracks shares it.
     */
    private static SharedPreferences distancePrefs;

    /**
     * Opens the file on the first call only; later calls reuse the handle whatever Context is
     * passed.
     */
    private static SharedPreferences getDistancePrefs(Context context) {
        if (null == distancePrefs) {
            distancePrefs = context.getSharedPreferences("self_report_distances", Context.MODE_PRIVATE);
        }
        return distancePrefs;
    }

    /**
     * The result comes from the timestamps of the track stored under DrivingLocAllDataS, not from
     * coordinates. Since those timestamps are compared with the clock in seconds, the value is a
     * count of seconds. It is 0 when no track is stored or the first point's timestamp is 0 or
     * below. The out-of-city test picks between elapsed time since the first point and a sum of
     * intervals between flagged points.
     */
    public static double getDrivingDistance(Context context) {
        double result = 0;
        ArrayList<LocationPoint> pointsFinal = SelfReportPrefs.loadDrivingLocAllData(context);
        if (pointsFinal.size() == 0) {
            return 0;
        }
        if (pointsFinal.get(0).timestamp > 0) {
            // Both stored values are subtracted directly from a count of seconds, so they must be
            // held in seconds for the result to be consistent.
            long midWaitTime = SelfReportPrefs.getSelfReportDrivingMidWaitTime(context);
            long waitTime = SelfReportPrefs.getSelfCheckOutWaitTime(context);
            // For example, a mid-wait time of 100 and a wait time of 40 give 60 seconds to
            // subtract.
            long timeMins = (midWaitTime - waitTime);
            if (pointsFinal.size() > 0) {
                // Elapsed-time mode runs when no out-of-city time is stored (0 or less) or
                // ConfigPrefs.getOutAddTime returns true; otherwise the interval-sum mode runs.
                if (getOutCityTime(context) <= 0 || ConfigPrefs.getOutAddTime(context)) {
                    // With the clock at 1000 s, a first point at 400 and timeMins 60, the value is
                    // 1000 - 400 - 60 = 540.
                    double distance = System.currentTimeMillis() / 1000d - pointsFinal.get(0).timestamp - timeMins;
                    // Rounded to two decimals through NumberFormatter.roundTwoDecimals before the
                    // sign check.
                    distance = NumberFormatter.roundTwoDecimals(distance);
                    // A negative value, as when timeMins exceeds the elapsed time, leaves result
                    // at 0.
                    if (!(distance < 0)) {
                        result = distance;
                    }
                    // values above 100000 are reported as a fixed marker
                    if (result > 100000) {
                        return 100001;
                    }
                } else {
                    // This mode needs at least three points; with two or fewer it falls through
                    // and returns 0.
                    if (pointsFinal.size() > 2) {
                        // i runs from 1 to size - 2, so the pair ending at the last point is never
                        // counted. With timestamps 10, 20, 35 and 50 all flagged count 0 and
                        // status 0, the sum is 10 + 15 = 25, and the final 15 is left out.
                        for (int i = 1; i < (pointsFinal.size() - 1); i++) {
                            // Both points of a pair need count 0 and status 0, so one flagged
                            // point excludes the intervals on both of its sides.
                            if (pointsFinal.get(i - 1).count == 0 && pointsFinal.get(i).count == 0 && pointsFinal.get(i).status == 0
                                    && pointsFinal.get(i - 1).status == 0) {
                                result += (pointsFinal.get(i).timestamp - pointsFinal.get(i - 1).timestamp);
                            }
                        }
                        // The marker in this mode is 100002, unlike the 100001 of the elapsed-time
                        // mode.
                        if (result > 100000) {
                            return 100002;
                        }
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes each point as a JSON object with one-letter keys, including level as "e" but not
     * index, under DrivingLocAllDataS; loadDrivingLocAllData reads the same keys.
     */
    public static void saveDrivingLocAllData(Context context, List<LocationPoint> locationPoints) {
        distancePrefs = SelfReportPrefs.getDistancePrefs(context);
        Editor editor = distancePrefs.edit();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < locationPoints.size(); i++) {
                LocationPoint point = locationPoints.get(i);
                JSONObject obj = new JSONObject();
                obj.put("a", point.latitude);
                obj.put("o", point.longitude);
                obj.put("t", point.timestamp);
                obj.put("r", point.speed);
                obj.put("l", point.type);
                obj.put("s", point.accuracy);
                obj.put("d", point.address);
                obj.put("w", point.status);
                obj.put("n", point.count);
                obj.put("e", point.level);
                array.put(i, obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list stores "" instead of an empty array; each loader's TextUtils.isEmpty check
        // then returns an empty list without parsing.
        if (locationPoints.size() == 0) {
            editor.putString("DrivingLocAllDataS", "").commit();
        } else {
            editor.putString("DrivingLocAllDataS", array.toString()).commit();
        }
    }

    /**
     * Writes the same keys as saveDrivingLocAllData minus level, under DrivingLocDataSFenglin, so
     * points loaded back keep the LocationPoint default for level.
     */
    public static void saveDrivingLocDataFenglin(Context context, List<LocationPoint> locationPoints) {
        distancePrefs = SelfReportPrefs.getDistancePrefs(context);
        Editor editor = distancePrefs.edit();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < locationPoints.size(); i++) {
                LocationPoint point = locationPoints.get(i);
                JSONObject obj = new JSONObject();
                obj.put("a", point.latitude);
                obj.put("o", point.longitude);
                obj.put("t", point.timestamp);
                obj.put("r", point.speed);
                obj.put("l", point.type);
                obj.put("s", point.accuracy);
                obj.put("d", point.address);
                obj.put("w", point.status);
                obj.put("n", point.count);
                array.put(i, obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (locationPoints.size() == 0) {
            editor.putString("DrivingLocDataSFenglin", "").commit();
        } else {
            editor.putString("DrivingLocDataSFenglin", array.toString()).commit();
        }
    }

    /**
     * The only writer of index, stored as "norn". calcLimitedTrackDistance relies on index
     * surviving a save here and a load through loadDrivingLocData, and it calls this method itself
     * after clearing an index.
     */
    public static void saveDrivingLocData(Context context, List<LocationPoint> locationPoints) {
        distancePrefs = SelfReportPrefs.getDistancePrefs(context);
        Editor editor = distancePrefs.edit();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < locationPoints.size(); i++) {
                LocationPoint point = locationPoints.get(i);
                JSONObject obj = new JSONObject();
                obj.put("a", point.latitude);
                obj.put("o", point.longitude);
                obj.put("t", point.timestamp);
                obj.put("r", point.speed);
                obj.put("l", point.type);
                obj.put("s", point.accuracy);
                obj.put("d", point.address);
                obj.put("w", point.status);
                obj.put("n", point.count);
                obj.put("e", point.level);
                obj.put("norn", point.index);
                array.put(i, obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (locationPoints.size() == 0) {
            editor.putString("DrivingLocDataS", "").commit();
        } else {
            editor.putString("DrivingLocDataS", array.toString()).commit();
        }
    }

    /**
     * Writes the navigation track without level or index. An Error thrown while storing the string
     * is caught and logged too, so it does not reach the caller.
     */
    public static void saveNaviTrack(Context context, List<LocationPoint> locationPoints) {
        distancePrefs = SelfReportPrefs.getDistancePrefs(context);
        Editor editor = distancePrefs.edit();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < locationPoints.size(); i++) {
                LocationPoint point = locationPoints.get(i);
                JSONObject obj = new JSONObject();
                obj.put("a", point.latitude);
                obj.put("o", point.longitude);
                obj.put("t", point.timestamp);
                obj.put("r", point.speed);
                obj.put("l", point.type);
                obj.put("s", point.accuracy);
                obj.put("d", point.address);
                obj.put("w", point.status);
                obj.put("n", point.count);
                array.put(i, obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (locationPoints.size() == 0) {
            editor.putString("NaviTrack", "").commit();
        } else {
            try {
                editor.putString("NaviTrack", array.toString()).commit();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Per-order track under "TrackAfterReport" plus the id, written through saveTrackList.
     * removeStaleDrivingTracks matches only the DrivingTrack prefix, so it never prunes these
     * keys.
     */
    public static void saveTrackAfterReport(Context context, String order_id, List<LocationPoint> locationPoints) {
        saveTrackList(context, "TrackAfterReport" + order_id, locationPoints);
    }

    /**
     * Reads back through loadTrackList, which needs the "l" field on every point.
     */
    public static ArrayList<LocationPoint> loadTrackAfterReport(Context context, String order_id) {
        return loadTrackList(context, "TrackAfterReport" + order_id);
    }

    /**
     * Generic writer for any key in the distance file. It writes neither level nor index, so those
     * load back at their LocationPoint defaults.
     */
    public static void saveTrackList(Context context, String key, List<LocationPoint> locationPoints) {
        distancePrefs = SelfReportPrefs.getDistancePrefs(context);
        Editor editor = distancePrefs.edit();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < locationPoints.size(); i++) {
                LocationPoint point = locationPoints.get(i);
                JSONObject obj = new JSONObject();
                obj.put("a", point.latitude);
                obj.put("o", point.longitude);
                obj.put("t", point.timestamp);
                obj.put("r", point.speed);
                obj.put("l", point.type);
                obj.put("s", point.accuracy);
                obj.put("d", point.address);
                obj.put("w", point.status);
                obj.put("n", point.count);
                array.put(i, obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (locationPoints.size() == 0) {
            editor.putString(key, "").commit();
        } else {
            editor.putString(key, array.toString()).commit();
        }
    }


    /**
     * Reads DrivingLocDataS, including level and index. getDouble, getLong and getString make a,
     * o, t and r required: the first point missing one of them throws, which is logged and ends
     * the parse, so only the points before it are returned.
     */
    public static ArrayList<LocationPoint> loadDrivingLocData(Context context) {
        distancePrefs = SelfReportPrefs.getDistancePrefs(context);
        ArrayList<LocationPoint> locationPoints = new ArrayList<LocationPoint>();
        String str = distancePrefs.getString("DrivingLocDataS", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < (array.length()); i++) {
                    LocationPoint point = new LocationPoint();
                    JSONObject obj = array.getJSONObject(i);
                    point.latitude = obj.getDouble("a");
                    point.longitude = obj.getDouble("o");
                    point.timestamp = obj.getLong("t");
                    point.speed = obj.getString("r");
                    point.type = obj.optInt("l");
                    point.accuracy = obj.optDouble("s");
                    point.address = obj.optString("d");
                    point.status = obj.optInt("w");
                    point.count = obj.optInt("n");
                    point.level = obj.optInt("e");
                    // optInt yields 0 for an absent "norn", so a track saved through any other
                    // writer loads with index 0.
                    point.index = obj.optInt("norn");
                    locationPoints.add(point);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return locationPoints;
        }
        return locationPoints;
    }

    /**
     * Same as loadDrivingLocData, but speed is read with optString, so only a, o and t are
     * required, and index is not read.
     */
    public static ArrayList<LocationPoint> loadDrivingLocAllData(Context context) {
        distancePrefs = SelfReportPrefs.getDistancePrefs(context);
        ArrayList<LocationPoint> locationPoints = new ArrayList<LocationPoint>();
        String str = distancePrefs.getString("DrivingLocAllDataS", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < (array.length()); i++) {
                    LocationPoint point = new LocationPoint();
                    JSONObject obj = array.getJSONObject(i);
                    point.latitude = obj.getDouble("a");
                    point.longitude = obj.getDouble("o");
                    point.timestamp = obj.getLong("t");
                    point.speed = obj.optString("r");
                    point.type = obj.optInt("l");
                    // optDouble yields NaN for a missing or non-numeric "s"; the NaN test then
                    // leaves accuracy at whatever a new LocationPoint holds.
                    if (!Double.isNaN(obj.optDouble("s"))) {
                        point.accuracy = obj.optDouble("s");
                    }
                    point.address = obj.optString("d");
                    point.status = obj.optInt("w");
                    point.count = obj.optInt("n");
                    point.level = obj.optInt("e");
                    locationPoints.add(point);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return locationPoints;
        }
        return locationPoints;
    }

    /**
     * Reads the Fenglin track, which is written without level, so level keeps its default; a, o, t
     * and r are required.
     */
    public static ArrayList<LocationPoint> loadDrivingLocDataFenglin(Context context) {
        distancePrefs = SelfReportPrefs.getDistancePrefs(context);
        ArrayList<LocationPoint> locationPoints = new ArrayList<LocationPoint>();
        String str = distancePrefs.getString("DrivingLocDataSFenglin", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < (array.length()); i++) {
                    LocationPoint point = new LocationPoint();
                    JSONObject obj = array.getJSONObject(i);
                    point.latitude = obj.getDouble("a");
                    point.longitude = obj.getDouble("o");
                    point.timestamp = obj.getLong("t");
                    point.speed = obj.getString("r");
                    point.type = obj.optInt("l");
                    point.accuracy = obj.optDouble("s");
                    point.address = obj.optString("d");
                    point.status = obj.optInt("w");
                    point.count = obj.optInt("n");
                    locationPoints.add(point);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return locationPoints;
        }
        return locationPoints;
    }

    /**
     * Reads every field with an opt accessor, so a missing field never ends the parse early. An
     * absent coordinate reads as NaN and an absent time as 0.
     */
    public static ArrayList<LocationPoint> loadNaviTrack(Context context) {
        distancePrefs = SelfReportPrefs.getDistancePrefs(context);
        ArrayList<LocationPoint> locationPoints = new ArrayList<LocationPoint>();
        String str = distancePrefs.getString("NaviTrack", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < (array.length()); i++) {
                    LocationPoint point = new LocationPoint();
                    JSONObject obj = array.getJSONObject(i);
                    point.latitude = obj.optDouble("a");
                    point.longitude = obj.optDouble("o");
                    point.timestamp = obj.optLong("t");
                    point.speed = obj.optString("r");
                    point.type = obj.optInt("l");
                    point.accuracy = obj.optDouble("s");
                    point.address = obj.optString("d");
                    point.status = obj.optInt("w");
                    point.count = obj.optInt("n");
                    locationPoints.add(point);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return locationPoints;
        }
        return locationPoints;
    }

    /**
     * Requires "l" through getInt as well as a, o, t and r, so a point without a type stops the
     * parse there.
     */
    public static ArrayList<LocationPoint> loadTrackList(Context context, String key) {

        distancePrefs = SelfReportPrefs.getDistancePrefs(context);
        ArrayList<LocationPoint> locationPoints = new ArrayList<LocationPoint>();
        String str = distancePrefs.getString(key, "");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < (array.length()); i++) {
                    LocationPoint point = new LocationPoint();
                    JSONObject obj = array.getJSONObject(i);
                    point.latitude = obj.getDouble("a");
                    point.longitude = obj.getDouble("o");
                    point.timestamp = obj.getLong("t");
                    point.type = obj.getInt("l");
                    point.speed = obj.getString("r");
                    point.accuracy = obj.optDouble("s");
                    point.address = obj.optString("d");
                    point.status = obj.optInt("w");
                    point.count = obj.optInt("n");
                    locationPoints.add(point);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return locationPoints;
        }
        return locationPoints;
    }


    /**
     * Reads points from the file "dis.data" through FileUtil.readFile, not from preferences.
     * Coordinates and accuracy arrive as strings and are parsed, and times arrive as text that
     * becomes epoch seconds.
     */
    public static ArrayList<LocationPoint> loadDisTrackData(Context context, String key) {
        distancePrefs = SelfReportPrefs.getDistancePrefs(context);
        ArrayList<LocationPoint> locationPoints = new ArrayList<LocationPoint>();
        String str = FileUtil.readFile("dis.data", context);
        if (!TextUtils.isEmpty(str)) {
            try {
                // SimpleDateFormat reads the text in the device's default time zone unless told
                // otherwise; the locale affects only the symbols.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < (array.length()); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Each "t" holds month, day and time only, and a fixed year prefix is added so
                    // the pattern can parse it. A "t" that does not fit throws ParseException,
                    // which ends the whole parse.
                    long time = sdf.parse("2020-" + obj.optString("t")).getTime();
                    LocationPoint point = new LocationPoint();
                    point.latitude = Double.parseDouble(obj.getString("a"));
                    point.longitude = Double.parseDouble(obj.getString("o"));
                    // getTime gives milliseconds; dividing by 1000 gives the seconds that
                    // getDrivingDistance compares against the clock.
                    point.timestamp = (time / 1000);
                    point.speed = obj.optString("r");
                    point.type = obj.optInt("l");
                    // A failure in this inner block, such as accuracy text that is not a number,
                    // sets accuracy -1, address "-1" and status 0, and the point is still added. A
                    // failure in a, o or t instead ends the whole parse.
                    try {
                        point.accuracy = Double.parseDouble(obj.optString("s"));
                        point.address = obj.optString("d");
                        point.status = obj.optInt("w");
                    } catch (Exception e) {
                        point.accuracy = -1;
                        point.address = "-1";
                        point.status = 0;
                    }
                    locationPoints.add(point);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return locationPoints;
        }
        return locationPoints;
    }

    /**
     * Sums timestamp differences over pairs whose points both have count 1, index 1 and status 0,
     * and adds TrackHelper.pointDistance for the same pairs into dis. Once dis passes limitedDis *
     * 1000, the current pair's time is not added: an index mark is cleared, the list is saved and
     * the sum so far is returned. The caller's list is changed and persisted.
     */
    public static long calcLimitedTrackDistance(ArrayList<LocationPoint> pointsReal, double limitedDis, Context context) {
        long result = 0;
        double dis = 0;
        // Fewer than three points returns 0, and the loop bound leaves out the pair ending at the
        // last point.
        if (pointsReal.size() > 2) {
            for (int i = 1; i < (pointsReal.size() - 1); i++) {
                if (pointsReal.get(i - 1).count == 1 && pointsReal.get(i).count == 1 && pointsReal.get(i).index == 1 &&
                        pointsReal.get(i).status == 0 && pointsReal.get(i - 1).status == 0 && pointsReal.get(i - 1).index == 1) {
                    // dis keeps growing across qualifying pairs that are not adjacent; pairs that
                    // fail the test add nothing and do not reset it.
                    dis += TrackHelper.pointDistance(pointsReal.get(i), pointsReal.get(i - 1));
                    // With limitedDis 2 the bound is 2000 in pointDistance's unit. Pairs adding
                    // 800, 900 and 400 pass it at 2100 on the third, so only the first two
                    // intervals count in the result.
                    if (dis > (limitedDis * 1000)) {
                        // clear the mark on the first marked point from here on and persist the list
                        for (int j = i; j < (pointsReal.size() - 1); j++) {
                            if (pointsReal.get(j).count == 1 && pointsReal.get(j).index == 1) {
                                pointsReal.get(j).index = 0;
                                // The whole list goes through saveDrivingLocData and replaces
                                // DrivingLocDataS, since that writer is the one that stores index.
                                saveDrivingLocData(context, pointsReal);
                                return result;
                            }
                        }
                        return result;
                    }
                    result += (pointsReal.get(i).timestamp - pointsReal.get(i - 1).timestamp);
                }
            }
        }
        return result;
    }

    /**
     * Uses the pair rule of calcLimitedTrackDistance without the index test or a distance cap: it
     * sums timestamp differences of pairs whose points both have count 1 and status 0, skipping
     * the last pair. Timestamps 5, 12 and 30, all qualifying, give 7; fewer than three points give
     * 0.
     */
    public static long calcNaviTrackDistance(ArrayList<LocationPoint> pointsReal) {
        long result = 0;
        if (pointsReal.size() > 2) {
            for (int i = 1; i < (pointsReal.size() - 1); i++) {
                if (pointsReal.get(i - 1).count == 1 && pointsReal.get(i).count == 1 &&
                        pointsReal.get(i).status == 0 && pointsReal.get(i - 1).status == 0) {
                    result += (pointsReal.get(i).timestamp - pointsReal.get(i - 1).timestamp);
                }
            }
        }
        return result;
    }

    /**
     * Cached handle for "SELF_REPORT_PRICE", filled lazily by getPriceReportPrefs like the other
     * two.
     */
    private static SharedPreferences priceReportPrefs;

    private static SharedPreferences getPriceReportPrefs(Context context) {
        if (null == priceReportPrefs) {
            priceReportPrefs = context.getSharedPreferences("SELF_REPORT_PRICE", Context.MODE_PRIVATE);
        }
        return priceReportPrefs;
    }

    /**
     * Clears every key in the price file at once: the per-order firstwait, wait_plus, isshuangyue
     * and wait_price entries of all orders, and the global outCityTime. Afterwards
     * getDrivingDistance uses its elapsed-time mode.
     */
    public static void clearPriceReport(Context context) {
        priceReportPrefs = getPriceReportPrefs(context);
        priceReportPrefs.edit().clear().commit();
    }

    /**
     * Prunes the distance file the way removeStaleDjPrices prunes price configs: on a background
     * thread, keys starting with "DrivingTrack" whose suffix is not a current order id are
     * removed, one commit each. An empty order list removes nothing.
     */
    public static void removeStaleDrivingTracks(final Context context, final List<OrderInfo> orders) {
        if (orders.size() == 0) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                Set<String> idSet = new HashSet<String>();
                for (OrderInfo order : orders) {
                    idSet.add(order.order_id + "");
                }
                distancePrefs = getDistancePrefs(context);
                Editor editor = distancePrefs.edit();
                Map<String, ?> map = distancePrefs.getAll();
                for (String key : map.keySet()) {
                    // Only keys beginning with DrivingTrack can be removed; TrackAfterReport keys
                    // and fixed track keys such as NaviTrack never match.
                    if (key.indexOf("DrivingTrack") == 0) {
                        if (!idSet.contains(key.replace("DrivingTrack", ""))) {
                            editor.remove(key).commit();
                        }
                    }
                }
            }
        }).start();
    }
}

/*
 * Persists the state of an in-progress self-report trip in one private SharedPreferences file so
 * that it survives an app restart. Flags, timestamps, location text, a state code and per-order
 * price text each go through a paired static setter and getter, and all of them share one lazily
 * created preferences handle. Location lists (the current trip's points, per-order tracks and a
 * navigation track) are written as JSON arrays of latitude/longitude/time objects and rebuilt on
 * read. Per-order entries are keyed by a prefix plus the order id. Two cleanup methods delete such
 * entries on a background thread for orders missing from a given list.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gartetia.taxi.core.djentity.CEDJPrices;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.DrivingLocDataC;
import com.gallano.djdriver.entity.OrderInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：自助保存点
 */
public class SelfReportSP {
    /**
     * Name of the single preferences file. Every key below lives in it, which is why the cleanup
     * methods match keys by prefix rather than clearing the whole file.
     */
    private static final String SP_NAME = "self_report";
    /**
     * Cached handle shared by every method and by the cleanup threads. It is built from whichever
     * Context first reaches getSP.
     */
    private static SharedPreferences sp;

    /**
     * Returns the cached handle and creates it on the first call. Once it exists, later Context
     * arguments are ignored. Each public method calls this before touching storage, so callers
     * need no separate setup step.
     */
    private static SharedPreferences getSP(Context context){
        if (sp==null){
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * 设置是否已开始自助服务
     * @param isSelfReporting
     */
    public static void setIsSelfReporting(Context context,boolean isSelfReporting){
        sp = getSP(context);
        // commit writes synchronously on the calling thread before returning. The same pattern is
        // used by every setter in this class.
        sp.edit().putBoolean("IsSelfReporting", isSelfReporting).commit();
    }

    /**
     * 获取是否已开始自助服务
     */
    public static boolean getIsSelfReporting(Context context,MainApp app) {
        sp = getSP(context);
        // Reads the raw stored flag, which defaults to false when it was never set.
        boolean res = sp.getBoolean("IsSelfReporting", false);
        // A stored true counts only if the saved driving order id is in app.appState.seenIds. For
        // example, with the flag true, DrivingOrderId "55" and seenIds lacking "55", the method
        // returns false.
        if (res==true){
            String orderId = getDrivingOrderId(context);
            if (!app.appState.seenIds.contains(orderId)){
                // Only the returned answer changes here; the flag in storage stays true until
                // setIsSelfReporting is called again.
                res = false;
            }
        }
        return res;
    }

    /**
     * 设置自助服务进行中订单号的id
     * @param orderId
     */
    public static void setDrivingOrderId(Context context,String orderId){
        sp = getSP(context);
        sp.edit().putString("DrivingOrderId", orderId).commit();
    }

    /**
     * 获取自助服务正在进行中的订单的id
     */
    public static String getDrivingOrderId(Context context){
        sp = getSP(context);
        // getIsSelfReporting reads this id to decide whether the stored self-reporting flag still
        // applies.
        return sp.getString("DrivingOrderId","");
    }

    /**
     * 设置自助服务进行中订单的state
     */
    public static void setSelfReportState(Context context,int state){
        sp = getSP(context);
        sp.edit().putInt("SelfReportState",state).commit();
    }

    /**
     * 获取自助服务进行中订单的state
     * @return
     */
    public static int getSelfReportState(Context context){
        sp = getSP(context);
        // Returns 0 when no state was saved, so a caller cannot tell an unset state from a saved
        // 0.
        return sp.getInt("SelfReportState",0);
    }

    /**
     * 设置自助服务专车行程中的计时器是否打开
     * @param isDrivingTimeTaskRunning
     */
    public static void setIsDrivingTimeTaskRunning(Context context,boolean isDrivingTimeTaskRunning){
        sp = getSP(context);
        sp.edit().putBoolean("IsDrivingTimeTaskRunning",isDrivingTimeTaskRunning).commit();
    }

    /**
     * 获取自助服务专车行程中的计时器是否打开
     * @return
     */
    public static boolean getIsDrivingTimeTaskRunning(Context context){
        sp = getSP(context);
        return sp.getBoolean("IsDrivingTimeTaskRunning",false);
    }

    /**
     * 设置行程定位数据
     * @param drivingLocDataCS
     */
    public static void setDrivingLocDataS(Context context,List<DrivingLocDataC> drivingLocDataCS){
        sp = getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        // Each point becomes an object with latitude, longitude and time, put at its list index so
        // the array keeps the list's order.
        JSONArray ja = new JSONArray();
        try{
            for (int i=0;i<drivingLocDataCS.size();++i){
                DrivingLocDataC loc = drivingLocDataCS.get(i);
                JSONObject jo = new JSONObject();
                // JSONObject.put rejects NaN or infinite doubles with a JSONException. The catch
                // below then ends the loop, and the points converted before it are still saved.
                jo.put("latitude", loc.latitude);
                jo.put("longitude",loc.longitude);
                jo.put("time", loc.time);
                ja.put(i,jo);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // An empty list is stored as an empty string rather than as a JSON array.
        // getDrivingLocDataS treats that as nothing stored and returns an empty list.
        if (drivingLocDataCS.size()==0){
            editor.putString("DrivingLocDataS", "").commit();
        }else{
            editor.putString("DrivingLocDataS", ja.toString()).commit();
        }
    }

    /**
     * 获取行程定位数据
     * @return
     */
    public static ArrayList<DrivingLocDataC> getDrivingLocDataS(Context context){
        sp = getSP(context);
        // The result is never null; it is empty when nothing is stored or when parsing fails at
        // the first element.
        ArrayList<DrivingLocDataC> drivingLocDataS = new ArrayList<DrivingLocDataC>();
        String locSStr = sp.getString("DrivingLocDataS","");
        if (!TextUtils.isEmpty(locSStr)){
            try{
                JSONArray ja = new JSONArray(locSStr);
                for (int i=0;i<ja.length();++i){
                    JSONObject jo = ja.getJSONObject(i);
                    DrivingLocDataC loc = new DrivingLocDataC();
                    loc.latitude = jo.getDouble("latitude");
                    loc.longitude = jo.getDouble("longitude");
                    // A point missing any of the three fields throws here. The catch then returns
                    // only the points read before it, so a damaged entry yields a shortened list
                    // rather than an error.
                    loc.time = jo.getLong("time");
                    drivingLocDataS.add(loc);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return drivingLocDataS;
    }

    /**
     * 设置专车行程轨迹数据
     * @param orderId
     * @param drivingLocDataCS
     */
    public static void setDrivingTrack(Context context,String orderId,List<DrivingLocDataC> drivingLocDataCS){
        // Same serialization as setDrivingLocDataS, but each order gets its own key.
        sp = getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        JSONArray ja = new JSONArray();
        try{
            for (int i=0;i<drivingLocDataCS.size();++i){
                DrivingLocDataC loc = drivingLocDataCS.get(i);
                JSONObject jo = new JSONObject();
                jo.put("latitude", loc.latitude);
                jo.put("longitude",loc.longitude);
                jo.put("time", loc.time);
                ja.put(i,jo);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if (drivingLocDataCS.size()==0){
            editor.putString("DrivingTrack"+orderId, "").commit();
        }else{
            // For example, orderId "88" is stored under "DrivingTrack88". clearDrivingTrack
            // depends on this prefix-plus-id form to find stale tracks.
            editor.putString("DrivingTrack" + orderId, ja.toString()).commit();
        }
    }

    /**
     * 获取专车行程轨迹数据
     * @param orderId
     * @return
     */
    public static ArrayList<DrivingLocDataC> getDrivingTrack(Context context,String orderId){
        sp = getSP(context);
        ArrayList<DrivingLocDataC> drivingLocDataS = new ArrayList<DrivingLocDataC>();
        // Builds the key the same way as setDrivingTrack. An order with no saved track gives an
        // empty list.
        String locSStr = sp.getString("DrivingTrack"+orderId,"");
        if (!TextUtils.isEmpty(locSStr)){
            try{
                JSONArray ja = new JSONArray(locSStr);
                for (int i=0;i<ja.length();++i){
                    JSONObject jo = ja.getJSONObject(i);
                    DrivingLocDataC loc = new DrivingLocDataC();
                    loc.latitude = jo.getDouble("latitude");
                    loc.longitude = jo.getDouble("longitude");
                    loc.time = jo.getLong("time");
                    drivingLocDataS.add(loc);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return drivingLocDataS;
    }

    /**
     * 设置专车地图覆盖物是否已清除
     * @param isDrivingOverlayClear
     */
    public static void setIsDrivingOverlayClear(Context context,boolean isDrivingOverlayClear){
        sp = getSP(context);
        sp.edit().putBoolean("IsDrivingOverlayClear", isDrivingOverlayClear).commit();
    }

    /**
     * @return isDrivingOverlayClear
     */
    public static boolean getIsDrivingOverlayClear(Context context){
        sp = getSP(context);
        // Returns false until setIsDrivingOverlayClear has stored a value.
        return sp.getBoolean("IsDrivingOverlayClear",false);
    }

    /**
     * 设置是否处于中途等待状态
     * @param isMidWait
     */
    public static void setIsMidWait(Context context,boolean isMidWait){
        sp = getSP(context);
        sp.edit().putBoolean("IsMidWait", isMidWait).commit();
    }

    /**
     * @return 是否处于中途等待状态
     */
    public static boolean getIsMidWait(Context context){
        sp = getSP(context);
        // Returns false until setIsMidWait has stored a value.
        return sp.getBoolean("IsMidWait",false);
    }

    /**
     * 设置已电召开车是否点击了到达等待按钮
     * @param isArriveClicked
     */
    public static void setIsArriveClicked(Context context,boolean isArriveClicked){
        sp = getSP(context);
        sp.edit().putBoolean("IsArriveClicked",isArriveClicked).commit();
    }

    /**
     * @return 已电召开车是否点击了到达等待按钮
     * @param context
     */
    public static boolean getIsArriveClicked(Context context){
        sp = getSP(context);
        // Returns false until setIsArriveClicked has stored a value.
        return sp.getBoolean("IsArriveClicked",false);
    }

    /**
     * 设置自助服务开始的真实时间
     * @param selfReportRealOrderTime
     */
    public static void setSelfReportRealOrderTime(Context context,long selfReportRealOrderTime){
        sp = getSP(context);
        sp.edit().putLong("SelfReportRealOrderTime",selfReportRealOrderTime).commit();
    }

    /**
     * @return 自助服务开始的真实时间
     */
    public static long getSelfReportRealOrderTime(Context context){
        sp = getSP(context);
        // Returns 0 when the start time was never saved, so callers should treat 0 as unset.
        return sp.getLong("SelfReportRealOrderTime",0);
    }

    public static void setSelfCheckOutStartLoc(Context context,String loc){
        sp = getSP(context);
        sp.edit().putString("SelfCheckOutStartLoc",loc).commit();
    }

    public static String getSelfCheckOutStartLoc(Context context){
        sp = getSP(context);
        return sp.getString("SelfCheckOutStartLoc","");
    }

    public static void setSelfCheckOutPassengerName(Context context,String psgName){
        sp = getSP(context);
        sp.edit().putString("SelfCheckOutPassengerName",psgName).commit();
    }

    public static String getSelfCheckOutPassengerName(Context context){
        sp = getSP(context);
        return sp.getString("SelfCheckOutPassengerName","");
    }

    public static void setSelfCheckOutCarNumber(Context context,String carNo){
        sp = getSP(context);
        sp.edit().putString("SelfCheckOutCarNumber", carNo).commit();
    }

    public static String getSelfCheckOutCarNumber(Context context){
        sp = getSP(context);
        return sp.getString("SelfCheckOutCarNumber","");
    }

    public static void setIsSelfReportConfirmWaitStartTimeInit(Context context,boolean isSelfReportConfirmWaitStartTimeInit){
        sp = getSP(context);
        sp.edit().putBoolean("IsSelfReportConfirmWaitStartTimeInit",isSelfReportConfirmWaitStartTimeInit).commit();
    }

    public static boolean getIsSelfReportConfirmWaitStartTimeInit(Context context){
        sp = getSP(context);
        return sp.getBoolean("IsSelfReportConfirmWaitStartTimeInit",false);
    }

    public static void setSelfReportConfirmWaitStartTime(Context context,long selfReportConfirmWaitStartTime){
        sp = getSP(context);
        sp.edit().putLong("SelfReportConfirmWaitStartTime",selfReportConfirmWaitStartTime).commit();
    }

    public static long getSelfReportConfirmWaitStartTime(Context context){
        sp = getSP(context);
        return sp.getLong("SelfReportConfirmWaitStartTime",0);
    }

    /**
     * The parameter name marks this value as milliseconds; it is stored unchanged with putLong.
     */
    public static void setSelfCheckOutWaitTime(Context context,long millis){
        sp = getSP(context);
        sp.edit().putLong("SelfCheckOutWaitTime", millis).commit();
    }

    public static long getSelfCheckOutWaitTime(Context context){
        sp = getSP(context);
        return sp.getLong("SelfCheckOutWaitTime",0);
    }

    public static void setSelfCheckOutStartTime(Context context,long time){
        sp = getSP(context);
        sp.edit().putLong("SelfCheckOutStartTime",time).commit();
    }

    public static long getSelfCheckOutStartTime(Context context){
        sp = getSP(context);
        return sp.getLong("SelfCheckOutStartTime",0);
    }

    public static void setSelfReportReadyTime(Context context,long time){
        sp = getSP(context);
        sp.edit().putLong("SelfReportReadyTime",time).commit();
    }

    public static long getSelfReportReadyTime(Context context){
        sp = getSP(context);
        return sp.getLong("SelfReportReadyTime",0);
    }

    public static void setSelfReportReadyLoc(Context context,String loc){
        sp = getSP(context);
        sp.edit().putString("SelfReportReadyLoc",loc).commit();
    }

    public static String getSelfReportReadyLoc(Context context){
        sp = getSP(context);
        return sp.getString("SelfReportReadyLoc","");
    }

    public static void setSelfReportStartLoc(Context context,String loc){
        sp = getSP(context);
        sp.edit().putString("SelfReportStartLoc", loc).commit();
    }

    public static String getSelfReportStartLoc(Context context){
        sp = getSP(context);
        return sp.getString("SelfReportStartLoc","");
    }

    public static void setSelfReportMidWaitStartTime(Context context,long time){
        sp = getSP(context);
        sp.edit().putLong("SelfReportMidWaitStartTime",time).commit();
    }

    public static long getSelfReportMidWaitStartTime(Context context){
        sp = getSP(context);
        // Returns 0 when no mid-trip wait start time was saved.
        return sp.getLong("SelfReportMidWaitStartTime",0);
    }

    public static void setMidWaitEditOrderStartTime(Context context,long time){
        sp = getSP(context);
        sp.edit().putLong("MidWaitEditOrderStartTime",time).commit();
    }

    public static long getMidWaitEditOrderStartTime(Context context){
        sp = getSP(context);
        return sp.getLong("MidWaitEditOrderStartTime",0);
    }

    public static void setSelfReportDrivingMidWaitTime(Context context,long time){
        sp = getSP(context);
        sp.edit().putLong("SelfReportDrivingMidWaitTime",time).commit();
    }

    public static long getSelfReportDrivingMidWaitTime(Context context){
        sp = getSP(context);
        return sp.getLong("SelfReportDrivingMidWaitTime",0);
    }

    public static void setIsFromSelfReportDrivingTabLocation(Context context,boolean isFromSelfReportDrivingTabLocation){
        sp = getSP(context);
        sp.edit().putBoolean("IsFromSelfReportDrivingTabLocation",isFromSelfReportDrivingTabLocation).commit();
    }

    public static boolean getIsFromSelfReportDrivingTabLocation(Context context){
        sp = getSP(context);
        return sp.getBoolean("IsFromSelfReportDrivingTabLocation",false);
    }

    public static void setIsFromSelfReportDrivingMain(Context context,boolean b){
        sp = getSP(context);
        sp.edit().putBoolean("IsFromSelfReportDrivingMain",b).commit();
    }

    public static boolean getIsFromSelfReportDrivingMain(Context context){
        sp = getSP(context);
        return sp.getBoolean("IsFromSelfReportDrivingMain",false);
    }

    public static void setIsDrivingTrackShow(Context context,boolean b){
        sp = getSP(context);
        sp.edit().putBoolean("IsDrivingTrackShow",b).commit();
    }

    public static boolean getIsDrivingTrackShow(Context context){
        sp = getSP(context);
        return sp.getBoolean("IsDrivingTrackShow",false);
    }

    public static void setDrivingPointInd(Context context,int i){
        sp = getSP(context);
        sp.edit().putInt("DrivingPointInd",i).commit();
    }

    public static int getDrivingPointInd(Context context){
        sp = getSP(context);
        // Returns 0 when no index was saved, the same as a saved first index.
        return sp.getInt("DrivingPointInd",0);
    }

    public static void setSelfInputDistance(Context context,String distance){
        sp = getSP(context);
        sp.edit().putString("SelfInputDistance",distance).commit();
    }

    public static String getSelfInputDistance(Context context){
        sp = getSP(context);
        return sp.getString("SelfInputDistance","");
    }

    public static void setSelfCheckOutStopLoc(Context context,String loc){
        sp = getSP(context);
        sp.edit().putString("SelfCheckOutStopLoc",loc).commit();
    }

    public static String getSelfCheckOutStopLoc(Context context){
        sp = getSP(context);
        return sp.getString("SelfCheckOutStopLoc","");
    }

    public static void setSelfCheckOutStopLat(Context context,double lat){
        sp = getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        // The double is kept as text via String.valueOf; for example, 31.2304 is stored as
        // "31.2304" and read back with Double.valueOf.
        editor.putString("SelfCheckOutStopLat",String.valueOf(lat)).commit();
    }

    public static double getSelfCheckOutStopLat(Context context){
        sp = getSP(context);
        String value = sp.getString("SelfCheckOutStopLat","");
        // Parses the stored text without a fallback, so setSelfCheckOutStopLat must have run
        // first. A parse failure throws NumberFormatException to the caller.
        return Double.valueOf(value);
    }

    public static void setSelfCheckOutStopLng(Context context,double lng){
        sp = getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        // Stored as text in the same way as the stop latitude.
        editor.putString("SelfCheckOutStopLng",String.valueOf(lng)).commit();
    }

    public static double getSelfCheckOutStopLng(Context context){
        sp = getSP(context);
        String value = sp.getString("SelfCheckOutStopLng","");
        // Parses without a fallback like getSelfCheckOutStopLat, so setSelfCheckOutStopLng must
        // have run first.
        return Double.valueOf(value);
    }

    public static void setSelfReportDrivingStopTime(Context context,long time){
        sp = getSP(context);
        sp.edit().putLong("SelfReportDrivingStopTime", time).commit();
    }

    public static long getSelfReportDrivingStopTime(Context context){
        sp = getSP(context);
        return sp.getLong("SelfReportDrivingStopTime",0);
    }

    public static void setSelfCheckOutDistance(Context context,String distance){
        sp = getSP(context);
        sp.edit().putString("SelfCheckOutDistance",distance).commit();
    }

    public static String getSelfCheckOutDistance(Context context){
        sp = getSP(context);
        return sp.getString("SelfCheckOutDistance","");
    }

    public static void setFromManualReport(Context context,boolean isFromManualReport){
        sp = getSP(context);
        sp.edit().putBoolean("FromManualReport", isFromManualReport).commit();
    }

    public static boolean getFromManualReport(Context context){
        sp = getSP(context);
        return sp.getBoolean("FromManualReport",false);
    }

    public static void setSelfReportWaitDetail(Context context,String waitDetail){
        sp = getSP(context);
        // The key is "WaitDetail", not a name derived from the method, and getSelfReportWaitDetail
        // must read the same key.
        sp.edit().putString("WaitDetail",waitDetail).commit();
    }

    public static String getSelfReportWaitDetail(Context context){
        sp = getSP(context);
        return sp.getString("WaitDetail","");
    }

    public static void clearDrivingTrack(final Context context, final List<OrderInfo> orders){
        // An empty order list returns at once, so in that case no track is removed at all.
        if (orders.size()==0){
            return;
        }
        // The scan and the removals run on a new thread, so this call returns before any key is
        // deleted and callers have no way to wait for it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Order ids are turned into strings to compare them with key suffixes; for
                // example, order_id 101 becomes "101".
                HashSet<String> orderIdM = new HashSet<String>();
                for (OrderInfo orderInfo:orders){
                    orderIdM.add(String.valueOf(orderInfo.order_id));
                }
                sp = getSP(context);
                SharedPreferences.Editor editor = sp.edit();
                // Scans every key in the file. Only keys starting with "DrivingTrack" are
                // considered, so "DrivingLocDataS" and "NaviTrack" are never touched.
                Iterator<String> it = sp.getAll().keySet().iterator();
                String key;
                while (it.hasNext()){
                    key = it.next();
                    if (key.indexOf("DrivingTrack")==0){
                        // Removing the prefix leaves the order id. With orders 101 and 102,
                        // "DrivingTrack100" gives "100", which is not in the set, so that key is
                        // removed while "DrivingTrack101" stays.
                        String orderId = key.replace("DrivingTrack","");
                        if (!orderIdM.contains(orderId)){
                            // Each stale key is removed and committed on its own, one synchronous
                            // write per key.
                            editor.remove(key).commit();
                        }
                    }
                }
            }
        });
        thread.start();
    }

    public static void clearCEDJPrices(final Context context, final List<OrderInfo> orders){
        if (orders.size()==0){
            return;
        }
        // Runs the same background scan as clearDrivingTrack, applied to stored price entries.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HashSet<String> orderIdM = new HashSet<String>();
                for (OrderInfo orderInfo:orders){
                    orderIdM.add(String.valueOf(orderInfo.order_id));
                }
                sp = getSP(context);
                SharedPreferences.Editor editor = sp.edit();
                Iterator<String> it = sp.getAll().keySet().iterator();
                String key;
                while (it.hasNext()){
                    key = it.next();
                    // Uses the constant declared further down the class. For example, with orders
                    // 101 and 102, "ce_dj_prices100" is removed and "ce_dj_prices102" stays.
                    if (key.indexOf(CE_DJ_PRICES)==0){
                        String orderId = key.replace(CE_DJ_PRICES,"");
                        if (!orderIdM.contains(orderId)){
                            editor.remove(key).commit();
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Prefix for per-order price text; each key is this prefix followed by the order id string.
     */
    private static final String CE_DJ_PRICES = "ce_dj_prices";

    public static void setCEDJPrices(Context context,String orderIdStr,String cedjPricesStr){
        sp = getSP(context);
        // Stores the text as given, without checking it. It is parsed only when getCEDJPrices
        // reads it back.
        sp.edit().putString(CE_DJ_PRICES+orderIdStr,cedjPricesStr).commit();
    }

    public static CEDJPrices getCEDJPrices(Context context,String orderIdStr){
        sp = getSP(context);
        String cedjPricesStr = sp.getString(CE_DJ_PRICES+orderIdStr,"");
        CEDJPrices prices;
        // Returns null when no price text is stored for this order.
        if (TextUtils.isEmpty(cedjPricesStr)){
            prices = null;
        }else{
            prices = new CEDJPrices();
            try {
                JSONObject jo = new JSONObject(cedjPricesStr);
                // initWithJson fills the new object from the parsed JSON.
                prices.initWithJson(jo);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException from parsing or from initWithJson discards the half-filled
                // object. Callers therefore get null both for a missing entry and for unreadable
                // text.
                prices = null;
            }
        }
        return prices;
    }

    public static void setSelfReportNaviTime(Context context,long time){
        sp = getSP(context);
        sp.edit().putLong("SelfReportNaviTime", time).commit();
    }

    public static long getSelfReportNaviTime(Context context){
        sp = getSP(context);
        // Returns 0 when no navigation time was saved.
        return sp.getLong("SelfReportNaviTime",0);
    }

    /**
     * One fixed key, not a per-order key, so each call to setNaviLocDataS replaces the whole
     * previous navigation track.
     */
    private static final String NAVI_TRACK = "NaviTrack";
    public static void setNaviLocDataS(Context context,List<DrivingLocDataC> drivingLocDataCS){
        sp = getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        JSONArray ja = new JSONArray();
        try{
            for (int i=0;i<drivingLocDataCS.size();++i){
                DrivingLocDataC loc = drivingLocDataCS.get(i);
                JSONObject jo = new JSONObject();
                jo.put("latitude", loc.latitude);
                jo.put("longitude",loc.longitude);
                jo.put("time", loc.time);
                ja.put(i,jo);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // An empty list is stored as an empty string, as in setDrivingLocDataS, and
        // getNaviLocDataS then returns an empty list.
        if (drivingLocDataCS.size()==0){
            editor.putString(NAVI_TRACK, "").commit();
        }else{
            editor.putString(NAVI_TRACK, ja.toString()).commit();
        }
    }

    public static ArrayList<DrivingLocDataC> getNaviLocDataS(Context context){
        sp = getSP(context);
        // Rebuilds the points in stored order. As in getDrivingLocDataS, a bad element ends
        // parsing and the points read before it are returned.
        ArrayList<DrivingLocDataC> drivingLocDataS = new ArrayList<DrivingLocDataC>();
        String locSStr = sp.getString(NAVI_TRACK,"");
        if (!TextUtils.isEmpty(locSStr)){
            try{
                JSONArray ja = new JSONArray(locSStr);
                for (int i=0;i<ja.length();++i){
                    JSONObject jo = ja.getJSONObject(i);
                    DrivingLocDataC loc = new DrivingLocDataC();
                    loc.latitude = jo.getDouble("latitude");
                    loc.longitude = jo.getDouble("longitude");
                    loc.time = jo.getLong("time");
                    drivingLocDataS.add(loc);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return drivingLocDataS;
    }

    public static void setIsNaviPre(Context context,boolean isNaviPre){
        sp = getSP(context);
        sp.edit().putBoolean("IsNaviPre",isNaviPre).commit();
    }

    public static boolean getIsNaviPre(Context context){
        sp = getSP(context);
        // Returns false until setIsNaviPre has stored a value.
        boolean res = sp.getBoolean("IsNaviPre",false);
        return res;
    }
}

/*
 * Static helpers for the driver app, in three groups. The first is device and UI actions: the GPS
 * prompt, the volume, toasts, confirm-then-call dialogs, the shortcut lookup and status-bar
 * notifications. The second is small date and storage checks, and the third a long run of builders
 * that each return a new HashMap of request fields for one server call. The builders keep no state
 * and do no I/O, and each call hands back a map the caller owns. Numbers become text through
 * string concatenation or String.valueOf, so a double 31.2 gives "31.2". State touched outside the
 * class: the app_settings preferences, the app's files directory, the single notification slot
 * keyed by the app_name resource id, and the driver status read from MainApp.
 */
package com.gallano.djdriver.entity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.activity.OrderEx;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppUtils {

    public static final int DefaultZoomLevel = 16; // 默认缩放级别

    public static final String BaiduMapKey = "YOUR_BAIDU_MAP_KEY";// 百度地图密钥
    public static final String XunFeiKey = "YOUR_XUNFEI_APP_ID"; // 讯飞认证ID

    /**
     * GPS定位检查
     * */
    public static void gpsEnableCheck(final Context context) {
        // Only the GPS provider is checked, so having network location on does not stop the
        // prompt. The dialog needs a context that can show windows, such as an activity. The
        // location settings screen is started from that same context when the user confirms.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS是否正常启动
        if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            // Cancel has no listener, so it only closes the dialog. Nothing is remembered, and the
            // prompt comes back on every call for as long as GPS stays off.
            new AlertDialog.Builder(context).setTitle("提示").setMessage("检测到未开启GPS定位，可能会影响接单效率，是否现在开启？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }).setNegativeButton("取消", null).create().show();
        }
    }

    /**
     * 拉伸音量至最大音量
     * */
    public static void adjustToMaxVolume(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the music stream is raised, to that stream's own device maximum. The flag value 0
        // sets it silently, with no volume panel or sound. Ring, alarm and notification streams
        // keep their level.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * Wraps the two values in a Baidu LatLng exactly as given, with no coordinate conversion. For
     * example, (31.2, 121.5) comes back as LatLng(31.2, 121.5).
     */
    public static LatLng reverseCoordinateToGeoPoint(double latitude, double longitude) {
        LatLng geoPoint = new LatLng(latitude, longitude);
        return geoPoint;
    }

    /**
     * Keeps the city as the default one, under the key the price pages read (app_settings,
     * default_city).
     */
    public static void saveCity(Context context, String city) {
        // commit() writes synchronously on the calling thread, and its boolean result is dropped.
        // Saving again overwrites the previous city. A null city removes the key, as
        // SharedPreferences treats a null string value as a removal.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString(KeywordLibrary.DEFAULT_CITY, city).commit();
    }

    /**
     * 短暂显示Toast消息
     * */
    public static void toastMessageShort(final Context context, final String msg) {
        // Toast.makeText needs a thread with a Looper, so call this from the main thread or a
        // Looper thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast消息
     * */
    public static void toastMessageLong(final Context context, final String msg) {
        // Same as toastMessageShort except for the LENGTH_LONG display time.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 发送广播
     * 
     * @param context
     * @param action
     */
    public static void sendBroadcast(final Context context, final String action) {
        // The intent carries only the action, with no extras, package or permission. Every
        // receiver registered for that action gets it, and none of them can learn more than that
        // the action fired.
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * 
     * 获取时间格式的字符串
     * 
     * @param timeStamp
     *            时间的毫秒数
     */
    public static String getTimeString(long timeStamp) {
        // Formats in the device's default time zone as month/day then hour:minute, dropping the
        // year. A stamp that falls on 7 March at 09:05 local time gives "03/07 09:05".
        return DateFormat.format("MM/dd kk:mm", timeStamp).toString();
    }

    /**
     * 
     * 外部存储器判断，在调用存储卡前或调用期间调用此函数进行状态检查
     * 
     * @return true存在
     *         <p>
     * 
     *         false不存在
     */
    public static boolean isExternalSDCardExist() {
        // Only MEDIA_MOUNTED counts. A card that is mounted read-only, shared, unmounted or
        // removed gives false, so true means the storage was mounted for writing when checked.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Queries the launcher's favorites provider for a row whose title equals the app_name string.
     * Returns true when the cursor holds at least one row, and false on a null cursor or an empty
     * result.
     */
    public static boolean hasShortCut(Context context) {
        boolean isInstallShortcut = false;
        final ContentResolver cr = context.getContentResolver();
        String AUTHORITY = "com.android.launcher.settings";
        // Build level 8 picks which of the two launcher authorities is queried; no other authority
        // is ever tried. The first assignment above is replaced in both branches.
        if (Build.VERSION.SDK_INT < 8) { // 2.2以下版本
            AUTHORITY = "com.android.launcher.settings";
        } else {
            AUTHORITY = "com.android.launcher2.settings";
        }
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        // The match is on exact title text, so a shortcut the user renamed is not found and the
        // method returns false.
        Cursor c = cr.query(CONTENT_URI, null, "title=?", new String[] { context.getString(R.string.app_name) }, null);
        if (c != null && c.moveToFirst()) {
            c.close();
            isInstallShortcut = true;
        }
        return isInstallShortcut;
    }

    /**
     * 通知服务司机状态已变化
     * */
    public static void notifyDriverStatusChanged(final Context context) {
        // The driver_status extra is always an empty string; only its key carries meaning here.
        // startService starts the listener service, or hands the intent to it if it is already
        // running.
        Intent mIntent = new Intent();
        mIntent.putExtra("driver_status", "");
        mIntent.setClass(context, BroadcastListenerService.class);
        context.startService(mIntent);
    }

    /**
     * 拨打电话
     * */
    public static void makeCall(final Context context, final String mobile) {
        // Shows a confirmation first and places the call only on 确定. ACTION_CALL dials straight
        // away without the dialer's own screen, which needs the CALL_PHONE permission. The number
        // goes into a tel: URI as given, so 12345 becomes tel:12345.
        final Context mContext = context;
        final String mMobile = mobile;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setMessage("拨打" + mobile + "?");
        mBuilder.setTitle("提示");
        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mMobile));
                mContext.startActivity(intent);
            }
        });
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing on 取消 makes no call and leaves no state behind.
                dialog.dismiss();
            }
        });
        mBuilder.create();
        mBuilder.show();
    }

    /**
     * Same confirm-then-call flow as makeCall, but the caller supplies the whole dialog message.
     * The text the user reads and the number that is dialed therefore come from separate
     * arguments, and nothing ties them together.
     */
    public static void makeCallEx(final Context context, String msg, final String mobile) {
        final Context mContext = context;
        final String mMobile = mobile;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setMessage(msg);
        mBuilder.setTitle("提示");
        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mMobile));
                mContext.startActivity(intent);
            }
        });
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.create();
        mBuilder.show();
    }

    /**
     * Only the mobile number is sent. HashMap accepts null values, so a null mobile is stored as a
     * null value, not skipped, and the same holds for every unconditional put in the builders
     * below.
     */
    public static HashMap<String, String> getDoDJPartnerGetPasswordParams(String mobile) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        return params;
    }

    /**
     * 用户登录
     * */
    public static HashMap<String, String> getUserLoginParams(String username, String password) {
        // The username argument goes under the key mobile, not username, and the password goes as
        // given, with no hashing in this method.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", username);
        params.put("password", password);
        return params;
    }

    /**
     * 反馈
     * */
    public static HashMap<String, String> getFeedbackParams(String mobile, String content) {
        // Both fields are put unconditionally. Empty feedback content is sent as an empty string,
        // not rejected here.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("content", content);
        return params;
    }

    /**
     * 修改密码
     * */
    public static HashMap<String, String> getDoDJPasswordParams(String mobile, String oldPsw, String newPsw) {
        // The old and new passwords go under the bare keys old and new, next to the mobile number
        // that identifies the account.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("old", oldPsw);
        params.put("new", newPsw);
        return params;
    }

    /**
     * 注册
     * */
    public static HashMap<String, String> getDoPartnerRegisterParams(String company, String certificate, String plateno, String mobile, String name, String password,
            String promoter) {
        // All seven fields are always put, even when null or empty. A blank promoter is sent as a
        // blank value, not left out, unlike order_agent in getDoDJAddOrderParams.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("company", company);
        params.put("certificate", certificate);
        params.put("plateno", plateno);
        params.put("mobile", mobile);
        params.put("name", name);
        params.put("password", password);
        params.put("promoter", promoter);
        return params;
    }

    /**
     * Sends the uid and the avatar value under the key avatar. getDoPartnerCardEditParams below
     * has the same shape with the key card.
     */
    public static HashMap<String, String> getDoPartnerAvatarEditParams(String uid, String avatar) {
        HashMap<String, String> photoParams = new HashMap<String, String>();
        photoParams.put("uid", uid);
        photoParams.put("avatar", avatar);
        return photoParams;
    }

    /**
     * Same shape as the avatar builder, but the image value goes under card.
     */
    public static HashMap<String, String> getDoPartnerCardEditParams(String uid, String card) {
        HashMap<String, String> photoParams = new HashMap<String, String>();
        photoParams.put("uid", uid);
        photoParams.put("card", card);
        return photoParams;
    }

    public static HashMap<String, String> getDoPartnerPickupParams(String uid, int orderId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        // Appending "" after String.valueOf leaves the text unchanged, so orderId 42 gives "42".
        params.put("orderid", String.valueOf(orderId) + "");
        return params;
    }

    /**
     * 订单评价
     * */
    public static HashMap<String, String> getDoPartnerEvaluate(int orderid, String content) {
        HashMap<String, String> params = new HashMap<String, String>();
        // action_type is fixed to tile for every evaluation, and the order id becomes text, so 7
        // gives "7".
        params.put("orderid", orderid + "");
        params.put("content", content);
        params.put("action_type", "tile");
        return params;
    }

    /**
     * 抢单
     * */
    public static HashMap<String, String> getDoGrabOrderParams(String uid, double latitude, double longitude, String position, int orderid, String mobile) {
        // Coordinates are turned to text by Double.toString, so 31.2304 gives "31.2304". The
        // position text goes under the short key pos, and the order id and mobile ride along with
        // the driver uid.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("latitude", latitude + "");
        params.put("longitude", longitude + "");
        params.put("pos", position);
        params.put("orderid", orderid + "");
        params.put("mobile", mobile);
        return params;
    }

    /**
     * 抢礼品
     * */
    public static HashMap<String, String> getDoGrabGiftParams(int giftid, String uid) {
        // The gift id is an int turned to text, so 3 gives "3", and is paired with the driver uid.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("giftid", String.valueOf(giftid));
        params.put("uid", uid);
        return params;
    }

    /**
     * 设置状态
     * */
    public static HashMap<String, String> getDoParterStatusParams(String uid, String status, double latitude, double longitude, String pos, String clientid, String channelid, String pushtype,
            String jpy_regid, String miy_regid, long a_onlinetime, String a_other, int is_back, int is_js_driver, String switch_type) {
        // Builds the status report from the current position, push registration ids and online
        // time. pushtype is not one of the keys written, so it never reaches the map.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("status", status);
        params.put("latitude", latitude + "");
        params.put("longitude", longitude + "");
        params.put("pos", pos);
        params.put("clientid", clientid);
        // Packs online seconds and the extra text into one cdata value. With a_onlinetime 120 and
        // a_other "x" the value is "oltm_120秒,x". A null a_other becomes "null" in that text.
        params.put("cdata", "oltm_" + a_onlinetime + "秒," + a_other);
        params.put("is_back", is_back + "");
        // Key names differ from the parameter names: is_js_driver goes under is_back_taxi,
        // channelid under camel-case channelId, and switch_type under switch.
        params.put("is_back_taxi", is_js_driver + "");
        params.put("channelId", channelid);
        params.put("jpy_regid", jpy_regid);
        params.put("miy_regid", miy_regid);
        params.put("switch", switch_type);
        return params;
    }

    /**
     * 升级apk
     */
    public static HashMap<String, String> getDoCheckVersion(int vercode) {
        // Only the installed version code is sent, as text, so 12 gives "12".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("vercode", vercode + "");
        return params;
    }

    /**
     * Same two keys as getDoRecommendUserParams. The maps are identical, so only the request they
     * are sent with tells a partner referral from a user referral.
     */
    public static HashMap<String, String> getDoRecommendPartnerParams(long user_id, String new_mobile) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id + "");
        params.put("new_mobile", new_mobile);
        return params;
    }

    /**
     * Identical map to getDoRecommendPartnerParams: user_id as text plus the new mobile.
     */
    public static HashMap<String, String> getDoRecommendUserParams(long user_id, String new_mobile) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id + "");
        params.put("new_mobile", new_mobile);
        return params;
    }

    /**
     * A single action value; the other fields of the request are not part of this map.
     */
    public static HashMap<String, String> getDoGetRuleParams(String action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        return params;
    }

    /**
     * Only the coupon code and uid, with no order id; getDoCashCouponParams adds the order.
     */
    public static HashMap<String, String> getDoQueryCouponParams(String uid, String coupon_code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("coupon_code", coupon_code);
        params.put("uid", uid);
        return params;
    }

    /**
     * Like getDoQueryCouponParams, plus the order id, as text, that the coupon applies to.
     */
    public static HashMap<String, String> getDoCashCouponParams(String uid, String coupon_code, int orderid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("coupon_code", coupon_code);
        params.put("orderid", orderid + "");
        params.put("uid", uid);
        return params;
    }

    /**
     * Every field is put unconditionally, with no empty checks. Numbers become text through + "",
     * so an int timeplus of 15 gives "15" and a double distance of 3.0 gives "3.0", with the
     * decimal kept.
     */
    public static HashMap<String, String> getDoDJUpdateOrderParams(String uid, int orderid, long ordertime, String from, String car_type, String trans_type, String name, String plateno,
            int timeplus, long starttime, long endtime, String startloc, String endloc, double startmeter, double endmeter, double distance, double feewait, double origin, double origin2,
            String invoicetitle, String invoicecontent, String invoiceaddress, String invoicepostcode, String memo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("orderid", orderid + "");
        params.put("ordertime", ordertime + "");
        params.put("from", from);
        params.put("car_type", car_type);
        params.put("trans_type", trans_type);
        params.put("name", name);
        params.put("plateno", plateno);
        params.put("timeplus", timeplus + "");
        params.put("starttime", starttime + "");
        params.put("endtime", endtime + "");
        params.put("startloc", startloc);
        params.put("endloc", endloc);
        params.put("startmeter", startmeter + "");
        params.put("endmeter", endmeter + "");
        params.put("distance", distance + "");
        params.put("feewait", feewait + "");
        params.put("origin", origin + "");
        params.put("origin2", origin2 + "");
        params.put("invoicetitle", invoicetitle);
        params.put("invoicecontent", invoicecontent);
        params.put("invoiceaddress", invoiceaddress);
        params.put("invoicepostcode", invoicepostcode);
        params.put("memo", memo);
        return params;
    }

    /**
     * Differs from getDoDJUpdateOrderParams in three ways: distance arrives as text and is sent as
     * is, distance2 is a double, and readytime and readypos are added.
     */
    public static HashMap<String, String> getDoDJSelfReportUpdateOrderParams(String uid, int orderid, long ordertime, long readyTime, String readyLoc, String from, String car_type,
            String trans_type, String name, String plateno, int timeplus, long starttime, long endtime, String startloc, String endloc, double startmeter, double endmeter, String distance,
            double distance2, double feewait, double origin, double origin2, String invoicetitle, String invoicecontent, String invoiceaddress, String invoicepostcode, String memo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("orderid", orderid + "");
        params.put("ordertime", ordertime + "");
        params.put("readytime", readyTime + "");
        // readyLoc + "" turns a null location into the text "null", not a null value.
        params.put("readypos", readyLoc + "");
        params.put("from", from);
        params.put("car_type", car_type);
        params.put("trans_type", trans_type);
        params.put("name", name);
        params.put("plateno", plateno);
        params.put("timeplus", timeplus + "");
        params.put("starttime", starttime + "");
        params.put("endtime", endtime + "");
        params.put("startloc", startloc);
        params.put("endloc", endloc);
        params.put("startmeter", startmeter + "");
        params.put("endmeter", endmeter + "");
        params.put("distance", distance);
        params.put("distance2", distance2 + "");
        params.put("feewait", feewait + "");
        params.put("origin", origin + "");
        params.put("origin2", origin2 + "");
        params.put("invoicetitle", invoicetitle);
        params.put("invoicecontent", invoicecontent);
        params.put("invoiceaddress", invoiceaddress);
        params.put("invoicepostcode", invoicepostcode);
        params.put("memo", memo);
        return params;
    }

    /**
     * All three fields are put even when memo is null or empty.
     */
    public static HashMap<String, String> getDoDJDeleteOrderParams(String uid, int orderid, String memo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("orderid", orderid + "");
        params.put("memo", memo);
        return params;
    }

    public static HashMap<String, String> getDoDJAddOrderParams(String uid, String position, double lat, double lng, String from, String order_type, long calltime, long ordertime,
            String mobile, String order_agent) {
        // uid, position, coordinates, source, type, both times and mobile are always put. Only
        // order_agent is optional.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("position", position);
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        params.put("from", from);
        params.put("order_type", order_type);
        params.put("calltime", calltime + "");
        params.put("ordertime", ordertime + "");
        params.put("mobile", mobile);
        // TextUtils.isEmpty is true for both null and "", so order_agent is left out entirely in
        // either case instead of being sent blank.
        if (!TextUtils.isEmpty(order_agent)) {
            params.put("order_agent", order_agent);
        }
        return params;
    }

    /**
     * The caller's phone_list text goes under phonelist, without the underscore, and is not split
     * or checked here.
     */
    public static HashMap<String, String> getDoDJCheckOrderParams(String uid, String phone_list) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("phonelist", phone_list);
        return params;
    }

    /**
     * String.valueOf on a double gives the same text as + "" in the other builders, so 31.2
     * becomes "31.2".
     */
    public static HashMap<String, String> getDJNearbyParams(String uid, double lat, double lng) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("latitude", String.valueOf(lat));
        params.put("longitude", String.valueOf(lng));
        return params;
    }

    /**
     * 分页查看司机数据，每页5条
     * @param page
     *            当前页码
     * **/
    public static HashMap<String, String> getDoDJPartnerView(String uid, long userid, String action, long page) {
        // page is sent unchanged, so whether paging starts at 0 or 1 is set by the caller. action
        // selects which list is paged.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("userid", String.valueOf(userid));
        params.put("action", action);
        params.put("page", String.valueOf(page));
        // page_size is fixed at "5", so callers cannot ask for a different size through this
        // method.
        params.put("page_size", "5");
        return params;
    }

    /**
     * Sends the viewer uid and the userid whose comments are wanted, with no paging fields, unlike
     * getDoDJPartnerView.
     */
    public static HashMap<String, String> getDoDJComments(String uid, long userid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("userid", String.valueOf(userid));
        return params;
    }

    /**
     * Logout sends only the uid.
     */
    public static HashMap<String, String> getDoDJLoginOutParams(String uid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        return params;
    }

    /**
     * The order id goes under order_id with an underscore, unlike orderid in the other order
     * builders. The position text goes under pos.
     */
    public static HashMap<String, String> getDoDJPushReceiveParams(String uid, String clientid, double latitude, double longitude, String position, int orderid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("clientid", clientid);
        params.put("latitude", latitude + "");
        params.put("longitude", longitude + "");
        params.put("pos", position);
        params.put("order_id", orderid + "");
        return params;
    }

    /**
     * promotion_version is passed through as given, including null.
     */
    public static HashMap<String, String> getDoDJPartnerConfigParams(String uid, String promotion_version) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("promotion_version", promotion_version);
        return params;
    }

    /**
     * Only the uid; getDoDJSyncFamilyParams adds the family value.
     */
    public static HashMap<String, String> getDoDJGetFamilyParams(String uid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        return params;
    }

    /**
     * The family value is sent as one string, so any structure inside it is built by the caller.
     */
    public static HashMap<String, String> getDoDJSyncFamilyParams(String uid, String family) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("family", family);
        return params;
    }

    /**
     * Same three keys as getDJNearbyParams, built with + "" rather than String.valueOf; the text
     * comes out the same.
     */
    public static HashMap<String, String> getDoJSPickupNearbyParams(String uid, double latitude, double longitude) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("latitude", latitude + "");
        params.put("longitude", longitude + "");
        return params;
    }

    /**
     * textid picks which text is fetched, alongside the uid.
     */
    public static HashMap<String, String> getDoDJGetTextParams(String uid, String textid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("textid", textid);
        return params;
    }

    public static void importXunFeiTtsEngine(Context context, int resId) {
        // Copies a raw resource into the app's private files as resource.irf, once. If the file
        // already exists the copy is skipped, even when resId now names different data.
        File tempFile = new File(context.getFilesDir(), "resource.irf");
        if (!tempFile.exists()) {
            // 装载新的资源
            try {
                InputStream is = context.getResources().openRawResource(resId);
                OutputStream fos = context.openFileOutput("resource.irf", Context.MODE_PRIVATE);
                // Copies in 16 KB chunks. read returns -1 at the end of the stream, which fails
                // the > 0 test and ends the loop.
                byte[] buffer = new byte[16 * 1024];
                int numread = 0;
                while ((numread = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, numread);
                }
                fos.close();
            } catch (IOException e) {
                // An IOException is only printed. The method returns normally, and the caller
                // cannot tell whether the file is complete.
                e.printStackTrace();
            }
        }
    }

    /**
     * 比较两个日期是否是同一天。
     */
    public static boolean isTheSameDate(long date1, long date2) {
        boolean isSameDay = false;
        // A zero stamp counts as unset. Two unset stamps count as the same day, and one set with
        // one unset never does.
        if (date1 != 0 && date2 != 0) {

            Date d1 = new Date(date1);
            Date d2 = new Date(date2);

            // Calendar.getInstance uses the device's default time zone and locale. So 23:30 and
            // 00:10 of the next local day give false, though they are only 40 minutes apart.
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d1);
            int year1 = c1.get(Calendar.YEAR);
            int month1 = c1.get(Calendar.MONTH);
            int day1 = c1.get(Calendar.DAY_OF_MONTH);

            Calendar c2 = Calendar.getInstance();
            c2.setTime(d2); // 设置为指定日期
            int year2 = c2.get(Calendar.YEAR);
            int month2 = c2.get(Calendar.MONTH);
            int day2 = c2.get(Calendar.DAY_OF_MONTH);

            // All three fields are compared because DAY_OF_MONTH alone would match the 5th of
            // March with the 5th of April.
            if (year1 == year2 && month1 == month2 && day1 == day2) {
                isSameDay = true;
            }
        } else if (date1 == 0 && date2 == 0) {
            isSameDay = true;
        } else {
            isSameDay = false;
        }
        return isSameDay;
    }

    /**
     * 发送通知
     * */
    public static void sendNotification(final Context context, final MainApp app, final int code, final String extra) {
        // 离线时只处理 300 和 8009
        if (app.getAppState().getDriverStatus().equalsIgnoreCase("OFFLINE")) {
            // While the status is OFFLINE, compared case-insensitively, only codes 300 and 8009
            // get through. Every other code returns here before anything is built or shown.
            switch (code) {
                case 300:
                case 8009:
                    break;
                default:
                    return;
            }
        }

        // Each case fills in one bare Notification. Every case posts under the same id, the
        // app_name resource id, so a new notice replaces the one shown before instead of stacking.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = new Notification();
        Intent intent = new Intent();
        String title;
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward and
        // clears those above it instead of starting a second copy. NEW_TASK lets the launch happen
        // from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Codes other than 200, 300, 8013, 8009, 7002 and 8010 match no case and post nothing.
        // Each PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so intents for the same
        // target activity share one PendingIntent, which is updated in place.
        switch (code) {
            case 200:
            case 300: {
                // The title and icon follow the current status. ONLINE and WORKING show the online
                // logo. Any other status, including OFFLINE from the 300 pass-through above, shows
                // 下班了 with the offline logo.
                if (app.getAppState().getDriverStatus().equalsIgnoreCase("ONLINE")) {
                    title = "微代驾司机空闲中";
                    notification.icon = R.drawable.logo_online;
                } else if (app.getAppState().getDriverStatus().equalsIgnoreCase("WORKING")) {
                    title = "微代驾司机服务中";
                    notification.icon = R.drawable.logo_online;
                } else {
                    title = "微代驾司机下班了";
                    notification.icon = R.drawable.logo_offline;
                }
                notification.tickerText = title;
                intent.setClass(context, Main.class);
                // serverOnlineTime is in seconds, split into whole hours and leftover minutes. For
                // 5430: 5430 / 3600 = 1 and (5430 % 3600) / 60 = 1830 / 60 = 30, giving
                // "今日在线：1小时30分". Leftover seconds are dropped.
                notification.setLatestEventInfo(context, title, String.format("今日在线：%d小时%d分", app.getAppState().serverOnlineTime / 3600, (app.getAppState().serverOnlineTime % 3600) / 60),
                        PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                notificationManager.notify(R.string.app_name, notification);
            }
                break;
            case 8013: {
                title = "有新订单";
                notification.icon = R.drawable.logo_online;
                notification.tickerText = title;
                // The new-order notice opens OrderEx. Unlike the status and network cases, its
                // body is formatted from onlineTime rather than serverOnlineTime, with the same
                // hours and minutes split.
                intent.setClass(context, OrderEx.class);
                notification.setLatestEventInfo(context, title, String.format("今日在线：%d小时%d分", app.getAppState().onlineTime / 3600, (app.getAppState().onlineTime % 3600) / 60), PendingIntent
                        .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                notificationManager.notify(R.string.app_name, notification);
            }
                break;
            case 8009: {
                title = "微代驾司机账户已冻结";
                notification.icon = R.drawable.logo_offline;
                notification.tickerText = title;
                intent.setClass(context, Main.class);
                // The frozen-account notice has an empty body and opens Main. It is the only case
                // besides 300 that can appear while offline.
                notification.setLatestEventInfo(context, title, "", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                notificationManager.notify(R.string.app_name, notification);
            }
                break;
            case 7002: {
                title = "微代驾司机网络连接异常";
                notification.icon = R.drawable.logo_offline;
                notification.tickerText = title;
                intent.setClass(context, Main.class);
                // The network-error notice uses the offline logo but still shows today's
                // server-side online time, split as in the status case.
                notification.setLatestEventInfo(context, title, String.format("今日在线：%d小时%d分", app.getAppState().serverOnlineTime / 3600, (app.getAppState().serverOnlineTime % 3600) / 60),
                        PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                notificationManager.notify(R.string.app_name, notification);
            }
                break;
            case 8010: {
                title = "微代驾司机异常退出";
                notification.icon = R.drawable.logo_offline;
                notification.tickerText = title;
                // 8010 opens Login instead of Main, with fixed text saying the account was logged
                // in elsewhere.
                intent.setClass(context, Login.class);
                notification.setLatestEventInfo(context, title, "您的账号已在其它地方登陆，如有问题请联系客服", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                notificationManager.notify(R.string.app_name, notification);
            }
                break;
        }
    }

    public static HashMap<String, String> getDoCostPricesParams(String uid, int orderid, long orderTime, long waitTimestamp, String distance, long startTime) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("orderid", orderid + "");
        params.put("ordertime", orderTime + "");
        // waitTimestamp goes under timeplus, and startTime under camel-case startTime while the
        // other keys are lower case.
        params.put("timeplus", waitTimestamp + "");
        params.put("distance", distance);
        params.put("startTime", startTime + "");
        return params;
    }

    public static HashMap<String, String> getDoOrderTrackParams(String uid, int orderid, List<DrivingLocDataC> mDrivingLocDataS, String trackType) {
        // Sends one order's driven track as a single text field, with track_type included only
        // when given.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("orderid", orderid + "");
        // TextUtils.isEmpty covers null and "", so track_type is omitted in both cases.
        if (!TextUtils.isEmpty(trackType)) {
            params.put("track_type", trackType);
        }
        String tracks = new String();
        // mDrivingLocDataS must not be null, since the for-each loop would throw on it. An empty
        // list is fine.
        for (DrivingLocDataC drivingLocDataC : mDrivingLocDataS) {
            // Each point adds "time-lat-lng;". Two points give "t1-31.2-121.5;t2-31.3-121.6;"
            // before the trim below. A negative coordinate puts an extra '-' into its segment.
            tracks += drivingLocDataC.time + "-" + drivingLocDataC.latitude + "-" + drivingLocDataC.longitude + ";";
        }
        // The trim drops the final ';'. An empty list leaves "", which fails the length test and
        // is sent as an empty tracks value.
        if (tracks.length() > 1) {
            tracks = tracks.substring(0, tracks.length() - 1);
        }
        // The full track string is logged at error level on every call, so long trips produce long
        // log lines.
        Log.e("getDoOrderTrackParams", orderid + " " + tracks);
        params.put("tracks", tracks);
        return params;
    }

    public static HashMap<String, String> getDoEditOrderParams(String uid, int orderid, String ordertime, String readyTime, String readyLoc, String from, String car_type, String trans_type,
            String name, String plateno, String timeplus, String starttime, String endtime, String startloc, String endloc, String startmeter, String endmeter, String distance, String distance2,
            String feewait, String origin, String origin2, String invoicetitle, String invoicecontent, String invoiceaddress, String invoicepostcode, String memo, String ready_lat, String ready_lng,
            String start_lat, String start_lng, String end_lat, String end_lng, String wait_detail) {
        // uid and orderid are always put; every other field is put only when it has text.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("orderid", orderid + "");
        // String.valueOf on a null String gives "null", which is not empty. So a null argument
        // still passes and is stored as a null value, and only "" is skipped. The same check
        // repeats for every field below.
        if (!TextUtils.isEmpty(String.valueOf(ordertime))) {
            params.put("ordertime", ordertime);
        }
        if (!TextUtils.isEmpty(String.valueOf(readyTime))) {
            params.put("readytime", readyTime);
        }
        if (!TextUtils.isEmpty(String.valueOf(readyLoc))) {
            params.put("readypos", readyLoc);
        }
        if (!TextUtils.isEmpty(String.valueOf(from))) {
            params.put("from", from);
        }
        if (!TextUtils.isEmpty(String.valueOf(car_type))) {
            params.put("car_type", car_type);
        }
        if (!TextUtils.isEmpty(String.valueOf(trans_type))) {
            params.put("trans_type", trans_type);
        }
        if (!TextUtils.isEmpty(String.valueOf(name))) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(String.valueOf(plateno))) {
            params.put("plateno", plateno);
        }
        if (!TextUtils.isEmpty(String.valueOf(timeplus))) {
            params.put("timeplus", timeplus);
        }
        if (!TextUtils.isEmpty(String.valueOf(starttime))) {
            params.put("starttime", starttime);
        }
        if (!TextUtils.isEmpty(String.valueOf(endtime))) {
            params.put("endtime", endtime);
        }
        if (!TextUtils.isEmpty(String.valueOf(startloc))) {
            params.put("startloc", startloc);
        }
        if (!TextUtils.isEmpty(String.valueOf(endloc))) {
            params.put("endloc", endloc);
        }
        if (!TextUtils.isEmpty(String.valueOf(startmeter))) {
            params.put("startmeter", startmeter);
        }
        if (!TextUtils.isEmpty(String.valueOf(endmeter))) {
            params.put("endmeter", endmeter);
        }
        if (!TextUtils.isEmpty(String.valueOf(distance))) {
            params.put("distance", distance);
        }
        if (!TextUtils.isEmpty(String.valueOf(distance2))) {
            params.put("distance2", distance2);
        }
        if (!TextUtils.isEmpty(String.valueOf(feewait))) {
            params.put("feewait", feewait);
        }
        if (!TextUtils.isEmpty(String.valueOf(origin))) {
            params.put("origin", origin);
        }
        if (!TextUtils.isEmpty(String.valueOf(origin2))) {
            params.put("origin2", origin2);
        }
        if (!TextUtils.isEmpty(String.valueOf(invoicetitle))) {
            params.put("invoicetitle", invoicetitle);
        }
        if (!TextUtils.isEmpty(String.valueOf(invoicecontent))) {
            params.put("invoicecontent", invoicecontent);
        }
        if (!TextUtils.isEmpty(String.valueOf(invoiceaddress))) {
            params.put("invoiceaddress", invoiceaddress);
        }
        if (!TextUtils.isEmpty(String.valueOf(invoicepostcode))) {
            params.put("invoicepostcode", invoicepostcode);
        }
        if (!TextUtils.isEmpty(String.valueOf(memo))) {
            params.put("memo", memo);
        }
        if (!TextUtils.isEmpty(String.valueOf(ready_lat))) {
            params.put("ready_lat", ready_lat);
        }
        if (!TextUtils.isEmpty(String.valueOf(ready_lng))) {
            params.put("ready_lng", ready_lng);
        }
        if (!TextUtils.isEmpty(String.valueOf(start_lat))) {
            params.put("start_lat", start_lat);
        }
        if (!TextUtils.isEmpty(String.valueOf(start_lng))) {
            params.put("start_lng", start_lng);
        }
        if (!TextUtils.isEmpty(String.valueOf(end_lat))) {
            params.put("end_lat", end_lat);
        }
        if (!TextUtils.isEmpty(String.valueOf(end_lng))) {
            params.put("end_lng", end_lng);
        }
        if (!TextUtils.isEmpty(String.valueOf(wait_detail))) {
            params.put("wait_detail", wait_detail);
        }
        return params;
    }

    public static HashMap<String, String> getDoEditOrderParams(String uid, int orderid, String ordertime, String readyTime1, String readyLoc, String from, String car_type, String trans_type,
            String name, String plateno, String timeplus, String starttime, String endtime, String startloc, String endloc, String startmeter, String endmeter, String distance, String distance2,
            String feewait, String origin, String origin2, String invoicetitle, String invoicecontent, String invoiceaddress, String invoicepostcode, String memo, String ready_lat, String ready_lng,
            String start_lat, String start_lng, String end_lat, String end_lng, String wait_detail, String gotoLng, String gotoLat, String gotoTime, String gotoDistance, String gotoPos,
            String gotoTimeplus, String readyLng, String readyLat, String readyTime) {
        // Covers the same fields as the shorter overload, plus the goto_ fields and separate
        // readyLng, readyLat and readyTime values.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("orderid", orderid + "");
        if (!TextUtils.isEmpty(String.valueOf(ordertime))) {
            params.put("ordertime", ordertime);
        }
        // The readytime key takes its value from the readyTime parameter at the end of the list,
        // and is written again below from that same value.
        if (!TextUtils.isEmpty(String.valueOf(readyTime))) {
            params.put("readytime", readyTime);
        }
        if (!TextUtils.isEmpty(String.valueOf(readyLoc))) {
            params.put("readypos", readyLoc);
        }
        if (!TextUtils.isEmpty(String.valueOf(from))) {
            params.put("from", from);
        }
        if (!TextUtils.isEmpty(String.valueOf(car_type))) {
            params.put("car_type", car_type);
        }
        if (!TextUtils.isEmpty(String.valueOf(trans_type))) {
            params.put("trans_type", trans_type);
        }
        if (!TextUtils.isEmpty(String.valueOf(name))) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(String.valueOf(plateno))) {
            params.put("plateno", plateno);
        }
        if (!TextUtils.isEmpty(String.valueOf(timeplus))) {
            params.put("timeplus", timeplus);
        }
        if (!TextUtils.isEmpty(String.valueOf(starttime))) {
            params.put("starttime", starttime);
        }
        if (!TextUtils.isEmpty(String.valueOf(endtime))) {
            params.put("endtime", endtime);
        }
        if (!TextUtils.isEmpty(String.valueOf(startloc))) {
            params.put("startloc", startloc);
        }
        if (!TextUtils.isEmpty(String.valueOf(endloc))) {
            params.put("endloc", endloc);
        }
        if (!TextUtils.isEmpty(String.valueOf(startmeter))) {
            params.put("startmeter", startmeter);
        }
        if (!TextUtils.isEmpty(String.valueOf(endmeter))) {
            params.put("endmeter", endmeter);
        }
        if (!TextUtils.isEmpty(String.valueOf(distance))) {
            params.put("distance", distance);
        }
        if (!TextUtils.isEmpty(String.valueOf(distance2))) {
            params.put("distance2", distance2);
        }
        if (!TextUtils.isEmpty(String.valueOf(feewait))) {
            params.put("feewait", feewait);
        }
        if (!TextUtils.isEmpty(String.valueOf(origin))) {
            params.put("origin", origin);
        }
        if (!TextUtils.isEmpty(String.valueOf(origin2))) {
            params.put("origin2", origin2);
        }
        if (!TextUtils.isEmpty(String.valueOf(invoicetitle))) {
            params.put("invoicetitle", invoicetitle);
        }
        if (!TextUtils.isEmpty(String.valueOf(invoicecontent))) {
            params.put("invoicecontent", invoicecontent);
        }
        if (!TextUtils.isEmpty(String.valueOf(invoiceaddress))) {
            params.put("invoiceaddress", invoiceaddress);
        }
        if (!TextUtils.isEmpty(String.valueOf(invoicepostcode))) {
            params.put("invoicepostcode", invoicepostcode);
        }
        if (!TextUtils.isEmpty(String.valueOf(memo))) {
            params.put("memo", memo);
        }
        if (!TextUtils.isEmpty(String.valueOf(ready_lat))) {
            params.put("ready_lat", ready_lat);
        }
        if (!TextUtils.isEmpty(String.valueOf(ready_lng))) {
            params.put("ready_lng", ready_lng);
        }
        if (!TextUtils.isEmpty(String.valueOf(start_lat))) {
            params.put("start_lat", start_lat);
        }
        if (!TextUtils.isEmpty(String.valueOf(start_lng))) {
            params.put("start_lng", start_lng);
        }
        if (!TextUtils.isEmpty(String.valueOf(end_lat))) {
            params.put("end_lat", end_lat);
        }
        if (!TextUtils.isEmpty(String.valueOf(end_lng))) {
            params.put("end_lng", end_lng);
        }
        if (!TextUtils.isEmpty(String.valueOf(wait_detail))) {
            params.put("wait_detail", wait_detail);
        }
        // The goto_ keys carry the leg driven to the pickup point. gotoPos goes under gotopos,
        // without an underscore.
        if (!TextUtils.isEmpty(String.valueOf(gotoLng))) {
            params.put("goto_lng", gotoLng);
        }
        if (!TextUtils.isEmpty(String.valueOf(gotoLat))) {
            params.put("goto_lat", gotoLat);
        }
        if (!TextUtils.isEmpty(String.valueOf(gotoTime))) {
            params.put("goto_time", gotoTime);
        }
        if (!TextUtils.isEmpty(String.valueOf(gotoDistance))) {
            params.put("goto_distance", gotoDistance);
        }
        if (!TextUtils.isEmpty(String.valueOf(gotoPos))) {
            params.put("gotopos", gotoPos);
        }
        if (!TextUtils.isEmpty(String.valueOf(gotoTimeplus))) {
            params.put("goto_timeplus", gotoTimeplus);
        }
        // ready_lng, ready_lat and readytime are written a second time. When readyLng or readyLat
        // has text, it replaces the ready_lng or ready_lat put earlier, since a HashMap keeps only
        // the last put per key. For example, ready_lat "31.1" followed by readyLat "31.2" leaves
        // "31.2".
        if (!TextUtils.isEmpty(String.valueOf(readyLng))) {
            params.put("ready_lng", readyLng);
        }
        if (!TextUtils.isEmpty(String.valueOf(readyLat))) {
            params.put("ready_lat", readyLat);
        }
        if (!TextUtils.isEmpty(String.valueOf(readyTime))) {
            params.put("readytime", readyTime);
        }
        return params;
    }

    public static HashMap<String, String> getDoEditOrderParams(String uid, int orderid, String gotoLng, String gotoLat, String gotoTime, String gotoDistance, String gotoPos, String gotoTimeplus,
            String readyLng, String readyLat, String readyTime) {
        // Sends only uid, orderid and the goto and ready fields; all other order fields are left
        // out of the map. The same null rule applies: null arguments are stored as null values and
        // only "" is skipped.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("orderid", orderid + "");
        if (!TextUtils.isEmpty(String.valueOf(gotoLng))) {
            params.put("goto_lng", gotoLng);
        }
        if (!TextUtils.isEmpty(String.valueOf(gotoLat))) {
            params.put("goto_lat", gotoLat);
        }
        if (!TextUtils.isEmpty(String.valueOf(gotoTime))) {
            params.put("goto_time", gotoTime);
        }
        if (!TextUtils.isEmpty(String.valueOf(gotoDistance))) {
            params.put("goto_distance", gotoDistance);
        }
        if (!TextUtils.isEmpty(String.valueOf(gotoPos))) {
            params.put("gotopos", gotoPos);
        }
        if (!TextUtils.isEmpty(String.valueOf(gotoTimeplus))) {
            params.put("goto_timeplus", gotoTimeplus);
        }
        if (!TextUtils.isEmpty(String.valueOf(readyLng))) {
            params.put("ready_lng", readyLng);
        }
        if (!TextUtils.isEmpty(String.valueOf(readyLat))) {
            params.put("ready_lat", readyLat);
        }
        if (!TextUtils.isEmpty(String.valueOf(readyTime))) {
            params.put("readytime", readyTime);
        }
        return params;
    }

    public static HashMap<String, String> getDoChatGroupParams(String uid) {
        // Only the uid is sent for the group lookup.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        return params;
    }

    /**
     * ids is passed through as one string; any list format inside it is set by the caller.
     */
    public static HashMap<String, String> getDoImUserParams(String uid, String ids) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("ids", ids);
        return params;
    }

    /**
     * Uses the keys lat and lng here, not latitude and longitude as in the nearby and status
     * builders, while the position text still goes under pos.
     */
    public static HashMap<String, String> getDoReadyGoParams(String uid, int orderid, double lat, double lng, String pos) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("orderid", orderid + "");
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        params.put("pos", pos);
        return params;
    }

    /**
     * mToken goes under uid. orderId is already text, so + "" changes nothing for a non-null
     * value, but a null orderId or coupon becomes the text "null" instead of a null value.
     */
    public static HashMap<String, String> getDoOrderCouponParams(String mToken, String orderId, String coupon) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", mToken);
        params.put("orderid", orderId + "");
        params.put("coupon_code", coupon + "");
        return params;
    }

    /**
     * Only the token, under uid; getDoDJGetTextParams also sends a textid.
     */
    public static HashMap<String, String> getDoGetTextParams(String mToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", mToken);
        return params;
    }

    /**
     * The token goes under uid and the order id as text, so 9 gives "9".
     */
    public static HashMap<String, String> getDoPricesParams(String mToken, int orderid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", mToken);
        params.put("orderid", orderid + "");
        return params;
    }
}

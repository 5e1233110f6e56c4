/*
 * Holds the driver app's shared state in one mutable object and moves parts of it to and from
 * SharedPreferences files: "df_s_daijia" (money, promotions, call records, login flag), "dfs_info"
 * (partner account, driver status, two driver flags) and "df_cinfo" (online time and push ids).
 * initialize must run first: it creates appInfo, loads the partner, reloads every saved value,
 * then builds the AppInfoStore and the thread pool. Most setters change memory only, and values
 * reach disk through the matching save methods, with release saving money, online info and appInfo
 * at shutdown. The class also stops alerts (vibration, torch, speech, media players), recording
 * and location, and sends two chat lookups whose replies are merged into mImAppData.
 */
package com.gallano.djdriver.app;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.LatLng;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gartetia.taxi.core.djentity.CEDJPartnerConfig;
import com.gartetia.taxi.core.djentity.DjPriceConfig;
import com.gallano.djdriver.g.BitmapCache;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.AppInfo;
import com.gallano.djdriver.entity.DriverGeo;
import com.gallano.djdriver.entity.DrivingLocDataC;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.OrderVoicePlayer;
import com.gallano.djdriver.map.MapState;
import com.gallano.djdriver.msg.MsgAppData;
import com.gallano.djdriver.order.AppInfoStore;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.util.TorchController;
import com.baidu.tts.sample.BaiDuPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 代驾程序数据,程序所有需要共享的数据放在这里,使用SharedPreferences
 */
public class DriverAppData {
    private final String logTag="AppData";
    public AMapLocationClient  locationClient;//定位client;
    public AMapLocationClientOption locationOption;//定位参数
    public long lastUpdateTime;
    public boolean isUpdating;
    public boolean isReconnecting;
    public int badgeCount;

    public int pendingCode=-1;
    public ArrayList<CEDJPartnerConfig.KeyValue> configItems;
    public boolean isMuted;
    public boolean isFirstRun = true;

    /**
     * Static, so every instance shares this player; stopSystemPlayer releases it and sets it back
     * to null, so later playback needs a new player.
     */
    public static MediaPlayer systemPlayer;
    /**
     * Stays null until initialize; while it is null, loadAppInfo finds nothing and saveAppInfo
     * writes nothing.
     */
    private AppInfoStore infoStore;
    /**
     * Set by initialize, and replaced there by the stored copy when one exists; getDriverGeo,
     * getOrderInfo, setters and getBroadcastFileName dereference it, so they need initialize to
     * have run.
     */
    public AppInfo appInfo ;
    public long serverOnlineTime;
    /**
     * Online seconds for the current day, added up by updateOnlineTime and kept in "df_cinfo".
     */
    public long onlineTime;
    public CEDJPartnerConfig partnerConfig;
    public MediaRecorder recorder;
    public boolean isRecording;
    public String phoneNumber;
    public  String cityName;
    public  int radius;
    /**
     * Mirrors the "df_key_loginstatus" preference; only loadLoginStatus and setLoggedIn change it,
     * and the setter also writes it.
     */
    private boolean isLoggedIn;
    public boolean isAutoLogin;
    public CEDJPartner partner;//注册信息；
    public String pushChannelId;
    public String pushUserId;
    protected boolean isInitialized = false;
    public Vibrator vibrator;
    /**
     * Scales the thread pool made in initialize: pool size is processor count times this value.
     */
    private final int threadMultiplier = 8;
    /**
     * The stored AppInfo is keyed by the partner id as a decimal string, so partner must already
     * be loaded; a missing store or missing record keeps the current appInfo.
     */
    private void loadAppInfo(Context context) {
        AppInfo info=null;
        if(infoStore !=null)
        info=infoStore.getAppInfo(""+partner.mID);
        if (null != info)
            appInfo = info;


    }

    /**
     * Writes appInfo under the same partner-id key that loadAppInfo reads; any exception from the
     * store is printed and swallowed, so callers never see a failed save.
     */
    private void saveAppInfo(Context context) {
        try {
            if(infoStore!=null&&appInfo!=null)
            infoStore.save(""+partner.mID,appInfo);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores only the two promotion fields of partnerConfig, so partnerConfig must be non-null
     * here; other config fields are not kept across restarts.
     */
    private void savePromotionConfig(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("df_s_daijia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("df_key_new_promotions", partnerConfig.mNewPromotions);
        editor.putString("df_key_promotion_version",
                partnerConfig.mPromotionVersion);
        // commit writes synchronously on the calling thread; its boolean result is ignored, as in
        // every save in this class.
        editor.commit();
    }

    /**
     * A null config is ignored, so the previous config and stored promotion values stay.
     */
    public void setPartnerConfig(Context context, CEDJPartnerConfig config) {
        if (null != config) {
            partnerConfig = config;
            savePromotionConfig(context);
        }
    }

    public CEDJPartnerConfig getPartnerConfig() {
        return partnerConfig;
    }

    /**
     * Defaults to 0 when nothing was saved; saveMoney writes the matching key.
     */
    private void loadMoney(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("df_s_daijia", Context.MODE_PRIVATE);
        money=sharedPreferences.getFloat("df_key_money",0);
    }
    /**
     * Creates an empty config when none is set yet, then overwrites only the two promotion fields,
     * with 0 and "" as defaults.
     */
    private void loadPromotionConfig(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("df_s_daijia", Context.MODE_PRIVATE);
        if(null==partnerConfig) {
            partnerConfig = new CEDJPartnerConfig();
        }
        partnerConfig.mNewPromotions= sharedPreferences.getLong(
                "df_key_new_promotions", 0);
        partnerConfig.mPromotionVersion=sharedPreferences.getString(
                "df_key_promotion_version", "");
    }
    /**
     * The double is cast to float before storing, so the reloaded value has float precision only.
     */
    private void saveMoney(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("df_s_daijia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("df_key_money",(float)money);
        editor.commit();
    }

    /**
     * Comma-separated "number:duration" pairs, held in memory and under "df_key_call"; null until
     * loadCallRecords runs.
     */
    private String callRecords;

    /**
     * 载入通话记录；
     */
    public void loadCallRecords(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("df_s_daijia", Context.MODE_PRIVATE);
        callRecords = sharedPreferences.getString("df_key_call", "");

    }

    /**
     * 清除通话记录；
     */
    public void clearCallRecords(Context context) {
        // Empties both the in-memory string and the stored copy.
        callRecords = "";
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("df_s_daijia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("df_key_call", callRecords);
        editor.commit();
    }

    /**
     * 追加通话记录；
     */
    public void appendCallRecord(Context context, String phoneNum,
                                 long duration) {
        // A null or empty number is dropped and nothing is written.
        if (null == phoneNum || 0 >= phoneNum.length())
            return;
        // Example: with "" the call ("A", 30) gives "A:30"; a next call ("B", 5) gives "A:30,B:5".
        // A null string is treated like an empty one.
        if (null != callRecords && callRecords.length() > 0)
            callRecords += "," + phoneNum + ":" + duration;
        else
            callRecords = phoneNum + ":" + duration;
        // The whole string is rewritten on each append, so the stored value always matches memory.
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("df_s_daijia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("df_key_call", callRecords);
        editor.commit();
    }

    public void loadLoginStatus(Context context){
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("df_s_daijia", Context.MODE_PRIVATE);
        // False when nothing was stored.
        isLoggedIn=sharedPreferences.getBoolean("df_key_loginstatus", false);
    }
    public void setLoggedIn(Context context,boolean loginStatus){
        isLoggedIn=loginStatus;
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("df_s_daijia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("df_key_loginstatus", isLoggedIn);
        editor.commit();
    }

    public boolean isLoggedIn(){
        return isLoggedIn;
    }

    /**
     * 获取通话记录；
     */
    public String getCallRecords(){
        return callRecords;
    }

    /**
     * Returns "" after initialize unless a stored AppInfo carries another name.
     */
    public String getBroadcastFileName() {
        return appInfo.mBroadcastFileName;
    }

    /**
     * Null until loadPartnerInfo or loadDriverStatus runs; both read "df_p_status" in "dfs_info",
     * and savePartnerInfo writes the same key.
     */
    private String driverStatus=null;
    public void loadDriverStatus(Context context){
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("dfs_info", Context.MODE_PRIVATE);
        // "OFFLINE" is the default when no status was stored.
        driverStatus=sharedPreferences.getString("df_p_status","OFFLINE");
        Log.d(logTag,"get driver info:"+driverStatus);
    }
    public void saveDriverStatus(Context context){
        Log.d(logTag,"save driver info:"+driverStatus);

        // A null status is not written, so the stored status keeps its previous value.
        if(null!=driverStatus) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("dfs_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("df_p_status", driverStatus);
            editor.commit();
        }
    }
    /**
     * 重新启动定位
     */
    public void restartLocation() {
        // Does nothing until a location client has been assigned; a running client is stopped
        // before it is started again.
        if (null != locationClient) {
            if (locationClient.isStarted()) {
                locationClient.stopLocation();
            }
            locationClient.startLocation();
        }
    }

    /**
     * 载入在线信息
     */
    public void loadOnlineInfo(Context context){
        // Every value has a default (0 or ""), so a first run leaves online time at zero and the
        // push ids empty.
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("df_cinfo", Context.MODE_PRIVATE);

        serverOnlineTime=sharedPreferences.getLong("df_cinfo_svr_onlinetime",0);
        onlineTime=sharedPreferences.getLong("df_cinfo_onlinetime",0);
        // onlineTimestamp is the wall-clock millisecond time of the last updateOnlineTime and is
        // the base for the next interval.
        onlineTimestamp=sharedPreferences.getLong("df_cinfo_timestamp",0);
        alarmIndex=sharedPreferences.getLong("df_cinfo_alarmindex",0);
        pushChannelId=sharedPreferences.getString("df_cinfo_bdy_channelid","");
        pushUserId=sharedPreferences.getString("df_cinfo_bdy_userid","");
        jpushRegId=sharedPreferences.getString("df_key_p_jpy_regid","");
        miPushRegId=sharedPreferences.getString("df_key_p_miy_regid","");
        deviceRegId=sharedPreferences.getString("df_key_p_devid_regid","");
    }
    /**
     * 保存在线信息
     */
    public void saveOnlineInfo(Context context){
        // Writes the same "df_cinfo" file that loadOnlineInfo reads; updateOnlineTime calls it
        // after every update.
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("df_cinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putLong("df_cinfo_svr_onlinetime",serverOnlineTime);
        editor.putLong("df_cinfo_onlinetime",onlineTime);
        editor.putLong("df_cinfo_timestamp",onlineTimestamp);
        editor.putLong("df_cinfo_alarmindex",alarmIndex);
        editor.putString("df_cinfo_bdy_channelid",pushChannelId);
        editor.putString("df_cinfo_bdy_userid",pushUserId);
        editor.putString("df_key_p_jpy_regid",jpushRegId);
        editor.putString("df_key_p_devid_regid",deviceRegId);
        editor.commit();
    }

    public DriverAppData() {
        // Always logs false, since isInitialized is only set to true in initialize.
        Log.d(logTag,"bInit:"+isInitialized);
    }

    /**
     * Order matters: the partner must load before loadAppInfo because the store key is the partner
     * id, and infoStore must exist before loadAppInfo or nothing is loaded.
     */
    public void initialize(Context context){
        if(driverStatus==null||partner==null)
            isInitialized=false;
        Log.d(logTag, "appdata init");

        // After this line the flag is true whatever the check above set.
        isInitialized=true;

        // A default AppInfo with an empty order and an empty broadcast file name, used when no
        // stored copy is found.
        appInfo = new AppInfo();
        appInfo.mOrderInfo = new OrderInfo();
        appInfo.mBroadcastFileName = "";
        partner=new CEDJPartner();
        loadPartnerInfo(context);
        loadDriverStatus(context);
        loadOnlineInfo(context);
        loadCallRecords(context);
        loadMoney(context);
        loadPromotionConfig(context);
        loadLoginStatus(context);
        // Built only now, so the earlier load calls cannot touch the store.
        infoStore = new AppInfoStore(context);
        loadAppInfo(context);
        // For example, 4 processors give a fixed pool of 32 threads; calling initialize again
        // makes a new pool and leaves the old one running.
        executor = Executors.newFixedThreadPool(
                Runtime.getRuntime().availableProcessors() * threadMultiplier);
    }

    /**
     * Lazily creates a DriverGeo when appInfo has none, so the caller always gets a non-null
     * object; the new object is not saved until setDriverGeo.
     */
    public DriverGeo getDriverGeo() {
        if (null == appInfo.mDriverGeo)
            appInfo.mDriverGeo = new DriverGeo();
        return appInfo.mDriverGeo;
    }

    /**
     * Replaces the geo and saves the whole appInfo through the store at once.
     */
    public void setDriverGeo(Context context, DriverGeo driverGeo) {
        appInfo.mDriverGeo = driverGeo;
        saveAppInfo(context);
    }

    /**
     * Same lazy creation as getDriverGeo, for the order.
     */
    public OrderInfo getOrderInfo() {
        if (appInfo.mOrderInfo == null)
            appInfo.mOrderInfo = new OrderInfo();
        return appInfo.mOrderInfo;
    }

    /**
     * Replaces the order and saves the whole appInfo at once.
     */
    public void setOrderInfo(Context context, OrderInfo orderInfo) {
        appInfo.mOrderInfo = orderInfo;
        saveAppInfo(context);
    }

    /**
     * Position, time and speed from location updates; the setters below only store them in memory.
     */
    private double lastLatitude;
    public double lastLongitude;
    private long lastLocationTime;
    public long alarmIndex;
    private double speed;

    public long getLastLocationTime(){
        return lastLocationTime;
    }
    public void setLastLatitude(Context context, double lastLatitude) {
        this.lastLatitude = lastLatitude;
    }

    public void setSpeed(Context context,double speed){
        this.speed=speed;
    }
    public void setLastLongitude(Context context,double lastLongitude) {
        this.lastLongitude = lastLongitude;
    }
    private double money;
    /**
     * Memory only; the value reaches "df_key_money" when saveMoney runs from release.
     */
    public void setMoney(Context context,double money){
        this.money=money;
    }

    public double getMoney(){
        return money;
    }
    public void setLastLocationTime(Context context, long lastLocationTime) {
        this.lastLocationTime = lastLocationTime;
    }

    /**
     * Logs the caller's tag with the new status, then persists it at once through
     * saveDriverStatus.
     */
    public void setDriverStatus(Context context,String tag,String driverStatus) {
        Log.e("AppData","tag:"+tag+",changeDriverStatus:"+driverStatus);

        this.driverStatus = driverStatus;
        saveDriverStatus(context);
    }

    public String getDriverStatus(){
        Log.d(logTag,"getDriverStatus:"+driverStatus);
        // An empty or null status reads as "OFFLINE".
        if(TextUtils.isEmpty(driverStatus))
            return "OFFLINE";
        else
            return driverStatus;
    }

    /**
     * 保存司机信息；
     * @param context
     */
    public void savePartnerInfo(Context context,boolean bSavePswd){
        SharedPreferences sharedPreferences=context.getSharedPreferences("dfs_info",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(partner==null)
            partner=new CEDJPartner();
        editor.putBoolean("df_auto",isAutoLogin);
        editor.putString("df_p_worktype",partner.work_type);
        editor.putString("df_p_mobile", partner.mMobile);
        if(bSavePswd)
            editor.putString("df_p_password", partner.mPassword);
        else
            partner.mPassword=sharedPreferences.getString("df_p_password", "");
        editor.putString("df_p_token", partner.mToken);
        editor.putString("df_p_avatar",partner.mAvatar);
        editor.putString("df_p_name",partner.mName);
        editor.putLong("df_p_id", partner.mID);
        editor.putString("faceid",partner.face_id);
        // Writes driverStatus under the key loadDriverStatus reads; with SharedPreferences a null
        // value removes the key, so the next load yields "OFFLINE".
        editor.putString("df_p_status",driverStatus);
        editor.putString("df_invitecode",partner.mInviteCode);
        editor.commit();
    }
    /**
     * 载入司机信息；
     */

    public void loadPartnerInfo(Context context) {
        SharedPreferences sharedPreferences=context.getSharedPreferences("dfs_info",Context.MODE_PRIVATE);
        partner=new CEDJPartner();
        isAutoLogin=sharedPreferences.getBoolean("df_auto", false);
        partner.work_type=sharedPreferences.getString("df_p_worktype", "");
        partner.mMobile=sharedPreferences.getString("df_p_mobile", "");
        partner.mPassword=sharedPreferences.getString("df_p_password", "");
        partner.mToken=sharedPreferences.getString("df_p_token","");
        partner.mAvatar=sharedPreferences.getString("df_p_avatar","");
        partner.mName=sharedPreferences.getString("df_p_name","");
        partner.mID=sharedPreferences.getLong("df_p_id", 0);
        partner.face_id=sharedPreferences.getString("faceid", "");
        partner.mInviteCode=sharedPreferences.getString("df_invitecode","");
        // The two driver flags come from the same file that setjsDriver and setRequriedCompanion
        // write.
        mIsJsDriver=sharedPreferences.getInt("df_p_isjs", 0);
        mIsBack=sharedPreferences.getInt("df_p_isback", 0);
        driverStatus=sharedPreferences.getString("df_p_status", "OFFLINE");
    }

    public boolean isOnline;
    public List<OrderInfo> scheduledOrders = new ArrayList<>();
    public boolean isRouteShown;
    public boolean isNavigating;
    public boolean isAvailable;
    public int timeoutSeconds = 30;
    public double distance;
    public String sessionId;
    public boolean isBlacklisted;
    public long lastAlarmTime;
    public LatLng currentLatLng;
    public OrderInfo currentOrderInfo = new OrderInfo();
    public boolean isOnTrip;
    public String remark;
    public boolean isDebug;
    public String callName;
    public ArrayList<LocationPoint> orderList = new ArrayList<>();
    public Vibrator vibratorService;
    public boolean isFinished;
    public double bearing;
    public int recordDuration;
    public String mobileNo;
    public boolean isSoundOn;
    public boolean isVibrating;
    public String orderNo;
    public String customerPhone;
    public boolean isAutoOpen;
    public boolean isWaiting;
    public ArrayList<DjPriceConfig.LatLngPoint> couponList;
    public int statusCode;
    public double startLongitude;
    public LocationPoint nextOrder;
    public boolean isOverdue;
    public int retryLimit = 5;
    public CEDJBase.OrderType orderType;
    public int pageIndex;
    public int orderCount;
    public boolean isPushEnabled;
    public long startTime;
    public String startAddress;
    public long elapsedTime;
    public boolean isSignedIn;
    public boolean hasOrder;
    public double accuracy;
    public boolean isDefault;
    public long lastPingTime;
    public String bannerText;
    public String checkResult = "\u68c0\u6d4b\u6b63\u5e38";
    public String titleText;
    public List<DriverGeo> geoHistory;
    public int sortMode;
    public boolean isCanceled;
    public boolean isTtsReady;
    public int level;
    public int retryCount;
    public long lastOfflineTime;
    public String endAddress;
    public boolean isAllowed;
    public boolean isPaymentDone;
    public boolean isBlocked;
    public String address;
    public int retryTimes;
    public boolean isWarned;
    public boolean isAutoRefresh;
    public String inputHint = "\u76f4\u63a5\u8f93\u5165\u5ba2\u6237\u624b\u673a\u53f7\u62a5\u5355";
    public String supportPhone = "010-12345678";
    public boolean isBoundDevice;
    public boolean isCalling;
    public HashMap<String, Boolean> permissionMap = new HashMap<>();
    public int waitSeconds = 60;
    public boolean isBroadcasting;
    public boolean isCheckPassed = true;
    public boolean isFaceVerified;
    public boolean isSilent;
    public String note;
    public double startLatitude;
    public boolean isReceiptSent;
    public String orderRemark;
    public boolean isEnabledLocation = true;
    public boolean isRegistered;
    public boolean isUpgrading;
    public boolean isShowAll;
    public boolean isDispatching;
    public double heading;
    public double discountFee;
    public String checkInfo;
    public boolean isReady;
    public Notification notification;
    public boolean isGpsOpen;
    public boolean isMapReady;
    /**
     * Built once from the time this object is created, not refreshed later.
     */
    public String checkTime = "\u68c0\u6d4b\u4e8e " + TimeUtil.formatShortTime(System.currentTimeMillis());
    public String pushTitle;
    public String lastStatus = "";
    public boolean isTripStarted;
    public double totalFee;
    public boolean isPrivacyAccepted;
    public boolean isEnabled;
    public boolean isAgentOnly;
    public HashSet<String> seenIds = new HashSet<>();
    public String paymentMethod = "";
    public String departmentName = "\u53f8\u673a\u7ba1\u7406\u90e8";
    public boolean isIdentityVerified;
    public String logContent = "";
    public int volume;
    public LatLng lastLatLng;
    public BitmapCache stateTracker = new BitmapCache();
    public boolean isPlaying;
    public long loginTime;
    public int pendingCount = 0;
    public ArrayList<LocationPoint> queuedOrders = new ArrayList<>();
    public int receiveCount = 1;
    /**
     * Null until initialize builds the fixed pool.
     */
    public ExecutorService executor;
    public boolean isAllUpdated;
    public long lastRecordTime;
    public boolean isNavigatingBack;
    public long lastSyncTime;
    public String couponTip = "\u6700\u9ad8\u53ef\u51cf100\u5143,\u5148\u9886\u5238\u540e\u4e0b\u5355\uff01";
    public LocationPoint currentOrder;
    public String verifyCode = "";
    public double rating;
    public int sendCount;
    public int maxRecords = 100;
    public int offset;
    public boolean autoDispatch;
    public ArrayList<OrderInfo> historyOrders = new ArrayList<>();
    public ArrayList<OrderInfo> pendingOrders = new ArrayList<>();
    public ArrayList<OrderInfo> finishedOrders = new ArrayList<>();
    public String cancelReason = "";
    public ArrayList<String> tagList;
    public ArrayList<String> noticeList = new ArrayList<>();
    public ArrayList<String> keywordList = new ArrayList<>();
    public String pendingText;
    public String pushContent = "";
    public boolean isOpened;
    public int errorCode;
    public StringBuilder logBuilder = new StringBuilder();
    public boolean isCouponApplied;
    public long onlineTimestamp;
    public String jpushRegId = "";
    public String miPushRegId = "";
    public String deviceRegId = "";
    public String checkPhone = "";
    public String lastCity = "";
    public boolean isRefreshed;
    public String couponPrompt = "";
    public boolean isArrived;
    public boolean isAlarmOn;
    public LocationPoint lastOrder;
    public boolean isFenceEntered;
    public boolean isCouponUsed;
    public boolean isfirstLaunch;
    public String lastAddress = "";
    public String customerName = "";
    public String checkBalance = "";
    public boolean tvLaunch;
    public String verificationCode = "";
    public String serviceHotline = "010-12345678";
    public boolean isSoundEnabled = true;
    public boolean isChecking;
    public int totalCount;
    public long lastPushTime;
    public float fontScale;
    public String shareUrl = "https://articles.example/s/coupon-guide";
    public boolean isLocating;
    public String bankCardNo = "";
    public boolean isNetworkOk = true;
    public boolean isSyncing;
    public boolean isRebooked;
    public boolean isAgreed;
    public boolean isUserChecked = true;
    public boolean isOnReserveMode;
    public String complaintText = "";
    public boolean isConnected = true;
    public int pendingTotal;

    // 旧版AppData中的成员(G1名称)
    public MsgAppData mImAppData = new MsgAppData();
    /**
     * Built while this object is being constructed and given a reference to it, before initialize
     * has run.
     */
    public DriverService driverService = new DriverService(this);
    public HashMap<String, Boolean> mIsImLoginedMap = new HashMap<>();
    public boolean isFromOrderReceived = false;
    public boolean needToImgChooseFolder = true;
    public String uploadImgOrderIdStr = "";
    public double userLat;
    public double userLng;
    public boolean isShowUserLoc = false;
    public boolean isShowUserLocFromSelfReport = false;
    public ArrayList<DrivingLocDataC> drivingTrack = new ArrayList<>();
    public double mLevel;
    /**
     * 0 by default; loadPartnerInfo and setjsDriver set it.
     */
    public int mIsJsDriver = 0;
    public int mIsBack = 0;
    /**
     * Income, score and total income are held in memory only; the change methods below do not
     * write them.
     */
    private double income = 0.0;
    private long score = 0;
    private double totalIncome = 0.0;

    public double getDriverIncome() {
        return income;
    }

    public void changeDriverIncome(Context context, double income) {
        this.income = income;
    }

    public long getDriverScore() {
        return score;
    }

    public void changeDriverScore(Context context, long score) {
        this.score = score;
    }

    public double getDriverTotalIncome() {
        return totalIncome;
    }

    public void changeDriverTotalIncome(Context context, double totalIncome) {
        this.totalIncome = totalIncome;
    }

    public void changeDriverLevel(Context context, double level) {
        mLevel = level;
    }

    /**
     * 是否接驾司机；保存到dfs_info
     */
    public void setjsDriver(Context context, int isJsDriver) {
        mIsJsDriver = isJsDriver;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("dfs_info", Context.MODE_PRIVATE).edit();
        editor.putInt("df_p_isjs", mIsJsDriver);
        editor.commit();
    }

    /**
     * 是否代驾(随车)司机；保存到dfs_info
     */
    public void setRequriedCompanion(Context context, int isBack) {
        mIsBack = isBack;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("dfs_info", Context.MODE_PRIVATE).edit();
        editor.putInt("df_p_isback", mIsBack);
        editor.commit();
    }

    // 服务器配置(partner config)的副本
    public int flashMilliSecond;
    public String baiduMapAk;
    public String xname;
    public int helpTimeoutMins;
    public int tgSmKdScore;
    public String zjDdTip;
    public boolean hideDaijiao;
    public boolean hideNearbyList;
    public boolean isHidden;
    public boolean showUpload;
    public String hongbaoTitle;
    public String bmdUrl;
    public String djf;
    public boolean showErrorLog;
    public int ziPaiTimeOut;
    public String payhdMsg;
    public String payhdUrl;
    public String helpOrderNote;
    public int minChargeMoney;
    public String chargeMsg;
    public int denyAssignScore;
    public double tixianMoney;
    public boolean hideZjHelp;
    public boolean zdyFanli;
    public boolean zdyOneOrigin;
    public boolean hideHongbao;
    public int assignCountdown;
    public boolean dbAccuracy;
    public boolean dbEnd;
    public int youtuiNum;
    public String tgSmkdTip;
    public String sjyqReward;
    public String noShowOrder;
    public String daijiaoUrl;
    public ArrayList<String> cancelReasons;
    public ArrayList<String> parkingCancelReasons;
    public String contactName;
    public String contactTime;
    public String contactPhone;
    public int nodbc;
    public String djCardUrl;
    public String bikan;
    public int assignPenaltyPoints;
    public boolean hideAddOrder;
    public String notice;
    public int protectMinutes;
    public int firstOrderPoints;
    public String hongbaoTipHtml;
    public String driverName;
    public String qrContent;
    public String linkUrl;
    public int minRechargeAmount;
    public String promotionText;
    public String promotionUrl;
    public boolean unionPayStarted;
    public String defaultShareTitle;
    public String shareTitle;
    public boolean hideInviteEntries;
    public String joinRewardText;
    public String partnerRewardText;
    public int newCustomerScore;
    public String tkdHintText;
    public String offlineHelpUrl;

    // 页面之间传递的状态
    public String webUrl;
    public String webTitle;
    public boolean webFlag;
    public int webMode;
    public boolean webShareEnabled;
    public boolean webShowTitle;
    public boolean closeOnResume;
    public boolean shareSucceeded;
    public boolean needSignProtocol;
    public boolean protocolSigned;
    public boolean isVisible;
    public long lastHeartbeat;
    public String lastError;
    public boolean isPaused;
    public boolean isSmsSent;
    public boolean isGuideShown;
    public boolean isAuthorized;
    public boolean isCaptureOn;
    public boolean isDriving;
    public long currentOrderTime;
    public long timeoutSec;
    public boolean loggedOut;
    public boolean loginForbidden;
    public boolean loginPending;
    public boolean certifyPending;
    public boolean switchCityPending;
    public boolean backFromOrder;
    public boolean backFromReport;
    public boolean closeReportOrder;
    public boolean refreshOrders;
    public boolean refreshStatus;
    public boolean needRefreshOrders;
    public boolean needRefreshHistory;
    public boolean orderReportDone;
    public String reportedOrderId;
    public boolean orderTabRefreshPending;
    public boolean mustReadAnnouncement;
    public boolean scanOrderFlag;
    public String dispatchOrderId = "";
    public ArrayList<String> blockedPhones = new ArrayList<>();
    public ArrayList<String> phoneHistory = new ArrayList<>();
    public boolean allowCamera;
    public boolean isAutoAccept;
    public String uploadImageType;
    public boolean reportPending;
    public boolean needRefresh;
    public boolean tabsHidden;
    public boolean needPendingRefresh;
    public boolean needResumeRefresh;
    public boolean needSyncOrders;
    public String pendingOrderId;
    public String noticeMsg;
    public HashSet<String> noticeMsgs = new HashSet<>();
    public ArrayList<OrderInfo> orderHistory = new ArrayList<>();

    // 自检结果
    public boolean accountOverdraft;
    public boolean lowBattery;
    public boolean positionNotSynced;
    public String privsError = "";
    public boolean statusPageOpened;
    public boolean timeError;

    // 地图/导航
    public double mapLatitude;
    public double mapLongitude;
    public long mapMoveTime;
    public boolean mapMoving;
    public boolean centered;
    public double baseDistance;
    public MapState mapState = new MapState();
    public boolean orderRoute;
    public double orderLat;
    public double orderLng;
    public String orderAddress;
    public String naviAddress;
    public double pickupLat;
    public double pickupLng;
    public boolean pickupMode;
    public double latitude;
    public double longitude;
    public int driveStrategy = -1;
    public boolean multipleRouteNavi;
    public int naviPageState;
    public boolean lackPathBugFlag;
    public List<DjPriceConfig.LatLngPoint> outCityRules;
    public double outDistanceRate;
    public boolean outDistanceNoticed;
    public double outRegionRate;

    // 报单费用页(SelfReportCostAct)
    public Timer e0;


    /**
     * Cancels only the vibrator field; the looping vibration started by vibrate uses
     * vibratorService and is stopped by stopAllAlerts.
     */
    public void cancelVibrator()
    {
        try{
            if(vibrator != null)
            {
                vibrator.cancel();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 循环振动；传入handler且参数大于0时，15秒后自动停止
     */
    public void vibrate(Context context, Handler handler, int timeout) {
        // With the platform Vibrator API: wait 600 ms, then vibrate for 1200 ms.
        long[] pattern = {600, 1200};
        if (vibratorService == null) {
            // The system vibrator is fetched once and reused by later calls.
            vibratorService = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Repeat index 0 loops the pattern from its start until cancel is called.
        vibratorService.vibrate(pattern, 0);
        // timeout only decides whether a stop is scheduled: any value above 0 posts a cancel after
        // a fixed 15000 ms, and 0, a negative value or a null handler leaves the vibration
        // running.
        if (handler != null && timeout > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (vibratorService != null) {
                        try {
                            vibratorService.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 15000);
        }
    }

    /**
     * Stops every alert source through the app's session player; the whole body is in one try, so
     * an exception in an early step skips the remaining steps and is only printed.
     */
    public void resetAll(MainApp app,Context appContext){
        try{
            if(app.driverSession == null)
            {
                // The session player is created if missing so that its stop call below has an
                // object.
                app.driverSession = new OrderVoicePlayer(appContext);
            }
            stopAlertPlayer();
            stopSystemPlayer();

            cancelVibrator();
            // On Lollipop and later the torch is turned off here and again after the other steps.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                TorchController.turnOff();
            stopAllAlerts();
            app.driverSession.stop();
            TorchController.turnOff();

        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Seconds; an interval longer than this counts as 60 seconds in updateOnlineTime. Being static
     * and public, a change affects every instance.
     */
    public static long MAX_ONLINE_GAP=300;//5分钟

    /**
     * Adds the seconds since the last call to today's online time while the driver is not offline,
     * then moves the timestamp to now and saves. driverStatus must be non-null here.
     */
    public void updateOnlineTime(Context context){
        long curTime=System.currentTimeMillis();
        long curOnlineTime=0;
        if(!driverStatus.equals("OFFLINE"))
        {
            // A clock that moved backwards gives 0 seconds instead of a negative interval.
            if( curTime>=onlineTimestamp)
                curOnlineTime=(curTime-onlineTimestamp)/1000;
            // Example: 120000 ms since the last call adds 120 s; 400000 ms gives 400 s, which is
            // over 300, so only 60 s are added.
            if(curOnlineTime > MAX_ONLINE_GAP)
                curOnlineTime = 60;
        }
        // A new day restarts the total from this interval, so an offline driver's total falls to 0
        // on the first call of a new day.
        if(ApiParams.isSameDay(curTime,onlineTimestamp))
            onlineTime+=curOnlineTime;
        else
            onlineTime=curOnlineTime;
        // The timestamp moves forward even while offline, so offline time is never counted later.
        onlineTimestamp=curTime;
        saveOnlineInfo(context);

    }

    /**
     * Stops speech playback, the torch and both vibrator fields; a failing cancel is printed and
     * does not stop the method.
     */
    public void stopAllAlerts(){
        BaiDuPlayer.getIntance().stop();
        cancelVibrator();
        TorchController.turnOff();
        if(vibratorService != null)
            try{
                vibratorService.cancel();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

    }

    /**
     * 停止提醒并保存数据，释放定位
     */
    public void release(Context context){
        cancelVibrator();
        TorchController.turnOff();
        stopAllAlerts();
        stopAlertPlayer();
        stopSystemPlayer();
        saveMoney(context);
        saveOnlineInfo(context);
        saveAppInfo(context);
        locationClient.stopLocation();
        locationClient.onDestroy();
    }

    /**
     * Static and shared like systemPlayer; stopAlertPlayer releases it and sets it to null.
     */
    public static MediaPlayer alertPlayer;
    public void stopAlertPlayer(){
        try{
            // A player that exists but is not playing is left unreleased. Exceptions here are
            // ignored without logging.
            if (alertPlayer != null
                    && alertPlayer.isPlaying()) {
                alertPlayer.stop();
                alertPlayer.reset();
                alertPlayer.release();
                alertPlayer = null;
            }
        }catch (Exception e){

        }

    }
    public void stopSystemPlayer() {
        Log.d("log.dappdata","mSystemPlayer.stop");
        try{
            // Same rule as stopAlertPlayer: only a playing player is stopped, reset, released and
            // cleared, and errors are ignored.
            if (systemPlayer != null
                    && systemPlayer.isPlaying()) {
                systemPlayer.stop();
                systemPlayer.reset();
                systemPlayer.release();
                systemPlayer = null;
            }
        }
        catch(Exception e){

        }

    }

    /**
     * Does nothing without a recorder; after success or failure the recorder is null and
     * isRecording is false.
     */
    public void stopRecording(){
        if(recorder!=null) {

            try {
                // Listeners and preview are cleared first so no callback reaches the recorder
                // while it is being torn down.
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                recorder.setPreviewDisplay(null);
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
                isRecording=false;
            } catch (Exception e) {
                if(recorder!=null)
                    recorder.release();
                recorder=null;
                isRecording=false;
            }
        }

    }

    /**
     * Asks the server (im_user) for one chat user and keeps the reply in mImAppData.imUserInfoMap.
     * The request runs on the calling thread.
     */
    public void loadImUser(String userId) {
        // The listener merges the reply map into imUserInfoMap: entries with the same key are
        // replaced and others stay.
        com.gartetia.taxi.core.CoreLayer.getInstance().doImUser(new com.gartetia.taxi.core.CoreMsgListener() {
            @SuppressWarnings("unchecked")
            public void onCoreMsg(com.gartetia.taxi.core.CoreMsg msg) {
                // Only event code 200 is used; any other code leaves the map unchanged.
                if (msg.mEventCode == 200) {
                    mImAppData.imUserInfoMap.putAll((HashMap<String, com.gartetia.taxi.core.entity.CEImUser>) msg.mEventObject);
                }
            }
        }, new com.gartetia.taxi.core.CoreData(((MainApp) MainApp.appContext).appConfig),
                com.gallano.djdriver.entity.AppUtils.getDoImUserParams(partner.mToken, userId));
    }

    /**
     * Asks the server (chat_group) for the driver's chat groups and keeps them in
     * mImAppData.groupChatGroupMap. The server answers with all groups of the driver, so the names
     * are not sent. The request runs on the calling thread.
     */
    public void loadChatGroups(HashSet<String> groupIds) {
        // groupIds is not passed to the request; only the partner token goes into the parameters.
        com.gartetia.taxi.core.CoreLayer.getInstance().doChatGroup(new com.gartetia.taxi.core.CoreMsgListener() {
            @SuppressWarnings("unchecked")
            public void onCoreMsg(com.gartetia.taxi.core.CoreMsg msg) {
                // On code 200 the groups are merged into groupChatGroupMap by key; groups missing
                // from the reply stay in the map.
                if (msg.mEventCode == 200) {
                    mImAppData.groupChatGroupMap.putAll((HashMap<String, com.gartetia.taxi.core.djentity.CEChatGroup>) msg.mEventObject);
                }
            }
        }, new com.gartetia.taxi.core.CoreData(((MainApp) MainApp.appContext).appConfig),
                com.gallano.djdriver.entity.AppUtils.getDoChatGroupParams(partner.mToken));
    }
}

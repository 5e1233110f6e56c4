/*
 * Holds the driver app's shared in-memory state and persists parts of it. The login flag, balance,
 * partner config and call history go to the "df_s_daijia" preferences. Driver status and profile
 * go to "dfs_info", and online-time counters and push registration ids to "df_cinfo". The AppInfo
 * record (order, geo, broadcast file) is stored through AppInfoStore, keyed by the partner ID.
 * init must run first: it sets defaults, reloads each preference group, then loads the stored
 * AppInfo for the loaded partner ID and creates the thread pool; fini saves balance, counters and
 * AppInfo.
 */
package com.gallano.djdriver.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gartetia.taxi.core.djentity.CEDJPartnerConfig;
import com.gallano.djdriver.order.AppInfoStore;
import com.gallano.djdriver.entity.AppInfo;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.DriverGeo;
import com.gallano.djdriver.entity.DrivingLocDataC;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.msg.MsgAppData;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 程序相关的数据都集中在此
 */
public class AppData {

    /**
     * Loading order matters: getDefault_info replaces mPartner with one read from preferences, so
     * popAppInfo after it looks up AppInfo under the stored partner ID; if nothing is stored, the
     * fresh AppInfo built here stays in use.
     */
    public void init(Context a_Ctx)
    {
        if ((mDriverStatus != null) && (mPartner != null))
            bInit = true;
        else
            bInit = false;
        
        Log.d(TAG, "appdata init");
        bInit = true;
        mAppInfo = new AppInfo();
        mAppInfo.mOrderInfo = new OrderInfo();
        // Only a default; getDefault_DriverStatus below overwrites it from "dfs_info", still
        // falling back to OFFLINE.
        mDriverStatus = "OFFLINE";
        mAppInfo.mBroadcastFileName = "";
        mPartner =  new CEDJPartner();
        
        getDefault_info(a_Ctx);
        getDefault_DriverStatus(a_Ctx);
        getDefault_CInfo(a_Ctx);
        getDefault_CallHistory(a_Ctx);
        getDefault_DriverMoney(a_Ctx);
        getDefault_PartnerConfig(a_Ctx);
        getDefault_LoginStatus(a_Ctx);
        
        mDBAppManager = new AppInfoStore(a_Ctx);
        popAppInfo(a_Ctx);
        
        // Pool size is eight threads per processor, e.g. 4 cores give 32 threads.
        int l_PoolsSize = Runtime.getRuntime().availableProcessors();
        mAppPools = Executors.newFixedThreadPool(l_PoolsSize*8);
    }
    
    /**
     * Persists balance, online-time counters and AppInfo; income, score, total income and level
     * are held only in memory by this class, so nothing here saves them.
     */
    public void fini(Context a_Ctx)
    {
        saveDefault_DriverMoney(a_Ctx);
        saveDefault_CInfo(a_Ctx);
        pushAppInfo(a_Ctx);
    }
    
    public String getDriverStatus()
    {
        Log.d(TAG, "getDriverStatus:"+mDriverStatus);
        return mDriverStatus;
    }
    
    public boolean isLogin()
    {
        return mIsLogin;
    }
    
    /**
     * Updates the flag and writes it synchronously with commit, so getDefault_LoginStatus on the
     * next start reads the same value.
     */
    public void changeLoginStatus(Context a_Ctx,boolean a_status)
    {
        mIsLogin = a_status;
        
        // The login flag lives in "df_s_daijia", separate from the profile kept in "dfs_info".
        SharedPreferences settings = a_Ctx.getSharedPreferences("df_s_daijia",a_Ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("df_key_loginstatus", mIsLogin);
        editor.commit();
    }
    
    public void getDefault_LoginStatus(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("df_s_daijia",a_Ctx.MODE_PRIVATE);
        mIsLogin = settings.getBoolean("df_key_loginstatus", false);
    }
    
    public double getDriverMoney()
    {
        return mDriverMoney;
    }
    
    /**
     * Memory only; the balance reaches preferences only when fini calls saveDefault_DriverMoney.
     */
    public void changeDriverMoney(Context a_Ctx,double a_money)
    {
        mDriverMoney = a_money;
    }
    
    
    public double getDriverIncome()
    {
        return mIncome;
    }
    
    public void changeDriverIncome(Context a_Ctx,double a_income)
    {
        mIncome = a_income;
    }
    
    public long getDriverScore()
    {
        return mScore;
    }
    
    public double getDriverTotalIncome()
    {
        return mTotalIncome;
    }
    
    public void changeDriverScore(Context a_Ctx,long a_score)
    {
        mScore = a_score;
    }
    
    public void changeDriverTotalIncome(Context a_Ctx,double a_total_income)
    {
        mTotalIncome = a_total_income;
    }
    
    public void getDefault_DriverMoney(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("df_s_daijia",a_Ctx.MODE_PRIVATE);
        // The balance is stored as a float, so a reloaded value keeps only float precision of the
        // saved double; a missing key gives 0.
        mDriverMoney = settings.getFloat("df_key_money",0.0f);
    }
    
    private void saveDefault_DriverMoney(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("df_s_daijia",a_Ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("df_key_money", (float)mDriverMoney);
        editor.commit();
    }
    
    public CEDJPartnerConfig getPartnerConfig()
    {
        return mPartnerConfig;
    }
    
    /**
     * A null config is ignored, leaving both the previous object and the stored values unchanged.
     */
    public void changePartnerConfig(Context a_Ctx,CEDJPartnerConfig a_config)
    {
        if (a_config != null)
        {
            mPartnerConfig = a_config;
            saveDefault_PartnerConfig(a_Ctx);
        }
    }
    
    /**
     * Only the promotion count and version are restored; other config fields keep whatever the
     * existing or newly created object holds.
     */
    public void getDefault_PartnerConfig(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("df_s_daijia",a_Ctx.MODE_PRIVATE);
        if (mPartnerConfig == null)
            mPartnerConfig = new CEDJPartnerConfig();
        mPartnerConfig.mNewPromotions = settings.getLong("df_key_new_promotions", 0L);
        mPartnerConfig.mPromotionVersion = settings.getString("df_key_promotion_version", "");
    }
    
    private void saveDefault_PartnerConfig(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("df_s_daijia",a_Ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("df_key_new_promotions", mPartnerConfig.mNewPromotions);
        editor.putString("df_key_promotion_version", mPartnerConfig.mPromotionVersion);
        editor.commit();
    }
    
    /**
     * Appends "phone:ts" entries separated by commas and writes the whole string back; e.g.
     * "A",1000 on an empty history gives "A:1000", then "B",2000 gives "A:1000,B:2000". A null or
     * empty phone changes nothing.
     */
    public void addCallHistory(Context a_Ctx,String a_phone,long a_ts)
    {
        if ((a_phone != null) && (a_phone.length() > 0))
        {
            if ((mCallHistory != null) && (mCallHistory.length() > 0))
            {
                StringBuilder sb = new StringBuilder();
                sb.append(mCallHistory).append(",").append(a_phone).append(":").append(a_ts);
                mCallHistory = sb.toString();
            }
            else
            {
                StringBuilder sb = new StringBuilder();
                sb.append(a_phone).append(":").append(a_ts);
                mCallHistory = sb.toString();
            }
            
            SharedPreferences settings = a_Ctx.getSharedPreferences("df_s_daijia",a_Ctx.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("df_key_call", mCallHistory);
            editor.commit();
        }
    }
    
    public void clearCallHistory(Context a_Ctx)
    {
        mCallHistory = "";
        
        SharedPreferences settings = a_Ctx.getSharedPreferences("df_s_daijia",a_Ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("df_key_call", mCallHistory);
        editor.commit();
    }
    
    public String getCallHistory()
    {
        return mCallHistory;
    }
    
    public void getDefault_CallHistory(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("df_s_daijia",a_Ctx.MODE_PRIVATE);
        mCallHistory = settings.getString("df_key_call", "");
    }
    
    /**
     * True whenever any entry is stored; clearCallHistory resets the string to empty, which makes
     * this false.
     */
    public boolean hasNewHistory()
    {
        Log.i(TAG,"history:"+mCallHistory);
        if ((mCallHistory != null) && (mCallHistory.length() > 0))
            return true;
        else
            return false;
    }
    
    /**
     * Lazily creates an empty order, so this never returns null once mAppInfo exists.
     */
    public OrderInfo getOrderInfo()
    {
        if (mAppInfo.mOrderInfo == null)
            mAppInfo.mOrderInfo = new OrderInfo();
        return mAppInfo.mOrderInfo;
    }
    
    public DriverGeo getDriverGeo()
    {
        if (mAppInfo.mDriverGeo == null)
            mAppInfo.mDriverGeo = new DriverGeo();
        return mAppInfo.mDriverGeo;
    }
    
    public String getBroadcastFileName()
    {
        return mAppInfo.mBroadcastFileName;
    }
    
    /**
     * The tag only labels the log line; the new status is written straight to "dfs_info".
     */
    public void changeDriverStatus(Context a_Ctx,String a_tag, String a_status)
    {
		Log.e(TAG,"tag:"+a_tag + ",changeDriverStatus:"+a_status);
        mDriverStatus = a_status;
        saveDriverStatus(a_Ctx);
    }
    
    /**
     * Each of these setters saves the whole AppInfo through pushAppInfo under the current partner
     * ID.
     */
    public void changeOrderInfo(Context a_Ctx,OrderInfo a_orderinfo)
    {
        mAppInfo.mOrderInfo = a_orderinfo;
        pushAppInfo(a_Ctx);
    }
    
    public void changeDriverGeo(Context a_Ctx,DriverGeo a_drivergeo)
    {
    	mAppInfo.mDriverGeo = a_drivergeo;
        pushAppInfo(a_Ctx);
    }
    
    public void changeBraodcastFile(Context a_Ctx,String a_file)
    {
        mAppInfo.mBroadcastFileName = a_file;
        pushAppInfo(a_Ctx);
    }
    
    private void saveDriverStatus(Context a_Ctx)
    {
        Log.d(TAG,"save driver info:"+mDriverStatus);
        // A null status is not written, so the previously stored value stays.
        if (mDriverStatus != null)
        {
            SharedPreferences settings = a_Ctx.getSharedPreferences("dfs_info",a_Ctx.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("df_p_status", mDriverStatus);
            editor.commit();
        }
    }
    
    public void getDefault_DriverStatus(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("dfs_info",a_Ctx.MODE_PRIVATE);
        // Defaults to OFFLINE when never saved, which keeps updateCInfo_OnlineTime from counting
        // time.
        mDriverStatus = settings.getString("df_p_status", "OFFLINE");
        Log.d(TAG,"get driver info:"+mDriverStatus);
    }
    
    /**
     * Builds a new partner from "dfs_info"; missing keys give empty strings and ID 0, so before
     * any saved login the AppInfo key becomes "0".
     */
    public void getDefault_info(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("dfs_info",a_Ctx.MODE_PRIVATE);
        
        mPartner = new CEDJPartner();
        
        mAuto = settings.getBoolean("df_auto", false);
        mPartner.mMobile = settings.getString("df_p_mobile", "");
        mPartner.mPassword = settings.getString("df_p_password", "");
        mPartner.mToken = settings.getString("df_p_token", "");
        mPartner.mAvatar = settings.getString("df_p_avatar", "");
        mPartner.mName = settings.getString("df_p_name", "");
        mPartner.mID = settings.getLong("df_p_id", 0L);
        mPartner.mInviteCode = settings.getString("df_invitecode", "");
    }
    
    /**
     * Writes profile, auto-login flag and current status together; the status shares the
     * "df_p_status" key with saveDriverStatus.
     */
    public void saveDefault_info(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("dfs_info",a_Ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("df_auto", mAuto);
        editor.putString("df_p_mobile", mPartner.mMobile);
        editor.putString("df_p_password", mPartner.mPassword);
        editor.putString("df_p_token", mPartner.mToken);
        editor.putString("df_p_avatar", mPartner.mAvatar);
        editor.putString("df_p_name", mPartner.mName);
        editor.putLong("df_p_id", mPartner.mID);
        editor.putString("df_p_status", mDriverStatus);
        editor.putString("df_invitecode", mPartner.mInviteCode);
        editor.commit();
    }
    
    /**
     * Clears only the auto-login flag; the stored mobile, password and token remain.
     */
    public void clearAuto_info(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("dfs_info",a_Ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        mAuto = false;
        editor.putBoolean("df_auto", mAuto);
        editor.commit();
    }
    
    /**
     * Storage errors are caught and printed so the change* setters do not fail; the in-memory
     * AppInfo still holds the new value.
     */
    private void pushAppInfo(Context ctx)
    {
        try
        {
            if (mDBAppManager != null && mAppInfo != null)
            {
                mDBAppManager.save(""+mPartner.mID, mAppInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Keeps the current AppInfo when the store returns nothing for this partner ID.
     */
    private void popAppInfo(Context ctx)
    {
        AppInfo ai = null;
        if (mDBAppManager != null)
        {
            ai = mDBAppManager.getAppInfo(""+mPartner.mID);
        }
        
        if (ai != null)
        {
            mAppInfo = ai;
        }
    }
    
    /**
     * Adds the seconds since the last call to the online time while the driver is not OFFLINE. A
     * gap over MAX_INTERVAL_STATUS (300 s) counts as 60 s: 90 s adds 90, 600 s adds 60. A clock
     * earlier than mLastTS adds 0. When AppUtils.isTheSameDate reports different dates, the total
     * restarts at this span. mDriverStatus must be non-null, so call after init.
     */
    public void updateCInfo_OnlineTime(Context a_Ctx)
    {
        long l_span = 0L;
        long l_curTS = System.currentTimeMillis();
        if (!mDriverStatus.equals("OFFLINE"))
        {
            if (l_curTS >= mLastTS)
                l_span = (l_curTS - mLastTS)/1000;
            
            if (l_span > MAX_INTERVAL_STATUS)
                l_span = 60;
        }
        else
        {
            l_span = 0;
        }
        
        if (AppUtils.isTheSameDate(l_curTS, mLastTS))
        {
            mOnlineTime += l_span;
        }
        else
        {
            mOnlineTime = l_span;
        }
        // Updated on every call, offline included, so a later online call measures from here
        // rather than counting offline time.
        mLastTS = l_curTS;
        
        saveDefault_CInfo(a_Ctx);
    }
    
    /**
     * Restores the online-time counters, alarm index and push registration ids, defaulting to 0 or
     * empty.
     */
    public void getDefault_CInfo(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("df_cinfo",a_Ctx.MODE_PRIVATE);
        mServerOnlineTime = settings.getLong("df_cinfo_svr_onlinetime", 0L);
        mOnlineTime = settings.getLong("df_cinfo_onlinetime", 0L);
        mLastTS = settings.getLong("df_cinfo_timestamp", 0L);
        mAlarmIndex = settings.getLong("df_cinfo_alarmindex", 0L);
        mBdyChannleid = settings.getString("df_cinfo_bdy_channelid", "");
        mBdyUserid = settings.getString("df_cinfo_bdy_userid", "");
        mJpyRegid = settings.getString("df_key_p_jpy_regid", "");
        mMiyRegid = settings.getString("df_key_p_miy_regid", "");
    }
    
    /**
     * Called after each online-time update and from fini.
     */
    public void saveDefault_CInfo(Context a_Ctx)
    {
        SharedPreferences settings = a_Ctx.getSharedPreferences("df_cinfo",a_Ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("df_cinfo_svr_onlinetime", mServerOnlineTime);
        editor.putLong("df_cinfo_onlinetime", mOnlineTime);
        editor.putLong("df_cinfo_timestamp", mLastTS);
        editor.putLong("df_cinfo_alarmindex", mAlarmIndex);
        editor.putString("df_cinfo_bdy_channelid", mBdyChannleid);
        editor.putString("df_cinfo_bdy_userid", mBdyUserid);
        editor.putString("df_key_p_jpy_regid", mJpyRegid);
        editor.putString("df_key_p_miy_regid", mMiyRegid);
        editor.commit();
    }
    
    public void changeDriverLevel(Context a_Ctx, double level) {
       mLevel = level;
    }

    private final String TAG = "AppData";
    
    protected boolean bInit = false;
    
    private AppInfoStore mDBAppManager;
    
    public AppInfo mAppInfo;
    
    public ExecutorService mAppPools;
    
    public boolean mTryToSelfReport = false;
    
    
    /**
     * 在线时长统计中两次更新之间允许的最大间隔（秒）
     */
    public static long MAX_INTERVAL_STATUS = 5 * 60;
    
    public double mLevel; //司机星级

    public ArrayList<OrderInfo> mOrderList;

    public boolean hasPendingOrder;
    
    public HashSet<String> mOrderIdH  = new HashSet<String>();
    
    /** 定位的初始化标识 */
    public boolean mLocationInit;

    /** 百度定位信息的封装类 */
    public LocationClient mLocationClient;

    /** 保存定位设置的信息 */
    public LocationClientOption mLocationClientOption;
    
    /** 位置信息 */
    public LatLng mLocationData;
    
    /** 人工报单 */
    public boolean fromManualReport = false;
    
    /** 传感器加速度 */
    public float X_lateral;
    public float Y_longitudinal;
    public float Z_vertical;
    public long sensorTime;
    public ArrayList<DrivingLocDataC> drivingTrack = new ArrayList<DrivingLocDataC>();
    
    /** 自动登录 */
    public boolean mAuto = false;
    public String mClientid = "";
    public String mSwitch = "";
    
    /** 百度推送 */
    public String mBdyUserid = "";
    /** 百度推送 */
    public String mBdyChannleid = "";
    
    public String mJpyRegid = "";
    public String mMiyRegid = "";
    public boolean mPushInit = false;
    
    /** 司机用户信息 */
    public CEDJPartner mPartner = null;
    
    /** 是否登录了司机信息 */
    private boolean mIsLogin = false;
    
    /** 是否弹出im未登录提示 */
    public boolean isIMLoginFailShow = false;
    
    public long mServerOnlineTime = 0L;
    /**
     * Online seconds accumulated for the date of mLastTS.
     */
    public long mOnlineTime = 0L;
    /**
     * Wall-clock milliseconds of the last updateCInfo_OnlineTime call; 0 before any call, and
     * persisted in "df_cinfo".
     */
    public long mLastTS = 0L;
    
    public long mTryCount = 0L;

    /** 司机状态 */
    private String mDriverStatus = null;
    public String mLastDriverStatus = null;
    
    /** 账户余额 */
    private double mDriverMoney = 0.0f;
    
    /** 账户流水 */
    private double mIncome = 0.0f;
    
    /** 积分 */
    private long mScore = 0;
    
    
    /** 账户总收益 */
    private double mTotalIncome = 0.0;
    
    /** 通话历史 */
    private String mCallHistory = null;
    
    public double userLat;
    public double userLng;
    /** 是否显示用户位置 */
    public boolean isShowUserLoc = false;
    /** 是否是自主上报显示的位置信息 */
    public boolean isShowUserLocFromSelfReport = false;
    /** 是否是从 司机订单回复 收到的回复 */
    public boolean isFromOrderReceived = false;
    public int mIsBack=0;
    public int mIsJsDriver =0;
    
    /** 服务器alarm id */
    public long mAlarmIndex = 0L;
    /** im用户登录状态 key:用户Id value:是否登录 */
    public HashMap<String,Boolean> mIsImLoginedMap = new HashMap<String,Boolean>();
    /** im自启动传值辅助对象 */
    public MsgAppData mImAppData = new MsgAppData();
    
    public CEDJPartnerConfig mPartnerConfig = null;
    
    private final int POOL_SIZE = 8; 
    
    public String uploadImgOrderIdStr="";

    /** 是否需要finish图片目录选择界面 */
    public boolean needFinishBucketImgChoose = false;
    
    /**上传图片选择，都选择文件根目录*/
    public boolean needToImgChooseFolder=true;

}

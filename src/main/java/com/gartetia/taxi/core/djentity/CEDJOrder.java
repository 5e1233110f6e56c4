/*
 * Holds one taxi or driver-service order decoded from a server JSON object, with public fields
 * that callers read after initWithJson has filled them. The nested ZipaiTitle and GroupInfo types
 * hold the entries of the JSON arrays and objects. initWithJson reads keys one by one into this
 * shared state. Most keys are copied only when present, so absent keys keep their declared default
 * or the value from an earlier call. A closing block assigns unconditionally. The key order
 * matters where several keys feed one field, such as mOrderFrom, mMobile, mOrderTime and yongjin.
 */
package com.gartetia.taxi.core.djentity;

import com.gartetia.taxi.core.CoreMisc;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：CEDJOrder
 * 描述：订单实体
 */
public class CEDJOrder extends CEDJBase {
    /**
     * Field initializers run before the constructor body, so the 30 set here replaces the 0 given
     * in mCountdown's declaration. A new order counts down from 30 until a parsed "countdown" key
     * replaces it.
     */
    public CEDJOrder() {
        mCountdown = 30;
    }

    /**
     * Java serialization compares this value with the one stored in a serialized stream. Changing
     * it makes previously serialized orders fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 3L;
    public int group_zz;
    public ArrayList<CEDJCostPriceNvs> mNvs;
    public String taxi_distance_desc;
    public double taxi_distance;
    public boolean hide_show_topos;
    public String costtime_yugu;
    /**
     * An inner (non-static) class, so each instance holds a reference to the enclosing CEDJOrder.
     * Serializing a ZipaiTitle therefore also serializes that order. It is only created from
     * within CEDJOrder.initWithJson.
     */
    public class ZipaiTitle implements Serializable, Cloneable {
        private static final long serialVersionUID = 4L;

        public String k = null;
        public String v = null;
        public String i = null;
        public String t = null;

        /**
         * Each of the four keys is copied only when present. A fresh instance keeps null for any
         * missing key, and a reused instance keeps its earlier values.
         */
        public void initWithJson(JSONObject jsonObj) throws JSONException,
                MalformedURLException, ParseException {
            if (jsonObj.has("v")) {
                v = jsonObj.getString("v");
            }
            if (jsonObj.has("k")) {
                k = jsonObj.getString("k");
            }
            if (jsonObj.has("i")) {
                i = jsonObj.getString("i");
            }
            if (jsonObj.has("t")) {
                t = jsonObj.getString("t");
            }
        }
    };
    public ArrayList<ZipaiTitle> zdy_option_imgs;
    public ArrayList<ZipaiTitle> zdy_zipai_imgs;
    public String distance_yugu;
    public String zdy_zipai_notice;
    public int yikoujia;
    public String    address;
    public String yikoujia_desc;
    public String need_paydesc = "";
    public boolean need_confirm;
    public double   need_paymoney;
    public boolean need_zipai;
    public boolean zipai_front;
    public String  zdy_zipai_title;
    public boolean is_shigu;
    public int success_times;
    public String camera_url;
    public boolean zipai_hbxd = false;
    public boolean zipai_czt = false;
    public String jiejia = "";
    public String   latitude_amap;
    public String   longitude_amap;
    public double   topos_lat_amap;
    public double   topos_lng_amap;
    public long     song_deadtime;
    public long     qu_deadtime;
    public String   startloc_addr;
    public String   end_mobile;
    /**
     * Derived from the raw "status" text (mOrderStatus) through CoreMisc.parseOrderStatus. It
     * stays null when no "status" key has been read.
     */
    public CoreMisc.TXOrderStatus status;
    public String sub_create_from;

    public String order_unionfanli = "";
    public String partner_name = "";
    /**
     * Read from the "id" key with getInt, while the id field further down takes the same key as
     * text through optString.
     */
    public int    mID = 0;
    public String baoxian;
    public String sub_type;
    public String zhuandan_taxi;
    public int reward = 0;// 公司奖励。
    public String sh_yongjin;
    public int min_yongjin;
    public String baodan_no;
    public String result_url;
    public String whopay;
    public String order_tonum = "";
    public String mTaxiComment = "";
    public String push_type;
    public boolean overtime = false;
    public String order_id = "";
    public boolean can_cancel;

    public String income;
    public String goto_time;
    public String list_from_name;
    public String taxi_id;

    public String service_fee = "";
    public boolean   is_invalid_mobile;
    public String tj_ewm_title;
    public String tj_ewm_link;
    public String tj_ewm_desc;
    public int    is_youtui;
    public boolean    is_qianfei;
    public boolean is_yuyue;

    /**
     * Null until an "order_no" key is read; it is not reset when a later JSON object lacks that
     * key.
     */
    public String mNO = null;
    public double mPricePlus = 0.0;
    public double mTimePlus = 0.0;
    public long   mCreateTime = 0L;
    public long   mOrderTime = 0L;
    public long   mCallTime = 0L;
    public int mToNum = 0;
    public String mOrderStatus;
    /**
     * The 0 here is never observed on a new object, because the constructor overwrites it with 30.
     */
    public int mCountdown = 0;
    public String mStatus_name;
    public int parking_id;
    public String pay_descs;
    public String whopay_mobile;
    public String mPayDesc = "";
    public String mMobile = null;
    public String mUsername = null;
    public String mPlateNo = null;
    public String mStartLoc = "";
    public String mEndLoc = "";
    public String mOrderFrom = "";
    public double mDiscount = 0.0;
    public double mBudget = 0.0;
    /**
     * An integer reading of the same "need_paymoney" key that need_paymoney holds as a double. The
     * two are set at separate points in initWithJson.
     */
    public int    mNeed_paymoney = 0;
    public String mDistanceLimit = "";
    public String mTitle = "";
    public String mPosition = "";
    public int mVip = 0;
    public String mCancelComment = "";
    public String mDuration = "";
    public long   mStartTime = 0L;
    public long   mEndTime = 0L;
    public double mDistance = 0.0;
    public double mStartMeter = 0.0;
    public double mEndMeter = 0.0;
    /**
     * Numeric form of "count_origin". The count_origin field holds the same key as its raw text.
     */
    public double mCountOrigin = 0.0;
    public double mOrigin = 0.0;
    public double mFeeWait = 0.0;
    public double mFeeDJ = 0.0;
    public String mDiscountDesc = "";
    public String discount_desc;
    public String mDiscountDesc2 = "";
    public String mTripStatus;
    public String mChatGroup = "";
    public int mUseCoupon = 0;
    public String mClientAgent = "";

    public String count_origin;

    /**
     * Starts empty rather than null. initWithJson replaces it with a new list when "imgs" is
     * present, so entries never accumulate across calls.
     */
    public ArrayList<String> imgL = new ArrayList<String>();
    public ArrayList<String> imgs_name = new ArrayList<String>();
    public String            create_from;
    public String            create_from_name;
    public int               taxi_num;
    public long              order_start;
    public String type_name = "";
    public String topos = "";
    public double topos_lat = 0.0;
    public double topos_lng = 0.0;
    public String dd_name = "";
    public String dd_phone = "";
    public boolean pay = false;

    public long order_end_time;
    public double r_distance = 0.0;
    public String dj_mobile = "";
    public long   start_time = 0L;
    public long   end_time = 0L;

    public boolean bao_offline;
    public String  discount = "";
    public String  deposit = "";

    public int yongjin;
    public   int mCoupon;
    public   String coupon_name;
    public    String pswp;
    public   String password = "";
    public   String comment = "";
    public    boolean jump_togo = false;
    public String            trans_no = "";

    /**
     * Static nested, unlike ZipaiTitle, so it carries no reference to an order. initWithJson fills
     * its two fields directly rather than through a parsing method of its own.
     */
    public static class GroupInfo implements Serializable, Cloneable {
        private static final long serialVersionUID = 4L;

        public String mobile;
        public String name;
    };
    /**
     * Null until "group_admin" is read. After that it holds exactly one entry, because that key is
     * parsed as a single object.
     */
    public ArrayList<GroupInfo> groupAdmin;
    public ArrayList<GroupInfo> groupUsers;

    public double r_lat = 0.0;
    public double r_lng = 0.0;
    public String car_type = "";
    public String trans_type = "";
    /**
     * Drunk is both the starting value and the fallback that initWithJson picks for any non-empty
     * "type" it does not recognize.
     */
    public OrderType order_type = OrderType.Drunk;
    public String YMD = "";
    /**
     * initWithJson only ever sets this to true and never back to false, so a reused object stays a
     * union order once marked.
     */
    public boolean isLm  = false;
    public String  mType = "";
    public String  mCarType = "";
    public String  mTransType = "";
    public int     mPickup = 0;
    public long    mTaxiTime = 0L;
    /**
     * initWithJson never replaces this instance. It only overwrites car_name and color on it.
     */
    public CECar ceCar = new CECar();  // 车信息

    public String flight_detail = "";
    public String flight_detail_link = "";
    public int one_origin;
    public String flight_no = "";
    public String flight_date = "";
    public String actual_time = "";

    public String park_time = "";
    public String status_name = "";
    public String park_type = "";
    /**
     * Always reassigned at the end of initWithJson from optString("id"), so a missing key resets
     * it to an empty string.
     */
    public String id = "";

    /**
     * Text values are turned into numbers with parseInt, parseLong, parseDouble or parseFloat.
     * Outside the reward, one_origin and yongjin blocks, a NumberFormatException is not caught. It
     * leaves the method, and the fields before the failing key are updated while later ones are
     * not. JSONException from getString, getInt, getBoolean or getJSONArray on a wrong-typed or
     * missing value also propagates.
     */
    public void initWithJson(JSONObject json) throws JSONException, MalformedURLException, ParseException {
        // mNvs gets a new empty list whenever the key exists, even if the text is empty or the
        // array has no items. Each element is parsed by CEDJCostPriceNvs.initWithJson and appended
        // in array order.
        if (json.has("list")) {
            mNvs = new ArrayList<CEDJCostPriceNvs>();
            String list = json.getString("list");
            if(list.length() > 0) {
                JSONArray jsonArray = new JSONArray(list);
                int arraycount = jsonArray.length();
                if(arraycount > 0) {
                    for(int index=0; index<arraycount; ++index) {
                        CEDJCostPriceNvs nvs = new CEDJCostPriceNvs();
                        JSONObject jsonObj = jsonArray.getJSONObject(index);
                        nvs.initWithJson(jsonObj);
                        mNvs.add(nvs);
                    }
                }
            }
        }

        if (json.has("taxi_distance_desc")) {
            taxi_distance_desc = json.optString("taxi_distance_desc");
        }
        if (json.has("taxi_distance")) {
            taxi_distance = json.optDouble("taxi_distance");
        }

        if (json.has("address")) {
            address = json.optString("address");
        }

        // The list is rebuilt from scratch each time the key appears. Element jj of the JSON array
        // becomes entry jj of zdy_zipai_imgs.
        if (json.has("zdy_zipai_imgs")) {
            JSONArray jsonarr = json.optJSONArray("zdy_zipai_imgs");
            zdy_zipai_imgs = new ArrayList<ZipaiTitle>();
            for (int jj = 0; jj < jsonarr.length(); ++jj) {
                ZipaiTitle zz = new ZipaiTitle();
                zz.initWithJson(jsonarr.getJSONObject(jj));
                zdy_zipai_imgs.add(zz);
            }
        }
        if (json.has("yikoujia_desc")) {
            yikoujia_desc = json.optString("yikoujia_desc");
        }
        if (json.has("yikoujia")) {
            yikoujia = json.optInt("yikoujia");
        }
        // A JSON null, an empty string or a missing key all leave distance_yugu at its previous
        // value. Only non-empty text replaces it.
        if (json.has("distance_yugu")) {
            if (!json.isNull("distance_yugu")) {
                String temp = json.getString("distance_yugu");
                if (temp == null || temp.length() == 0) {
                } else {
                    distance_yugu = temp;
                }
            }
        }
        if (json.has("costtime_yugu")) {
            if (!json.isNull("costtime_yugu")) {
                String temp = json.getString("costtime_yugu");
                if (temp == null || temp.length() == 0) {
                } else {
                    costtime_yugu = temp;
                }
            }
        }
        if (json.has("hide_show_topos")) {
            hide_show_topos = json.optBoolean("hide_show_topos");
        }
        // Same rebuild-in-order pattern as zdy_zipai_imgs, applied to the option images.
        if (json.has("zdy_option_imgs")) {
            JSONArray jsonarr = json.optJSONArray("zdy_option_imgs");
            zdy_option_imgs = new ArrayList<ZipaiTitle>();
            for (int jj = 0; jj < jsonarr.length(); ++jj) {
                ZipaiTitle zz = new ZipaiTitle();
                zz.initWithJson(jsonarr.getJSONObject(jj));
                zdy_option_imgs.add(zz);
            }
        }
        if (json.has("zdy_zipai_notice")) {
            zdy_zipai_notice = json.optString("zdy_zipai_notice");
        }
        if(json.has("is_shigu"))
        {
            is_shigu = json.optBoolean("is_shigu");
        }
        if(json.has("camera_url"))
        {
            camera_url = json.optString("camera_url");
        }
        if (json.has("success_times")) {
            success_times = json.optInt("success_times");
        }
        if (json.has("latitude_amap")) {
            latitude_amap = json.optString("latitude_amap");
        }
        if (json.has("longitude_amap")) {
            longitude_amap = json.optString("longitude_amap");
        }
        if (json.has("topos_lat_amap")) {
            topos_lat_amap = json.optDouble("topos_lat_amap");
        }
        if (json.has("topos_lng_amap")) {
            topos_lng_amap = json.optDouble("topos_lng_amap");
        }
        if(json.has("song_deadtime"))
        {
            song_deadtime = json.optLong("song_deadtime");
        }
        if(json.has("qu_deadtime"))
        {
            qu_deadtime = json.optLong("qu_deadtime");
        }
        if(json.has("startloc_addr"))
        {
            startloc_addr = json.optString("startloc_addr");
        }
        if(json.has("end_mobile"))
        {
            end_mobile = json.optString("end_mobile");
        }

        if (json.has("sub_type")) {
            sub_type = json.optString("sub_type");
        }
        if (json.has("zhuandan_taxi")) {
            zhuandan_taxi = json.optString("zhuandan_taxi");
        }
        if (json.has("taxi_id")) {
            taxi_id = json.optString("taxi_id");
        }
        if (json.has("goto_time")) {
            goto_time = json.optString("goto_time");
        }
        if (json.has("parking_id")) {
            parking_id = json.optInt("parking_id");
        }
        if (json.has("list_from_name")) {
            list_from_name = json.optString("list_from_name");
        }
        if(json.has("is_yuyue"))
        {
            is_yuyue = json.optBoolean("is_yuyue");
        }
        if(json.has("tj_ewm_title"))
        {
            tj_ewm_title = json.optString("tj_ewm_title");
        }

        if(json.has("tj_ewm_link"))
        {
            tj_ewm_link = json.optString("tj_ewm_link");
        }
        if(json.has("tj_ewm_desc"))
        {
            tj_ewm_desc = json.optString("tj_ewm_desc");
        }
        if(json.has("is_youtui"))
        {
            is_youtui = json.optInt("is_youtui");
        }
        if(json.has("is_qianfei"))
        {
            is_qianfei = json.optBoolean("is_qianfei");
        }
        if(json.has("group_zz"))
        {
            group_zz = json.optInt("group_zz");
        }

        if(json.has("need_paydesc"))
        {
            need_paydesc = json.getString("need_paydesc");
        }
        if(json.has("need_confirm")) {
            need_confirm = json.optBoolean("need_confirm");
        }
        if(json.has("jiejia"))
        {
            jiejia = json.getString("jiejia");
        }
        // Kept as a double here. The same key is read again near the end with getInt into
        // mNeed_paymoney.
        if(json.has("need_paymoney"))
        {
            need_paymoney = json.optDouble("need_paymoney");
        }
        if(json.has("zipai_front"))
        {
            zipai_front = json.optBoolean("zipai_front");
        }
        if(json.has("zdy_zipai_title"))
        {
            zdy_zipai_title = json.optString("zdy_zipai_title");
        }
        if(json.has("need_zipai"))
        {
            need_zipai = json.getBoolean("need_zipai");
        }
        if(json.has("zipai_czt"))
        {
            zipai_czt = json.getBoolean("zipai_czt");
        }
        if(json.has("zipai_hbxd"))
        {
            zipai_hbxd = json.getBoolean("zipai_hbxd");
        }
        if(json.has("order_unionfanli"))
        {
            order_unionfanli = json.getString("order_unionfanli");
        }
        if(json.has("partner_name"))
        {
            partner_name = json.getString("partner_name");
        }
        if(json.has("id"))
        {
            mID = json.getInt("id");
        }
        if(json.has("baoxian"))
        {
            baoxian = json.getString("baoxian");
        }
        if(json.has("overtime"))
        {
            overtime = json.getBoolean("overtime");
        }
        // The text is parsed as an int and every exception is swallowed. Unparseable text such as
        // "12.5" leaves reward unchanged, which is 0 on a fresh object.
        if(json.has("reward") && !json.isNull("reward")) {
            String temp = json.getString("reward");
            try
            {
                reward = Integer.parseInt(temp);
            }
            catch (Exception e) {}
        }
        if(json.has("sh_yongjin"))
        {
            sh_yongjin = json.getString("sh_yongjin");
        }
        if(json.has("min_yongjin"))
        {
            min_yongjin = json.getInt("min_yongjin");
        }
        if(json.has("order_id")) {
            order_id = json.optString("order_id");
        }
        if(json.has("count_origin")) {
            count_origin = json.getString("count_origin");
        }
        if(json.has("push_type")) {
            push_type = json.getString("push_type");
        }
        if(json.has("can_cancel")) {
            can_cancel = json.getBoolean("can_cancel");
        }
        if(json.has("service_fee")) {
            service_fee = json.getString("service_fee");
        }
        if(json.has("baodan_no"))
        {
            baodan_no = json.getString("baodan_no");
        }
        if(json.has("result_url"))
        {
            result_url = json.getString("result_url");
        }
        if(json.has("income"))
        {
            income = json.getString("income");
        }
        if (json.has("order_no")) {
            mNO = json.getString("order_no");
        }
        if (json.has("priceplus")) {
            mPricePlus = json.getDouble("priceplus");
        }
        // Empty text is skipped and leaves mTimePlus as it was. Otherwise the text must be a valid
        // decimal or the method throws.
        if (json.has("timeplus")) {
            String temp = json.getString("timeplus");
            if (temp != null && temp.length() > 0) {
                mTimePlus = Double.parseDouble(temp);
            }
        }
        // Parsed with Integer.parseInt and then widened to long. Text beyond the int range, such
        // as "3000000000", throws NumberFormatException out of this method even though the field
        // is a long.
        if (json.has("time")) {
            String temp = json.getString("time");
            if (temp != null && temp.length() > 0) {
                mCreateTime = Integer.parseInt(temp);
            }
        }
        if (json.has("calltime")) {
            String temp = json.getString("calltime");
            if (temp != null && temp.length() > 0) {
                mCallTime = Long.parseLong(temp);
            }
        }
        if (json.has("tonum")) {
            mToNum = json.getInt("tonum");
        }
        // The raw status text and the enum derived from it are updated together, so they stay
        // consistent after each call that has the key.
        if (json.has("status")) {
            mOrderStatus = json.getString("status");
            this.status = CoreMisc.parseOrderStatus(mOrderStatus);
        }
        // Replaces the constructor's 30 only when the text is non-empty. An empty "countdown"
        // keeps the current value.
        if (json.has("countdown")) {
            String temp = json.getString("countdown");
            if (temp != null && temp.length() > 0) {
                mCountdown = Integer.parseInt(temp);
            }
        }
        // mOrderFrom is first set from "create_from" so that the union check just below can use
        // it. "order_from" may overwrite it afterwards.
        if (json.has("create_from")) {
            mOrderFrom = json.getString("create_from");
        }
        // 联盟类型订单与普通订单分开！
        if ("UNION".equals(mOrderFrom)) {
            // The union flag is decided here from create_from alone. For example, create_from
            // "UNION" with order_from "APP" ends with isLm true but mOrderFrom "APP".
            isLm = true;
        }
        if (json.has("sub_create_from")) {
            sub_create_from = json.getString("sub_create_from");
        }
        if (json.has("phone")) {
            mMobile = json.getString("phone");
        }
        // Read after "phone", so when both keys exist the "mobile" value is the one kept in
        // mMobile.
        if (json.has("mobile")) {
            mMobile = json.getString("mobile");
        }
        if(json.has("is_invalid_mobile")) {
            is_invalid_mobile = json.optBoolean("is_invalid_mobile");
        }
        if (json.has("startloc")) {
            mStartLoc = json.getString("startloc");
        }
        if (json.has("endloc")) {
            mEndLoc = json.getString("endloc");
        }
        if (json.has("name")) {
            mUsername = json.getString("name");
        }
        if (json.has("plateno")) {
            mPlateNo = json.getString("plateno");
        }
        // Overrides any create_from value in mOrderFrom. The repeated block below reads the same
        // key again and gives the same result.
        if (json.has("order_from")) {
            mOrderFrom = json.getString("order_from");
        }
        if (json.has("order_from")) {
            mOrderFrom = json.getString("order_from");
        }
        if (json.has("discount_desc")) {
            String temp = json.getString("discount_desc");
            if (temp != null && temp.length() > 0) {
                mDiscountDesc = temp;
            }
        }
        // Extracts a commission percentage from the discount text: the digits between the
        // two-character marker and the next "%". For example, in "平台佣金15%" the marker is at index
        // 2, "%" is at 6, and substring(4, 6) gives 15. A marker at index 0 is skipped by idx > 0.
        // A missing "%" makes substring throw, which is caught, leaving yongjin unchanged.
        int idx = mDiscountDesc.indexOf("佣金");
        if (idx > 0) {
            int t2 = mDiscountDesc.indexOf("%", idx);
            try {
                yongjin = Integer.parseInt(mDiscountDesc.substring(idx + 2,
                        t2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An explicit "yongjin" key runs after the text extraction, so it wins over any percentage
        // found in discount_desc.
        if (json.has("yongjin")) {
            yongjin = json.optInt("yongjin");
        }
        if (json.has("discount_desc2")) {
            String temp = json.getString("discount_desc2");
            if (temp != null && temp.length() > 0) {
                mDiscountDesc2 = temp;
            }
        }
        // Parsed as a float and widened to double, so "8.8" is stored as about 8.800000190734863
        // rather than exactly 8.8. The raw text of the same key is also copied into discount at
        // the end.
        if (json.has("discount")) {
            String temp = json.getString("discount");
            if (temp != null && temp.length() > 0) {
                mDiscount = Float.parseFloat(temp);
            }
        }
        // The match ignores case, so "Parking" and "PARKING" both map to Parking, while mType
        // keeps the text as sent. Empty text leaves both order_type and mType unchanged. Unknown
        // text falls back to Drunk.
        if (json.has("type")) {
            String type = json.getString("type");
            if (type != null && type.length() != 0) {
                if (type.equalsIgnoreCase("rdrunk")) {
                    order_type = OrderType.RDrunk;
                } else if (type.equalsIgnoreCase("business")) {
                    order_type = OrderType.Business;
                } else if (type.equalsIgnoreCase("training")) {
                    order_type = OrderType.Training;
                } else if (type.equalsIgnoreCase("long")) {
                    order_type = OrderType.Long;
                } else if (type.equalsIgnoreCase("baoche")) {
                    order_type = OrderType.Baoche;
                } else if (type.equalsIgnoreCase("zhisong")) {
                    order_type = OrderType.ZhiSong;
                } else if (type.equalsIgnoreCase("parking")) {
                    order_type = OrderType.Parking;
                } else if (type.equalsIgnoreCase("pickup")) {
                    order_type = OrderType.Pickup;
                } else if (type.equalsIgnoreCase("paotui")) {
                    order_type = OrderType.Paotui;
                } else if (type.equalsIgnoreCase("djc")) {
                    order_type = OrderType.Daijianche;
                } else {
                    order_type = OrderType.Drunk;
                }
                mType = type;
            }
        }
        // car_type and mCarType are always written together. Empty text leaves both untouched.
        if (json.has("car_type")) {
            String car_type = json.getString("car_type");
            if (car_type != null && car_type.length() != 0) {
                this.car_type = car_type;
                mCarType = car_type;
            }
        }
        if (json.has("trans_type")) {
            String trans_type = json.getString("trans_type");
            if (trans_type != null && trans_type.length() != 0) {
                this.trans_type = trans_type;
                mTransType = trans_type;
            }
        }
        if (json.has("position")) {
            String temp = json.getString("position");
            if (temp != null && temp.length() > 0) {
                mPosition = temp;
            }
        }
        // r_lat changes only for non-null, non-empty text. Any other text that is not a valid
        // decimal throws NumberFormatException.
        if (json.has("latitude")) {
            if (!json.isNull("latitude")) {
                String temp = json.getString("latitude");
                if (temp == null || temp.length() == 0) {
                } else {
                    r_lat = Double.parseDouble(temp);
                }
            }
        }
        if (json.has("longitude")) {
            if (!json.isNull("longitude")) {
                String temp = json.getString("longitude");
                if (temp == null || temp.length() == 0) {
                } else {
                    r_lng = Double.parseDouble(temp);
                }
            }

        }
        if (json.has("taxitime")) {
            String temp = json.getString("taxitime");
            if (temp == null || temp.length() == 0) {
            } else {
                mTaxiTime = Long.parseLong(temp);
            }
        }
        // start_time and mStartTime are mirrored and updated together from the same parsed value.
        if (json.has("start_time")) {
            String temp = json.getString("start_time");
            if (temp == null || temp.length() == 0) {
            } else {
                start_time = Long.parseLong(temp);
                mStartTime = start_time;
            }
        }
        // end_time and mEndTime are mirrored the same way as the start time.
        if (json.has("end_time")) {
            String temp = json.getString("end_time");
            if (temp == null || temp.length() == 0) {
            } else {
                end_time = Long.parseLong(temp);
                mEndTime = end_time;
            }
        }
        if (json.has("order_time")) {
            String temp = json.getString("order_time");
            if (temp == null || temp.length() == 0) {
            } else {
                mOrderTime = Long.parseLong(temp);

            }
        }
        // Read after "order_time", so when both keys carry non-empty text this one decides
        // mOrderTime. It is parsed with Integer.parseInt, so values beyond the int range throw.
        if (json.has("ordertime")) {
            String temp = json.getString("ordertime");
            if (temp != null && temp.length() > 0) {
                mOrderTime = Integer.parseInt(temp);
            }
        }
        if (json.has("budget")) {
            if (!json.isNull("budget")) {
                String temp = json.getString("budget");
                if (temp == null || temp.length() == 0) {
                } else {
                    mBudget = Double.parseDouble(temp);
                }
            }
        }
        // Unlike most fields, a missing key resets mDistanceLimit to an empty string instead of
        // keeping the earlier value. mTitle below behaves the same way.
        if (json.has("distance_limit")) {
            mDistanceLimit = json.getString("distance_limit");
        } else {
            mDistanceLimit = "";
        }
        if (json.has("title")) {
            mTitle = json.getString("title");
        } else {
            mTitle = "";
        }
        // mVip changes only for non-null, non-empty text, which must parse as an int.
        if (json.has("vip")) {
            if (!json.isNull("vip")) {
                String temp = json.getString("vip");
                if (temp == null || temp.length() == 0) {
                } else {
                    mVip = Integer.parseInt(temp);
                }
            }
        }
        if (json.has("cancel_comment")) {
            String temp = json.getString("cancel_comment");
            if (temp == null || temp.length() == 0) {
            } else {
                mCancelComment = temp;
            }
        }
        if (json.has("taxi_comment")) {
            String temp = json.getString("taxi_comment");
            if (temp == null || temp.length() == 0) {
            } else {
                mTaxiComment = temp;
            }
        }
        if (json.has("duration")) {
            String temp = json.getString("duration");
            if (temp == null || temp.length() == 0) {
            } else {
                mDuration = temp;
            }
        }
        if (json.has("distance")) {
            String temp = json.getString("distance");
            if (temp == null || temp.length() == 0) {
            } else {
                mDistance = Double.parseDouble(temp);
            }
        }
        if (json.has("startmeter")) {
            String temp = json.getString("startmeter");
            if (temp == null || temp.length() == 0) {
            } else {
                mStartMeter = Double.parseDouble(temp);
            }
        }
        if (json.has("endmeter")) {
            String temp = json.getString("endmeter");
            if (temp == null || temp.length() == 0) {
            } else {
                mEndMeter = Double.parseDouble(temp);
            }
        }
        if (json.has("count_origin")) {
            String temp = json.getString("count_origin");
            if (temp == null || temp.length() == 0) {
            } else {
                mCountOrigin = Double.parseDouble(temp);
            }
        }
        if (json.has("djfee")) {
            String temp = json.getString("djfee");
            if (temp == null || temp.length() == 0) {
            } else {
                mFeeDJ = Double.parseDouble(temp);
            }
        }
        if (json.has("feewait")) {
            String temp = json.getString("feewait");
            if (temp == null || temp.length() == 0) {
            } else {
                mFeeWait = Double.parseDouble(temp);
            }
        }
        if (json.has("origin")) {
            String temp = json.getString("origin");
            if (temp == null || temp.length() == 0) {
            } else {
                mOrigin = Double.parseDouble(temp);
            }
        }
        if (json.has("pickup")) {
            String temp = json.getString("pickup");
            if (temp == null || temp.length() == 0) {
            } else {
                mPickup = Integer.parseInt(temp);
            }
        }
        if (json.has("chat_group")) {
            String temp = json.getString("chat_group");
            mChatGroup = temp;
        }
        if (json.has("YMD")) {
            YMD = json.getString("YMD");
        }
        if (json.has("use_coupon")) {
            mUseCoupon = json.getInt("use_coupon");
        }
        // getInt yields an integer view of the value that need_paymoney already holds as a double.
        if (json.has("need_paymoney")) {
            mNeed_paymoney = json.getInt("need_paymoney");
        }
        if (json.has("client_agent")) {
            mClientAgent = json.getString("client_agent");
        }
        // The key holds a single object, which is wrapped into a one-element list. Both "name" and
        // "mobile" must be present, or getString throws JSONException.
        if (json.has("group_admin")) {
            JSONObject josnObj = json.getJSONObject("group_admin");
            groupAdmin = new ArrayList<GroupInfo>();
            GroupInfo gg = new GroupInfo();
            gg.name = josnObj.getString("name");
            gg.mobile = josnObj.getString("mobile");
            groupAdmin.add(gg);
        }
        // groupUsers is rebuilt on each call that has the key. Every element must carry "name" and
        // "mobile".
        if (json.has("group_users")) {
            JSONArray jsonArr = json.getJSONArray("group_users");
            groupUsers = new ArrayList<GroupInfo>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject josnObj = jsonArr.getJSONObject(i);
                GroupInfo gg = new GroupInfo();
                gg.name = josnObj.getString("name");
                gg.mobile = josnObj.getString("mobile");
                groupUsers.add(gg);
            }

        }

        if (json.has("trip_status")) {
            mTripStatus = json.getString("trip_status");
        }
        if (json.has("pay_desc")) {
            mPayDesc = json.getString("pay_desc");
        }
        if (json.has("coupon")) {
            mCoupon = json.getInt("coupon");
        }
        if (json.has("coupon_name")) {
            coupon_name = json.optString("coupon_name");
        }
        // imgL is replaced by a new list of the array's strings in order. imgs_name below is built
        // the same way, but the two lists are read independently.
        if (json.has("imgs")) {
            JSONArray jsonArr = json.getJSONArray("imgs");
            imgL = new ArrayList<String>();
            for (int i = 0; i < jsonArr.length(); i++) {
                imgL.add(jsonArr.getString(i));
            }
        }
        if (json.has("imgs_name")) {
            JSONArray jsonArr = json.getJSONArray("imgs_name");
            imgs_name = new ArrayList<String>();
            for (int i = 0; i < jsonArr.length(); i++) {
                imgs_name.add(jsonArr.getString(i));
            }
        }
        // The same "create_from" value read earlier into mOrderFrom is kept here as well. This
        // copy is not affected by "order_from".
        if (json.has("create_from")) {
            create_from = json.getString("create_from");
        }
        if (json.has("create_from_name")) {
            create_from_name = json.getString("create_from_name");
        }
        if (json.has("taxi_num")) {
            taxi_num = json.getInt("taxi_num");
        }
        if (json.has("dj_mobile")) {
            dj_mobile = json.getString("dj_mobile");
        }
        if (json.has("type_name")) {
            type_name = json.getString("type_name");
        }
        if (json.has("topos")) {
            topos = json.getString("topos");
        }
        if (json.has("topos_lat")) {
            if (!json.isNull("topos_lat")) {
                String temp = json.getString("topos_lat");
                if (temp == null || temp.length() == 0) {
                } else {
                    topos_lat = Double.parseDouble(temp);
                }
            }
        }
        if (json.has("topos_lng")) {
            if (!json.isNull("topos_lng")) {
                String temp = json.getString("topos_lng");
                if (temp == null || temp.length() == 0) {
                } else {
                    topos_lng = Double.parseDouble(temp);
                }
            }
        }
        if (json.has("dd_name")) {
            dd_name = json.optString("dd_name");
        }
        if (json.has("dd_phone")) {
            dd_phone = json.getString("dd_phone");
        }
        if (json.has("password")) {
            password = json.getString("password");
        }
        if (json.has("comment")) {
            comment = json.getString("comment");
        }
        if (json.has("jump_togo")) {
            jump_togo = json.optBoolean("jump_togo");
        }

        if (json.has("pay")) {
            pay = json.optBoolean("pay");
        }

        // optJSONObject returns null when the value is not an object, and ceCar is then left as it
        // was. Only car_name and color are copied, into the existing instance.
        if (json.has("car")) {
            JSONObject car = json.optJSONObject("car");
            if(car != null) {
                ceCar.car_name = car.optString("car_name");
                ceCar.color = car.optString("color");
            }
        }

        if (json.has("pswp")) {
            pswp = json.optString("pswp");
        }
        if(json.has("whopay"))
        {
            whopay = json.optString("whopay");
        }

        // The raw "discount_desc" text, including an empty string. mDiscountDesc above only
        // changes for non-empty text.
        if (json.has("discount_desc")) {
            discount_desc = json.optString("discount_desc");
        }
        if(json.has("bao_offline"))
            bao_offline = json.optBoolean("bao_offline");
        if(json.has("whopay_mobile"))
            whopay_mobile = json.optString("whopay_mobile");
        if (json.has("pay_descs")) {
            pay_descs = json.optString("pay_descs");
        }

        // From here on, several fields are assigned without a has check. optString returns an
        // empty string and optLong returns 0 for a missing key, so these fields are reset on every
        // call.
        order_tonum = json.optString("order_tonum");

        order_start = json.optLong("order_start");

        flight_detail = json.optString("flight_detail");
        flight_detail_link = json.optString("flight_detail_link");

        // A value that Integer.valueOf rejects sets one_origin to 0, unlike reward, which keeps
        // its previous value on failure.
        if(json.has("one_origin")) {
            try {
                one_origin = Integer.valueOf(json.optString("one_origin"));
            } catch (Exception e) {
                one_origin = 0;
            }
        }

        flight_no = json.optString("flight_no");
        flight_date = json.optString("flight_date");

        trans_no = json.optString("trans_no");
        status_name = json.optString("status_name");
        park_time = json.optString("park_time");
        park_type = json.optString("park_type");
        actual_time = json.optString("actual_time");
        // The text form of the "id" key that mID already holds as an int.
        id = json.optString("id");
        order_end_time = json.optLong("order_end_time");

        // The raw "discount" text, kept alongside the float-derived mDiscount. It is reset to an
        // empty string when the key is absent.
        discount = json.optString("discount");
        deposit = json.optString("deposit");
    }
}

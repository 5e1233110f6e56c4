/*
 * Holds one fare configuration as public mutable fields and fills them from a server JSON object
 * through initWithJson. Most keys are copied only when present, so field initializers or values
 * from an earlier call survive. A fixed group of keys is read unconditionally and falls back to
 * the org.json defaults: 0, false, "", or NaN for optDouble without a default. Region points
 * become LatLngPoint objects, biz_qb is split into an array, and the source object is kept in
 * rawJson; callers read the fields directly after parsing.
 */
package com.gartetia.taxi.core.djentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DjPriceConfig {

	public boolean optionFlag;

	public String discountDesc;
	public String modeType = "0";
	public String name = "";
	public double displusDeduce = 0;
	public double oriQb = 0;
	public double qb = 0;
	public double qbDistance = 0;
	public double qbDistance2;
	public String qbTime;
	public double thdtQbDistance;
	public double thdtQbDistance2;
	public double thdtQbTime;
	public long startTime; //起步时间
	public double oneOrigin = 0;
	public double payMoney;
	public double thdtQb2 = 0;
	public double djx;
	public double couponDiscount;  //优惠券抵用金额
	public double couponDiscountMax;  //优惠券最大值
	public boolean needMoreMoney;
	/**
	 * Null until a parse sees out_region_points; each such parse swaps in a fresh list instead of
	 * appending to the old one.
	 */
	public ArrayList<LatLngPoint> outRegionPoints;
	public double oriOutQbDistance = 0;
	public double outOutQbDistance = 0;
	public double outQbDistance = 0;
	public double outendQbDistance;
	public double outDistance;
	public double outDistancePlus;
	public double outDistancePrice;
	public double outOverflowPrice;
	public boolean outYuantu;
	public boolean outByTotal;
    public boolean countByTime;
    public boolean hideWait;
    public boolean hideOutNotice;
    public double countQbTime;
    public  double distancePlus;
    /**
     * The true here holds only before parsing: initWithJson reads is_int_distance unconditionally,
     * so a config without that key ends with false.
     */
    public boolean isIntDistance = true;
    public int waitPlus;
    public double jiejia;
    public double distancePrice;
    public boolean outAddTime;
    // Set while fares are computed (FareCalculator), not read from the server config.
    public boolean outAddTimeFlag;
    public double discount;
    public double coupon;
    public double countTimePlus;
    /**
     * This and the other initialized values from here down to disWaitsu are read inside has()
     * checks, so each stays in force when the server omits its key.
     */
    public double disDisu = 3.0;
    public String wait = "";
	public String plus = "";
	public String waitMinute = "";
	public boolean daohangOut;
	public boolean daohangMulti;
    public int disRaduis = 50;
	public double disDisuLow = 6.9;
	public int lowRaduisSpeed = 5;
	public boolean disuWait = false;
	public double disRaduisLow = 100;
	public int gpsRaduisLow = 100;
	public double disMaxtimeLow = 20;
    public int firstWait;
	public int disStepmax = 100;
	public double disStepmaxLow = 100;
	public boolean moreFilter = true;
	public double waitPrice;
	public boolean needRecord;
	public int realTrackTime;
	public double disWaitsu = 1.0;
	public int vip;
	public boolean saveWxd = true;
	/**
	 * Refers to the same JSONObject passed to initWithJson, not a copy, so later edits to that
	 * object show through here.
	 */
	public JSONObject rawJson;
    public String templateId = "";
	public String kefuPhone;
	public String distance;

	public boolean notifyRecord = true;
	public double fdTimePrice;
	public double fdTimePlus;
	public double fdQbTime;
	public double fdQb;
	public double waitMaxDis;
	public int daohangStrategy;
	public double ctthQbDistance;
	public double ctthQb;
	public String[] bizQb;
	public boolean isRound = false;
	public int yongjin;
	public int yikoujia;
	public int countPrices;

	// 第二套跳表
	public double outQbDistance2;
	public double outDistancePlus2;
	public double outDistancePrice2;
	public boolean open_jiupian;
	/**
	 * Created empty by the constructor; initWithJson only ever clears it, and does so whenever
	 * biz_qb is present, so entries put here before such a parse are dropped.
	 */
	public Map<Integer, Double> priceMap = null;

	public DjPriceConfig() {
		priceMap = new HashMap<Integer, Double>();
	}

	/**
	 * One point of the out_region_points list.
	 */
	public static class LatLngPoint {
		public double lat;
		public double lng;
	}

	public void initWithJson(JSONObject map) {
		DjPriceConfig configEntity = this;
		// Only the biz_qb block is guarded: any exception inside it is discarded and parsing
		// carries on with the remaining keys.
		try {
			// Whenever biz_qb is present, priceMap is emptied and the comma-separated value is
			// split, e.g. "5,8,12" gives bizQb = {"5", "8", "12"}; pieces are not trimmed, so "5,
			// 8" keeps " 8".
			if (map.has("biz_qb") ) {
				if(configEntity.priceMap != null){
					configEntity.priceMap.clear();
				}
				configEntity.bizQb = map.optString("biz_qb").split(",");
			}
		}catch (Exception e){}

		if (map.has("discount_desc")) {
			configEntity.discountDesc = map.optString("discount_desc", "");
		}

		// Uses an explicit 0 default, so a non-numeric value gives 0 here, unlike the plain
		// optDouble calls below, which give NaN.
		if (map.has("ctth_qb_distance")) {
			configEntity.ctthQbDistance = map.optDouble("ctth_qb_distance", 0);
		}

		if (map.has("ctth_qb")) {
			configEntity.ctthQb = map.optInt("ctth_qb", 0);
		}

		if (map.has("daohang_strategy")) {
			configEntity.daohangStrategy = map.optInt("daohang_strategy", 0);
		}

		if (map.has("wait_maxdis")) {
			configEntity.waitMaxDis = map.optDouble("wait_maxdis");
		}

		if (map.has("fd_time_price")) {
			configEntity.fdTimePrice = map.optDouble("fd_time_price");
		}

		if (map.has("fd_time_plus")) {
			configEntity.fdTimePlus = map.optDouble("fd_time_plus");
		}

		if (map.has("fd_qb_time")) {
			configEntity.fdQbTime = map.optDouble("fd_qb_time");
		}

		if (map.has("fd_qb")) {
			configEntity.fdQb = map.optDouble("fd_qb");
		}

		if (map.has("notify_record")) {
			configEntity.notifyRecord = map.optBoolean("notify_record");
		}

		if (map.has("daohang_out")) {
			configEntity.daohangOut = map.optBoolean("daohang_out");
		}

		if (map.has("daohang_multi")) {
			configEntity.daohangMulti = map.optBoolean("daohang_multi");
		}

		if (map.has("hide_out_notice")) {
			configEntity.hideOutNotice = map.optBoolean("hide_out_notice");
		}

		if (map.has("need_record")) {
			configEntity.needRecord = map.optBoolean("need_record");
		}

		// Points are added in array order, so the list order matches the server's array.
		if (map.has("out_region_points")) {
			JSONArray points = map.optJSONArray("out_region_points");
			configEntity.outRegionPoints = new ArrayList<LatLngPoint>();
			for (int i = 0; i < points.length(); i++) {
				LatLngPoint pt = new LatLngPoint();
				JSONObject p = points.optJSONObject(i);
				// A point missing lat or lng keeps 0.0 for that coordinate and is still added, so
				// each array element yields one point.
				if (p.has("lat")) {
					pt.lat = p.optDouble("lat");
				}
				if (p.has("lng")) {
					pt.lng = p.optDouble("lng");
				}
				configEntity.outRegionPoints.add(pt);
			}
		}

		if (map.has("ori_out_qb_distance")) {
			configEntity.oriOutQbDistance = map.optDouble("ori_out_qb_distance");
		}
		if (map.has("out_out_qb_distance")) {
			configEntity.outOutQbDistance = map.optDouble("out_out_qb_distance");
		}
		if (map.has("real_track_time")) {
			configEntity.realTrackTime = map.optInt("real_track_time");
		}
		if (map.has("yikoujia")) {
			configEntity.yikoujia = map.optInt("yikoujia");
		}
		if (map.has("outend_qb_distance")) {
			configEntity.outendQbDistance = map.optDouble("outend_qb_distance");
		}
		if (map.has("thdt_qb_time")) {
			configEntity.thdtQbTime = map.optDouble("thdt_qb_time");
		}
		if (map.has("thdt_qb_distance")) {
			configEntity.thdtQbDistance = map.optDouble("thdt_qb_distance");
		}
		if (map.has("thdt_qb_distance2")) {
			configEntity.thdtQbDistance2 = map.optDouble("thdt_qb_distance2");
		}
		if (map.has("ori_qb")) {
			configEntity.oriQb = map.optDouble("ori_qb");
		}
		if (map.has("more_filter")) {
			configEntity.moreFilter = map.optBoolean("more_filter");
		}
		if (map.has("out_yuantu")) {
			configEntity.outYuantu = map.optBoolean("out_yuantu");
		}
		if (map.has("out_distance")) {
			configEntity.outDistance = map.optDouble("out_distance");
		}
		if (map.has("hide_wait")) {
			configEntity.hideWait = map.optBoolean("hide_wait");
		}
		if (map.has("out_addtime")) {
			configEntity.outAddTime = map.optBoolean("out_addtime");
		}
		if (map.has("kefu_phone")) {
			configEntity.kefuPhone = map.optString("kefu_phone");
		}
		if (map.has("distance")) {
			configEntity.distance = map.optString("distance");
		}
		if (map.has("jiejia")) {
			configEntity.jiejia = map.optDouble("jiejia");
		}
		if (map.has("save_wxd")) {
			configEntity.saveWxd = map.optBoolean("save_wxd");
		}
		if (map.has("out_overflow_price")) {
			// Read as a double, so the fraction of a price like 3.5 is kept.
			configEntity.outOverflowPrice = map.optDouble("out_overflow_price");
		}
		if (map.has("out_bytotal")) {
			configEntity.outByTotal = map.optBoolean("out_bytotal");
		}
		if (map.has("out_distance_plus")) {
			configEntity.outDistancePlus = map.optDouble("out_distance_plus");
		}
		if (map.has("out_distance_price")) {
			configEntity.outDistancePrice = map.optDouble("out_distance_price");
		}
		if (map.has("out_qb_distance")) {
			configEntity.outQbDistance = map.optDouble("out_qb_distance");
		}
		if (map.has("need_more_money")) {
			configEntity.needMoreMoney = map.optBoolean("need_more_money");
		}
		if (map.has("coupon_discount")) {
			configEntity.couponDiscount = map.optDouble("coupon_discount");
		}
		if (map.has("coupon_discount_max")) {
			configEntity.couponDiscountMax = map.optDouble("coupon_discount_max");
		}
		if (map.has("djx")) {
			configEntity.djx = map.optDouble("djx");
		}
		if (map.has("displus_deduce")) {
			configEntity.displusDeduce = map.optDouble("displus_deduce");
		}
		if (map.has("dis_maxtime_low")) {
			configEntity.disMaxtimeLow = map.optDouble("dis_maxtime_low");
		}

		if (map.has("dis_raduis_low")) {
			configEntity.disRaduisLow = map.optDouble("dis_raduis_low");
		}
		if (map.has("dis_disu_low")) {
			configEntity.disDisuLow = map.optDouble("dis_disu_low");
		}

		if (map.has("dis_stepmax_low")) {
			configEntity.disStepmaxLow = map.optDouble("dis_stepmax_low");
		}

		if (map.has("count_bytime")) {
			configEntity.countByTime = map.optBoolean("count_bytime");
		}
		if (map.has("count_qb_time")) {
			configEntity.countQbTime = map.optDouble("count_qb_time");
		}
		// From here the base fare keys are read without has() checks: a missing qb_distance or qb
		// sets NaN, a missing qb_time sets "", and earlier values are overwritten either way.
		configEntity.qbDistance = map.optDouble("qb_distance");
		if (map.has("qb_distance2")) {
			configEntity.qbDistance2 = map.optDouble("qb_distance2");
		}
		configEntity.qbTime = map.optString("qb_time");
		configEntity.qb = map.optDouble("qb");
		if (map.has("thdt_qb2")) {
			configEntity.thdtQb2 = map.optDouble("thdt_qb2");
		}

		if (map.has("count_time_plus")) {
			configEntity.countTimePlus = map.optDouble("count_time_plus");
		}
		// Also unconditional: a missing distance_plus or distance_price yields NaN.
		configEntity.distancePlus = map.optDouble("distance_plus");// 首公里费用
		configEntity.isIntDistance = map.optBoolean("is_int_distance");// 是否是整数计费
		configEntity.distancePrice = map.optDouble("distance_price");// 单公里费用
		// wait_plus and first_wait fall back to 0, and wait_price and discount to NaN, when
		// missing.
		configEntity.waitPlus = map.optInt("wait_plus");
		configEntity.firstWait = map.optInt("first_wait");
		configEntity.waitPrice = map.optDouble("wait_price");
		configEntity.discount = map.optDouble("discount");
		if (map.has("dis_waitsu")) {
			configEntity.disWaitsu = map.optInt("dis_waitsu");
		}
		if (map.has("low_raduis_speed")) {
			configEntity.lowRaduisSpeed = map.optInt("low_raduis_speed");
		}
		if (map.has("dis_stepmax")) {
			configEntity.disStepmax = map.optInt("dis_stepmax");
		}
		if (map.has("disu_wait")) {
			configEntity.disuWait = map.optBoolean("disu_wait");
		}

		if (map.has("open_jiupian")) {
			configEntity.open_jiupian = map.optBoolean("open_jiupian");
		}
		if (map.has("gps_raduis_low")) {
			configEntity.gpsRaduisLow = map.optInt("gps_raduis_low");
		}
		if (map.has("dis_raduis")) {
			configEntity.disRaduis = map.optInt("dis_raduis");
		}
		if (map.has("dis_disu")) {
			configEntity.disDisu = map.optDouble("dis_disu");
		}
		// The values below are unconditional as well: missing coupon, pay_money and one_origin
		// become NaN through optDouble, vip, start_time and yongjin become 0, is_round becomes
		// false, and the strings become "".
		configEntity.coupon = map.optDouble("coupon");
		configEntity.payMoney = map.optDouble("pay_money");
		configEntity.vip = map.optInt("vip");
		configEntity.oneOrigin = map.optDouble("one_origin");
		configEntity.startTime = map.optLong("start_time");
		configEntity.isRound = map.optBoolean("is_round");
		configEntity.plus = map.optString("plus");
		configEntity.wait = map.optString("wait");

		configEntity.waitMinute = map.optString("wait_minute");
		configEntity.name = map.optString("name");
		configEntity.templateId = map.optString("template_id");
		configEntity.yongjin = map.optInt("yongjin");
		configEntity.rawJson = map;
		// The key is camel-case, unlike the others; when it is absent modeType becomes "",
		// replacing the "0" it started with.
		configEntity.modeType = map.optString("modeType");
		// count_prices and the second out_* set are guarded by has() again, so they keep their
		// previous values when omitted.
		if (map.has("count_prices")) {
			configEntity.countPrices = map.optInt("count_prices");
		}
		if (map.has("out_qb_distance2")) {
			configEntity.outQbDistance2 = map.optDouble("out_qb_distance2");
		}
		if (map.has("out_distance_plus2")) {
			configEntity.outDistancePlus2 = map.optDouble("out_distance_plus2");
		}

		if (map.has("out_distance_price2")) {
			configEntity.outDistancePrice2 = map.optDouble("out_distance_price2");// 单公里费用
		}

	}
}

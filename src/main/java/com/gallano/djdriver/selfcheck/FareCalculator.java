/*
 * Computes a trip fare from a DjPriceConfig. calcTotalPrice adds a start price, a per-block charge
 * on distance or minutes, and a wait charge. It then applies business, long-distance and
 * out-of-region surcharges, a rate multiplier, an alternative fare and deductions, and records the
 * parts in a CECostPrice. The other methods supply the surcharge and business pieces it adds.
 * State is shared through the application object: calcSurcharge sets outRegionRate and
 * calcTotalPrice sets outDistanceRate and outDistanceNoticed, and both rates are read later in the
 * same calcTotalPrice call to scale the total.
 */
package com.gallano.djdriver.selfcheck;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.gartetia.taxi.core.djentity.CECostPrice;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.DjPriceConfig;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.NumberFormatter;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.util.TrackHelper;
import com.gallano.djdriver.util.PointInPolygonChecker;
import com.baidu.tts.sample.BaiDuPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FareCalculator {
	
	/**
	 * Returns an extra charge, or 0 when outRegionPoints is null or empty. Past outQbDistance with
	 * outOverflowPrice positive, it adds no money but stores outRegionRate in app state: 0 if the
	 * first and last points of outRout both lie inside the fence, otherwise outOverflowPrice/100
	 * (50 gives 0.5). Without outOverflowPrice it charges started outDistancePlus blocks of
	 * trackDistance plus calcOverflowFee. For Business orders the result is replaced by
	 * calcBusinessDistanceFee whether or not the threshold was passed.
	 */
	public static double calcSurcharge(OrderInfo order, Context context,
			DjPriceConfig priceConfig, double trackDistance,
			String countDistance, ArrayList<LocationPoint> outRout) {
		double outAddPr = 0;
		double newmount = 0;

		double counttime = 0;// 距离
		// counttime stays 0 when countDistance does not parse as a number.
		try {
			counttime = new BigDecimal(countDistance).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {}
		
		if (priceConfig.outRegionPoints != null
				&& priceConfig.outRegionPoints.size() > 0) {

			// 计算是否圈外
			if (counttime > priceConfig.outQbDistance) {

				if (priceConfig.outOverflowPrice > 0) {
					MainApp app = (MainApp) context.getApplicationContext();
					if (PointInPolygonChecker.isInsideFence(false, context,
							priceConfig.outRegionPoints,
							outRout.get(0))
							&& PointInPolygonChecker
									.isInsideFence(
											false,
											context,
											priceConfig.outRegionPoints,
											outRout.get(outRout.size() - 1))) {
						app.getAppState().outRegionRate = 0;
					} else {
						app.getAppState().outRegionRate = (double) priceConfig.outOverflowPrice / 100;
					}
				} else if (trackDistance > 0) {
					// Example: trackDistance 25, outDistancePlus 10 and outDistancePrice 5 give
					// ceil(2.5) = 3 blocks, so 15.
					outAddPr = Math.ceil(trackDistance
							/ priceConfig.outDistancePlus)
							* priceConfig.outDistancePrice;
					outAddPr += calcOverflowFee(priceConfig, trackDistance);
				}
			}

			// This assignment overwrites any value computed above rather than adding to it.
			if (order.order_type == CEDJBase.OrderType.Business) {
				outAddPr = calcBusinessDistanceFee(outRout, priceConfig, order,
						counttime);
			}
		}

		newmount += outAddPr;
		return newmount;
	}
	
	/**
	 * Rounds half-up to two decimals; text that BigDecimal cannot parse throws.
	 */
	public static double parseMoney(String valueStr) {
		return new BigDecimal(valueStr).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}

	/**
	 * Returns the fare and stores its parts in costPrice; when isNeedUpData is true it also
	 * rewrites priceConifg.coupon. seconds is the trip time, converted to minutes. countDistance
	 * is the distance as text. stk is the track distance used by the surcharge and
	 * alternative-fare steps. sec is removed, in whole minutes, from the time in the alternative
	 * fare. vip 1 returns 0, and a positive oneOrigin returns that flat price, before anything
	 * else is computed.
	 */
	public static double calcTotalPrice(long sec, double seconds, Context context, 
			DjPriceConfig priceConifg, CECostPrice costPrice,
			String countDistance, boolean isNeedUpData,
			OrderInfo orderInfo, double stk, ArrayList<LocationPoint> outRout) {
		// 计算公式各项
		if (costPrice == null) {
			// A fresh CECostPrice lets every later step write its fields even when the caller
			// passed none.
			costPrice = new CECostPrice();
		}

		MainApp app = (MainApp) context.getApplicationContext();

		// Without a config it shows a retry toast, finishes the Activity and returns 0.
		if (priceConifg == null) {
			try {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				((Activity) context).finish();

				return 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		double mountPrice = priceConifg.qb; // 起步价
		double mountdis = seconds / 60.0;// 时长
		String counttime;
		double qbmount = 0;
		double qbdis = 0;
		// countByTime picks the unit. Minutes use countQbTime and countTimePlus; distance uses
		// qbDistance and distancePlus. qbdis is the allowance covered by the start price and
		// qbmount the size of each charged block.
		if (priceConifg.countByTime) {
			counttime = "" + mountdis;
			qbdis += priceConifg.countQbTime;
			qbmount += priceConifg.countTimePlus;
		} else {
			counttime = countDistance;
			qbdis += priceConifg.qbDistance;
			qbmount += priceConifg.distancePlus;
		}

		// 合理化
		costPrice.mOneOrigin = "0";
		if (priceConifg.vip == 1) {
			costPrice.mTotal = 0;
			// VIP trips are free, and the config's countPrices is zeroed too.
			priceConifg.countPrices = 0;
			return 0;
		}
		
		if(priceConifg.oneOrigin> 0) {
			costPrice.mOneOrigin = priceConifg.oneOrigin + "";
			return priceConifg.oneOrigin;
		}

		// qb
		costPrice.mQbDistance = priceConifg.qbDistance + "";
		costPrice.mQbValue = priceConifg.qbTime;
		costPrice.mQb = priceConifg.qb;

		double newmountPrice = 0.0;
		double mountdis2 = parseMoney(counttime);

		// 更新距离
		costPrice.mDistanceValue = mountdis2 - qbdis;
		// mDistanceValue above keeps the unrounded amount past the allowance. With isIntDistance
		// the billed value is rounded: half-up with isRound (4.5 becomes 5), otherwise always up
		// (4.1 becomes 5).
		if (priceConifg.isIntDistance) {
			if (priceConifg.isRound) {
				mountdis2 = Math.round(mountdis2);
			} else {
				mountdis2 = Math.ceil(mountdis2);
			}
		}

		double newcontDis = mountdis2;

		// 满足条件时按 ctthQb 及其距离起步
		double startPrice = mountPrice;
		double startDis = qbdis;
		// For distance pricing, the ctthQb package and its allowance ctthQbDistance replace the
		// normal start once the trip reaches that allowance, but only if the allowance is not
		// below qbdis.
		if (!priceConifg.countByTime) {
			if (priceConifg.ctthQb > 0) {
				if ((mountdis2 >= priceConifg.ctthQbDistance) && (priceConifg.ctthQbDistance >= qbdis)) {
					startPrice = priceConifg.ctthQb;
					startDis = priceConifg.ctthQbDistance;
				}
			}
		}

		// 计算是否圈外
		if (priceConifg.outDistance > 0 && newcontDis > priceConifg.outDistance) {
			// 圈外处理
			if (priceConifg.outOverflowPrice > 0) {
				// Past outDistance with outOverflowPrice set, distance is billed at the normal
				// rate and outOverflowPrice/100 is stored as outDistanceRate for the later rate
				// step. The voice notice plays only while that stored rate is still 0 and notices
				// are not hidden.
				if (app.getAppState().outDistanceRate == 0 && !ConfigPrefs.getHideOutNotice(context)) {
					BaiDuPlayer
							.getIntance()
							.play("当前总里程已超"
									+ priceConifg.outDistance
									+ "公里，您已进入远途模式，需加收"
									+ NumberFormatter
											.formatPrice((double) priceConifg.outOverflowPrice / 100)
									+ "倍作为司机补贴，敬请知悉。客户您好，当前总里程已超"
									+ priceConifg.outDistance
									+ "公里，您已进入远途模式，需加收"
									+ NumberFormatter
											.formatPrice((double) priceConifg.outOverflowPrice / 100)
									+ "倍作为司机补贴，敬请知悉。");
				}

				app.getAppState().outDistanceRate = (double) priceConifg.outOverflowPrice / 100;

				double mountdis3 = newcontDis - startDis;

				if (mountdis3 < 0) {
					mountdis3 = 0;
					costPrice.mDistanceValue = mountdis3;
				}

				// Example: mountdis3 7, qbmount 2 and distancePrice 10 give ceil(3.5) = 4 blocks,
				// so 40.
				newmountPrice = priceConifg.distancePrice
						* ((int) (Math.ceil(mountdis3 / qbmount)));
			} else {
				// Without a multiplier, distance up to outDistance is billed at distancePrice and
				// the rest at outDistancePrice per outDistancePlus. outDistanceNoticed limits the
				// announcement to once, even when notices are hidden. Example: startDis 3,
				// outDistance 20, qbmount 5 and distancePrice 10 give ceil(17/5) × 10 = 40. Then
				// 30 km with outDistancePlus 4 and outDistancePrice 8 adds ceil(10/4) × 8 = 24.
				if (!app.getAppState().outDistanceNoticed) {
					if(!ConfigPrefs.getHideOutNotice(context)){
						BaiDuPlayer
						.getIntance()
						.play("当前总里程已超过"
								+ NumberFormatter.formatPrice(priceConifg.outDistance)
								+ "公里，您已进入远途模式，计费标准将调整为每"
								+ NumberFormatter.formatPrice(priceConifg.outDistancePlus)
								+ "公里"
								+ NumberFormatter.formatPrice(priceConifg.outDistancePrice)
								+ "元，敬请知悉。当前总里程已超过"
								+ NumberFormatter.formatPrice(priceConifg.outDistance)
								+ "公里，您已进入远途模式，计费标准将调整为每"
								+ NumberFormatter.formatPrice(priceConifg.outDistancePlus)
								+ "公里"
								+ NumberFormatter.formatPrice(priceConifg.outDistancePrice)
								+ "元，敬请知悉。");
					}
					app.getAppState().outDistanceNoticed = true;
				}
				// 里程
				newmountPrice = priceConifg.distancePrice
						* Math.ceil((priceConifg.outDistance - startDis)
								/ qbmount);
				// 圈外里程
				newmountPrice += priceConifg.outDistancePrice
						* Math.ceil((newcontDis - priceConifg.outDistance)
								/ priceConifg.outDistancePlus);
			}
		} else {
			// 里程
			// 近途
			mountdis2 -= startDis;
			// 里程
			if (mountdis2 < 0) {
				// A trip inside the allowance pays only the start price, and its recorded distance
				// beyond the allowance becomes 0.
				mountdis2 = 0;
				costPrice.mDistanceValue = mountdis2;
			}

			newmountPrice = (int) (Math.ceil(mountdis2 / qbmount))
					* priceConifg.distancePrice;
		}
		
		costPrice.mDistance = newmountPrice;

		// 停车信息
		double time1 = SelfReportPrefs
				.getSelfReportDrivingMidWaitTime(context) / 60.0;
		// The stored wait value is divided by 60 and rounded up, so 61 becomes 2.
		costPrice.mWaitValue = (int) Math.ceil(time1);
		double mountwaitPrice = 0.0;// 停车加收
		double waittime = 0.0;// 等待时间
		waittime = Math.ceil(time1);
		// When firstWait equals waitPlus, no free time is subtracted: once waittime reaches it,
		// each full block counts (10 and 25 give 2 blocks). Otherwise only time past firstWait is
		// charged, each started block counting (firstWait 10, waitPlus 5, wait 22 give ceil(12/5)
		// = 3).
		if (priceConifg.firstWait == priceConifg.waitPlus) {
			if (waittime >= priceConifg.firstWait) {
				mountwaitPrice = Math.floor(waittime
						/ priceConifg.waitPlus)
						* priceConifg.waitPrice;
			}
		} else {
			if (waittime > priceConifg.firstWait) {
				double price = priceConifg.waitPrice;
				double realwaitmount = waittime - priceConifg.firstWait;
				double mount = Math.ceil(realwaitmount / priceConifg.waitPlus);
				mountwaitPrice = price * mount;
			}
		}

		costPrice.mWait = mountwaitPrice;
		costPrice.mCoupon = priceConifg.coupon;
		costPrice.mDiscount = priceConifg.discount + "";
		double addprice = newmountPrice;
		// If the normal start was kept and ctthQb is larger, then while the trip is shorter than
		// ctthQbDistance the distance charge is capped at the gap. Start price plus distance
		// therefore stays at most ctthQb.
		if (priceConifg.ctthQb > startPrice) {
			if (newcontDis < priceConifg.ctthQbDistance
					&& newmountPrice > (priceConifg.ctthQb - startPrice)) {
				addprice = priceConifg.ctthQb - startPrice;
			}
		}

		double newmount = startPrice + addprice + mountwaitPrice;

		// 计时单不需要算夜间加价
		if (!priceConifg.countByTime) {
			// For Business orders, calcNightFee replaces the whole sum, wait charge included; any
			// exception there makes the base 0.
			if (orderInfo.order_type == CEDJBase.OrderType.Business) {
				// 计算夜间加价
				try {
					newmount = calcNightFee(context, priceConifg,
							countDistance, startDis, qbmount, priceConifg.qbDistance2);
				} catch (Exception e) {
					newmount = 0;
				}
			}

			// displusDeduce is subtracted only for trips past the allowance when no outDistance is
			// configured.
			if (newcontDis > startDis && priceConifg.outDistance <= 0) {
				if (priceConifg.displusDeduce > 0) {
					newmount = newmount - priceConifg.displusDeduce;
				}
			}
		}

		// This call sets outRegionRate, which the multiplier step below reads, so it has to run
		// before that step.
		double outAddPr = calcSurcharge(orderInfo, context,
				priceConifg, stk, countDistance, outRout);

		// Past outQbDistance2, each started outDistancePlus2 block adds outDistancePrice2.
		if (priceConifg.outQbDistance2 > 0
				&& newcontDis > priceConifg.outQbDistance2) {// 长途
			if (priceConifg.outDistancePlus2 > 0) {
				outAddPr += Math.ceil((newcontDis - priceConifg.outQbDistance2)
						/ priceConifg.outDistancePlus2)
						* priceConifg.outDistancePrice2;// 延伸费用
			}
		}

		newmount = newmount + outAddPr;

		// The rate scales the total, less the wait charge when outOverflowPrice is positive; the
		// out-of-region rate takes precedence over the long-distance rate. Example: total 200,
		// wait 20 and rate 0.5 give 200 + 180 × 0.5 = 290.
		if (app.getAppState().outRegionRate > 0) {
			double daolu = 0;

			if (priceConifg.outOverflowPrice > 0) {
				daolu = costPrice.mWait;
			}

			newmount = newmount
					+ (newmount - daolu)
					* ((double) app.getAppState().outRegionRate);
		} else if (app.getAppState().outDistanceRate > 0) {
			double daolu = 0;

			if (priceConifg.outOverflowPrice > 0) {
				daolu = costPrice.mWait;
			}

			newmount = newmount
					+ (newmount - daolu)
					* ((double) app.getAppState().outDistanceRate);
		}

		// With fdQb set, an alternative fare is built from fdQb, track-distance blocks, time
		// beyond fdQbTime and the wait charge. outAddTimeFlag is true when that alternative is
		// lower, and TimeUtil.min then picks the result.
		if (priceConifg.fdQb > 0) {
			double fdtk = Math.ceil(stk / priceConifg.distancePlus)
					* priceConifg.distancePrice;// 里程费用

			// When outDistancePrice is exactly 0.01, the main total swaps the surcharge for
			// calcOverflowFee on stk; otherwise the surcharge goes into the alternative's distance
			// part.
			if (priceConifg.outDistancePrice == 0.01) {
				newmount = newmount - outAddPr + calcOverflowFee(priceConifg, stk);
			} else {
				fdtk += outAddPr;
			}

			double fdAddTime = 0;

			double Time3 = priceConifg.fdQbTime;

			// sec is a long, so integer division drops partial minutes: 90 removes 1.
			if (sec > 0) {
				mountdis -= (sec / 60);
			}
			if (mountdis > Time3) {
				fdAddTime = Math.ceil((mountdis - Time3)
						/ priceConifg.fdTimePlus)
						* priceConifg.fdTimePrice;// 延伸费用
			}

			double fdmount = priceConifg.fdQb + fdAddTime + fdtk
					+ mountwaitPrice;

			if (fdmount < newmount) {
				priceConifg.outAddTimeFlag = true;
			} else {
				priceConifg.outAddTimeFlag = false;
			}

			newmount = TimeUtil.min(newmount, fdmount);
		}

		// With couponDiscount 8 and a total of 100, the coupon is (1 − 0.8) × 100 = 20.0, rounded
		// to one decimal, then compared with couponDiscountMax via TimeUtil.min. Discount, coupon
		// and payMoney are then subtracted.
		if (isNeedUpData) {

			// 优惠券
			if (priceConifg.couponDiscount > 0) {
				BigDecimal bigDecimal = new BigDecimal((1 - (priceConifg.couponDiscount / 10)) * newmount);
				double mountMatingLing = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				priceConifg.coupon = TimeUtil.min(priceConifg.couponDiscountMax,
						mountMatingLing);
			}

			newmount = newmount - priceConifg.discount - priceConifg.coupon
					- priceConifg.payMoney;
		}

		costPrice.mTotal = newmount;

		return newmount;
	}
	
	/**
	 * Charges each started outDistancePlus2 block of stk beyond outOutQbDistance at
	 * outDistancePrice2, or 0 when that threshold is not positive or not passed. Example: stk 38,
	 * threshold 30, block 5 and price 10 give ceil(1.6) = 2, so 20.
	 */
	private static double calcOverflowFee(DjPriceConfig priceConifg,
			double stk) {
		double outAddPr;
		if (priceConifg.outOutQbDistance > 0
				&& stk > priceConifg.outOutQbDistance) {// 长途
			outAddPr = Math.ceil((stk - priceConifg.outOutQbDistance)
					/ priceConifg.outDistancePlus2)
					* priceConifg.outDistancePrice2;
		} else {
			outAddPr = 0;
		}
		return outAddPr;
	}
	/**
	 * Applies the same wait rules as calcTotalPrice. It returns the rounded-up wait minutes when
	 * they would be charged, otherwise 0. With no config it shows a retry toast, finishes the
	 * Activity and returns 0.
	 */
	public static double calcBillableWaitTime(Context context, DjPriceConfig priceConifg) {
		if (priceConifg == null) {
			try {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				((Activity) context).finish();
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		double newmount = 0;
		double mountwaitPrice = 0.0;// 停车加收
		double waittime = 0.0;// 等待时间
		double time1 = SelfReportPrefs
				.getSelfReportDrivingMidWaitTime(context) / 60.0;
		waittime = Math.ceil(time1);
		if (priceConifg.firstWait == priceConifg.waitPlus) {
			if (waittime >= priceConifg.firstWait) {
				mountwaitPrice = Math.floor(waittime
						/ priceConifg.waitPlus)
						* priceConifg.waitPrice;
			}
		} else {
			if (waittime > priceConifg.firstWait) {
				double price = priceConifg.waitPrice;
				double realwaitmount = waittime - priceConifg.firstWait;
				newmount = price
						* Math.ceil(realwaitmount / priceConifg.waitPlus);
				mountwaitPrice = newmount;
			}
		}
		return mountwaitPrice>0?waittime:0;
	}
	
	
	/**
	 * Business fare: djx, plus the start price of the matching bizQb hour band, plus distance
	 * blocks past the allowance. Elapsed time runs from the start value stored in seconds, in
	 * minutes less firstWait, then becomes whole hours. Beyond 24 hours, the allowance and start
	 * price are multiplied by the number of started days.
	 */
	private static double calcNightFee(Context context, DjPriceConfig priceConfig,
			String countDistance, double qbdis, double qbmount, double cthqdis) {

		long starttime = SelfReportPrefs.getSelfCheckOutStartTime(context);

		long dayTimeSpent;
		dayTimeSpent = (((System.currentTimeMillis() / 1000) - starttime) / 60) - priceConfig.firstWait;

		double time4 = dayTimeSpent / (double) 60;
		// Example: 130 minutes after firstWait gives ceil(2.17) = 3 hours.
		dayTimeSpent = TimeUtil.max(1, (int) Math.ceil(time4));

		double countDistance2 = new BigDecimal(countDistance).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();

		String time = "";
		int size = priceConfig.bizQb.length;
		double qibu = 0;
		boolean isSs = false;
		boolean isCthq = false;
		for (int i = 0; i < size; i++) {
			// 每段形如 "开始-结束:价格"
			String[] type = priceConfig.bizQb[i].split(":");
			for (int j = 0; j < type.length; j++) {
				time = type[j];
				String[] type2 = time.split("-");
				if (type2.length == 2) {
					int s = Integer.parseInt(type2[0]);
					int e = Integer.parseInt(type2[1]);
					qibu = Double.parseDouble(type[j + 1]);
					if (s < dayTimeSpent && dayTimeSpent <= e && e < 24) {
						isCthq = true;
						isSs = true;
						break;
					}
				}
			}
			if (isSs) {
				break;
			}
		}
		// A matching band switches the allowance to cthqdis, which the caller passes as
		// qbDistance2.
		if (isCthq) {
			qbdis = cthqdis;
		}

		if (dayTimeSpent > 24) {
			// Example: 30 hours give 2 days, doubling both the allowance and the start price.
			int wk = (int) Math.ceil(dayTimeSpent / (double) 24); // 向上取整
			qbdis *= wk;
			qibu *= wk;
		}

		double travelPrice = countDistance2 > qbdis
				? Math.ceil((countDistance2 - qbdis) / qbmount) * priceConfig.distancePrice
				: 0;

		return priceConfig.djx + qibu + travelPrice;
	}

	/**
	 * For Business orders with more than three track points, takes the straight-line distance
	 * between the first and last point, divided by 1000. It charges each started outDistancePlus
	 * block beyond outQbDistance; counttime is not used. Example: 12.4, threshold 10, block 1 and
	 * price 3 give 3 × 3 = 9.
	 */
	public static double calcBusinessDistanceFee(ArrayList<LocationPoint> track,
			DjPriceConfig priceConfig, OrderInfo order, double counttime) {
		double distance = 0;
		if (order.order_type == CEDJBase.OrderType.Business) {
			if (track.size() > 3) {
				double meter = TrackHelper.pointDistance(track.get(0),
						track.get(track.size() - 1));
				double meterKm = meter / 1000;
				if (meterKm > priceConfig.outQbDistance) {
					distance = Math.ceil((meterKm - priceConfig.outQbDistance)
							/ priceConfig.outDistancePlus)
							* priceConfig.outDistancePrice;
				}
			}
		}
		return distance;
	}
	
}

/*
 * Measures mileage along recorded LocationPoints and decides whether a new location fix is
 * plausible enough to keep. Distances are AMapUtils straight-line metres and timestamps are
 * compared in seconds, so the speed limits are in metres per second. The mileage methods first
 * drop jump-back and teleport points with filterTrackPoints, then sum segment lengths. The
 * validity checks read thresholds from ConfigPrefs and update lastOrder, nextOrder and a driving
 * track cached through SelfReportPrefs, so each result depends on the fixes checked before it.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.gallano.djdriver.app.DriverAppData;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.DriverGeo;
import com.gallano.djdriver.entity.LocationPoint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹相关的逻辑处理
 */
public class TrackHelper {
    /**
     * Keeps a window of the last three driver positions. Each call copies the current coordinates
     * into a new DriverGeo, so later moves of the live geo leave the history alone, and the oldest
     * entry is dropped once there are more than three.
     */
    public static void addRecentGeo(MainApp app) {
        if (app.getAppState().geoHistory == null) {
            app.getAppState().geoHistory = new ArrayList<>();
        }

        final DriverGeo item = new DriverGeo();
        item.mLatitude = app.getAppState().getDriverGeo().mLatitude;
        item.mLongitude = app.getAppState().getDriverGeo().mLongitude;
        app.appState.geoHistory.add(item);
        if (app.appState.geoHistory.size() > 3) {
            app.appState.geoHistory.remove(0);
        }
    }

    /**
     * 计算两个坐标点之间的距离，以m为单位
     *
     * @param lat1
     * @param lng1
     * @param lat2
     * @param lng2
     * @return
     */
    public static double lineDistance(double lat1, double lng1, double lat2, double lng2) {
        return AMapUtils.calculateLineDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
    }
    public static double pointDistance(LocationPoint p1 , LocationPoint p2){
        return AMapUtils.calculateLineDistance(new LatLng(p1.latitude, p1.longitude), new LatLng(p2.latitude, p2.longitude));
    }

    /**
     * Only segments whose two points both have count 1 and status 0 add length. A skipped segment
     * still lets the next one start from its end point.
     */
    public static double calcTrackDistance(List<LocationPoint> trackPoints, boolean showOne) {
        final List<LocationPoint> validPoints = filterTrackPoints(trackPoints);
        int count = validPoints.size();
        if (count <= 1) {
            return 0.0;
        }
        double total = 0;
        for (int i = 0; i < count - 1; i++) {
            final LocationPoint p1 = validPoints.get(i);
            final LocationPoint p2 = validPoints.get(i + 1);
            if (p2.count == 1 && p1.count == 1 && p2.status == 0 && p1.status == 0) {//轨迹点都是自己上传的经纬度并且未经过优化的才计算里程
                total += pointDistance(p1, p2);
            }

        }
        // Truncates to whole decametres before rounding. For example, 12,345.6 m gives 1234, then
        // 12.34 km, which shows as 12.3 when showOne is set.
        int rdsTotal = (int) (total / 10);
        try {
            if (showOne) {
                total = new BigDecimal((double) rdsTotal / 100).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            } else {
                total = new BigDecimal((double) rdsTotal / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        } catch (Exception ex) {
            total = 0.0;
        }
        return total;
    }


    /**
     * Returns unrounded metres and chooses segments by status alone, unlike calcTrackDistance,
     * which also needs count 1. Two or fewer points after filtering give 0.0.
     */
    public static double  sumTrackDistance(List<LocationPoint> trackPoints){
        final List<LocationPoint> validPoints = filterTrackPoints(trackPoints);
        int count = validPoints.size();
        if (count <= 2) {
            return 0.0;
        }
        double total = 0;
        for (int i = 0; i < count - 1; i++) {
            final LocationPoint p1 = validPoints.get(i);
            final LocationPoint p2 = validPoints.get(i + 1);
            if (p2.status == 0 && p1.status == 0) {//未经过优化的轨迹点才计算里程
                total += pointDistance(p1,p2);
            }

        }
        return total;
    }
    /**
     * pointCount is the number of decimals, and String.format rounds: 1234.5 m with pointCount 2
     * gives "1.23". A zero total returns "0.0" whatever pointCount is.
     */
    public static String formatTrackDistance(List<LocationPoint> trackPoints, int pointCount) {
        double total = sumTrackDistance(trackPoints);
        if (total == 0) return "0.0";
        return String.format("%." + pointCount + "f", total / 1000);
    }


    /**
     * When getIsJP is set, the ConfigPrefs correction is added in metres. The total is then
     * truncated to decametres, not rounded: 1239 m becomes 123, then 1.23 km, shown as "1.2" or
     * "1.23".
     */
    public static String formatDistanceWithExtra(Context appContext, List<LocationPoint> trackPoints, boolean oneDecimal) {
        double total = sumTrackDistance(trackPoints);
        if (ConfigPrefs.getIsJP(appContext)) {
            total += ConfigPrefs.getDisCha(appContext);//里程修正值
        }
        if (oneDecimal) {
            if (total == 0) {
                return "0.0";
            }
            int rdsTotal = (int) (total / 10);
            double kilo = (double) rdsTotal / 100;
            return String.format("%.1f", kilo);
        } else {
            if (total == 0) {
                return "0.00";
            }
            int rdsTotal = (int) (total / 10);
            double kilo = (double) rdsTotal / 100;
            return String.format("%.2f", kilo);
        }
    }

    /**
     * Lists of ten or fewer points come back unchanged, as the same list. Longer lists keep
     * indices 0 to 5 as they are and test each later point against the last kept point and the
     * first point. The loop stops before the final point, which is never added.
     */
    private static List<LocationPoint> filterTrackPoints(List<LocationPoint> trackPoints) {
        final List<LocationPoint> filteredPoints = new ArrayList<>();
        int count = trackPoints.size();
        if (count <= 10) {
            return trackPoints;
        }
        for (int i = 0; i < count - 1; i++) {
            if (i <= 5) {
                filteredPoints.add(trackPoints.get(i));
                continue;
            }
            boolean isValid = true;
            // waitDis is how far the kept track has got from the start. From 2000 m on, a point
            // within 260 m of the start is dropped; from 1300 m on, a point within 100 m is
            // dropped.
            double waitDis = pointDistance(filteredPoints.get(filteredPoints.size() - 1), trackPoints.get(0));
            if (waitDis >= 2000 && pointDistance(trackPoints.get(i), trackPoints.get(0)) <= 260) {
                isValid = false;
            }
            if (waitDis >= 1300 && pointDistance(trackPoints.get(i), trackPoints.get(0)) <= 100) {
                isValid = false;
            }
            final LocationPoint p1 = filteredPoints.get(filteredPoints.size() - 1);
            final LocationPoint p2 = trackPoints.get(i);
            double speed1 = pointDistance(p1, p2);
            // A jump over 1300 m is kept only if it stays within 34 m per elapsed second. For
            // example, 1500 m over 50 s passes (limit 1700 m), but over 40 s it is dropped (limit
            // 1360 m).
            if (speed1 > 1300) {
                //时差
                long timeDiff13 = Math.abs(trackPoints.get(i).timestamp - p1.timestamp);
                if (speed1 > 34 * timeDiff13) {
                    isValid = false;
                }
            }
            if (isValid) {
                filteredPoints.add(trackPoints.get(i));
            }
        }
        return filteredPoints;
    }


    /**
     * 判断轨迹点在设备是否是静止的
     *
     * @param access
     * @param curTracks
     * @param point
     * @return
     */
    public static boolean isStationary(DriverAppData access, ArrayList<LocationPoint> curTracks, LocationPoint point) {
        //未开启时不做判定，直接返回false
        if (!access.isShowAll) {
            return false;
        }

        //连续几个点相距都小于5米，判定为静止
        int size = curTracks.size();
        // Needs more than three stored points. The new point and the last two must be of type 3, 4
        // or 5. The gaps new-to-last, last-to-second-last and second-last-to-third-last must each
        // be under 5 m.
        if (size > 3) {
            //判断数据源
            if (point.type == 3 || point.type == 4 || point.type == 5) {
                //取得点前三个点
                if ((curTracks.get(size - 1).type == 3 || curTracks.get(size - 1).type == 4 || curTracks.get(size - 1).type == 5) &&
                        (curTracks.get(size - 2).type == 3 || curTracks.get(size - 2).type == 4 || curTracks.get(size - 2).type == 5)) {
                    if (pointDistance(point, curTracks.get(size - 1)) < 5 &&
                            pointDistance(curTracks.get(size - 1), curTracks.get(size - 2)) < 5 &&
                            pointDistance(curTracks.get(size - 2), curTracks.get(size - 3)) < 5) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断定位信息是否合理，剔除漂移
     *
     * @param gaodeLoc
     * @return
     */
    public static boolean isLocationValid(Context context, AMapLocation gaodeLoc, DriverAppData mAccState, LocationPoint appLoc, ArrayList<LocationPoint> curTracks, ArrayList<LocationPoint> orders) {
        if (appLoc.type > 5) {// 过滤掉无效的定位类型
            return false;
        }

        if (appLoc.latitude == 0 || appLoc.longitude == 0) {
            return false;
        }
        // With no accepted points yet, only the low accuracy radius is checked. The fix becomes
        // lastOrder and its accuracy field is zeroed, because that field is reused below to hold a
        // speed.
        if (orders.size() == 0) {//第一个点只判断定位误差
            if (gaodeLoc.getAccuracy() > ConfigPrefs.getDisRaduisLow(context)) {
                return false;
            }
            mAccState.lastOrder = appLoc;
            appLoc.accuracy = 0;
            return true;
        }
        // A GPS fix (type 1) better than the tighter radius runs the driving check only to feed
        // the driving cache; its result is not used here.
        if (gaodeLoc.getAccuracy() < ConfigPrefs.getDisRaduis(context) && appLoc.type == 1) {
            // 精度足够的GPS定位，认为GPS定位最精准
            isDrivingLocationValid(context, gaodeLoc, mAccState, appLoc);
        } else {
            // Otherwise, a fix worse than the low radius for its type is kept only if the device
            // looks stationary, and it must then pass the driving check as well.
            if (gaodeLoc.getAccuracy() > (appLoc.type == 1 ? ConfigPrefs.getGpsRaduisLow(context) : ConfigPrefs.getDisRaduisLow(context))) {
                if (!isStationary(mAccState, curTracks, appLoc)) {
                    return false;
                }
            }
            if (!isDrivingLocationValid(context, gaodeLoc, mAccState, appLoc)) {
                return false;
            }
        }
        int orderCount = orders.size();
        LocationPoint lastPoint = orders.get(orderCount - 1);
        // lastOrder anchors the speed below. It moves on acceptance and on the slow and duplicate
        // rejections, but not on the speed-limit rejections.
        if (mAccState.lastOrder == null) {//第一次进来设置第一个点，之后的点跟这个点做比较
            mAccState.lastOrder = lastPoint;
        }
        double dis = pointDistance(appLoc, mAccState.lastOrder);
        long time = appLoc.timestamp - mAccState.lastOrder.timestamp;
        // finalDis is the average speed in m/s since lastOrder. It is stored in appLoc.accuracy,
        // where the next call reads it back as lastPoint.accuracy.
        double finalDis = dis / Double.valueOf(time);
        appLoc.accuracy = finalDis;

        double disOne = pointDistance(appLoc, lastPoint);
        double th = 36.11;
        // 36.11 m/s is about 130 km/h. For example, 400 m from the last point in 10 s exceeds
        // 361.1 m and is rejected.
        if (disOne > th * (appLoc.timestamp - lastPoint.timestamp)) {// 与最后一个点比较，看是否超过最大速度
            return false;
        }
        // Once there are three accepted points, the speed must stay within 23 m/s of the mean
        // speed of the last two accepted segments.
        if (orderCount > 2) {
            double[] dises = new double[4];
            dises[1] = pointDistance(orders.get(orderCount - 1), orders.get(orderCount - 2)) / Double.valueOf(orders.get(orderCount - 1).timestamp - orders.get(orderCount - 2).timestamp);
            dises[2] = pointDistance(orders.get(orderCount - 2), orders.get(orderCount - 3)) / Double.valueOf(orders.get(orderCount - 2).timestamp - orders.get(orderCount - 3).timestamp);
            double avg = 0;
            double count = 0;
            for (int h = 1; h <= 2; h++) {
                if (dises[h] != Double.NaN)
                {
                    avg += dises[h];
                    count++;
                }
            }
            avg = avg / count;
            if (Math.abs(finalDis - avg) > 23) {//23 误差范围
                return false;
            }
        }
        // With poor accuracy, a slow fix is rejected only if it comes sooner than the configured
        // minimum gap after the last point. With good accuracy, a slow fix whose speed is also
        // close to the last point's speed is rejected as standing still.
        if (gaodeLoc.getAccuracy() > ConfigPrefs.getDisRaduis(context)) {
            if (finalDis < ConfigPrefs.getDisDisuLow(context)) {//误差范围不好定位，而且速度偏下
                time = appLoc.timestamp - lastPoint.timestamp;
                if (time < ConfigPrefs.getDisMaxtimeLow(context)) {
                    return false;
                }
            }
        } else if (finalDis < ConfigPrefs.getDisu(context) && Math.abs(finalDis - lastPoint.accuracy) < ConfigPrefs.getDisu(context)) {//误差范围几以内，而且速度偏下
            mAccState.lastOrder = appLoc;
            return false;
        }

        for (LocationPoint point : orders) {
            if (point.latitude == appLoc.latitude && point.longitude == appLoc.longitude) {//排除定位飘到同一个点
                mAccState.lastOrder = appLoc;
                return false;
            }
        }
        mAccState.lastOrder = appLoc;
        return true;
    }

    /**
     * Checks a fix against its own cached driving track. When the fix passes, it is appended and
     * the whole list is saved back. If isAutoOpen is off, every fix passes and nothing is cached.
     */
    public static boolean isDrivingLocationValid(Context context, AMapLocation gaodeLoc, DriverAppData mAccState, LocationPoint appLoc) {

        if (!mAccState.isAutoOpen) {
            return true;
        }
        final ArrayList<LocationPoint> fenglinTracks = SelfReportPrefs.loadDrivingLocDataFenglin(context);
        if (appLoc.latitude == 0 || appLoc.longitude == 0) {
            return false;
        }
        if (fenglinTracks.size() == 0) {//第一个点直接存起来
            fenglinTracks.add(appLoc);
            SelfReportPrefs.saveDrivingLocDataFenglin(context, fenglinTracks);
            return true;
        }
        int caches = fenglinTracks.size();
        final LocationPoint drivingLastPoint = fenglinTracks.get(caches - 1);
        double dis = pointDistance(appLoc, drivingLastPoint);
        long time = appLoc.timestamp - drivingLastPoint.timestamp;
        double finalDis = dis / Double.valueOf(time);
        final double TH = 36.11;
        Log.e("driving pos", "isDrivingTrackLocValid " + String.valueOf(dis));
        // Applies the same 36.11 m/s limit as isLocationValid, measured from the last cached
        // point.
        if (dis > TH * (appLoc.timestamp - drivingLastPoint.timestamp)) {// 与最后一个点比较，看是否超过最大速度
            return false;
        }
        // The consistency checks start at four cached points. The speed must be within 23 m/s of
        // the mean of the last two cached segments. A fix under 6.9 m/s arriving less than 17 s
        // after the last point is dropped.
        if (caches >= 4) {
            LocationPoint point = fenglinTracks.get(caches - 1);
            long timeNow = System.currentTimeMillis() / 1000;
            long bdDiff123 = timeNow - point.timestamp; // TimeDifference 时间差
            if (bdDiff123 < 3) {
                // 连续定位，仅读取精度
                gaodeLoc.getAccuracy();
            }
            double[] dises = new double[4];
            dises[1] = pointDistance(fenglinTracks.get(caches - 1), fenglinTracks.get(caches - 2)) / Double.valueOf(fenglinTracks.get(caches - 1).timestamp - fenglinTracks.get(caches - 2).timestamp);
            dises[2] = pointDistance(fenglinTracks.get(caches - 2), fenglinTracks.get(caches - 3)) / Double.valueOf(fenglinTracks.get(caches - 2).timestamp - fenglinTracks.get(caches - 3).timestamp);
            double avg = 0;
            double count = 0;
            for (int h = 1; h <= 2; h++) {
                if (dises[h] != Double.NaN)
                {
                    avg += dises[h];
                    count++;
                }
            }
            avg = avg / count;
            if (Math.abs(finalDis - avg) > 23) {
                return false;
            }
            if (finalDis < 6.9 && time < 17) {//误差范围几以内，而且速度偏下
                return false;
            }
        }

        // Duplicate coordinates are rejected only once two or more points are cached.
        if (caches > 1) {
            for (LocationPoint point : fenglinTracks) {
                if (point.latitude == appLoc.latitude && point.longitude == appLoc.longitude) {//排除定位飘到同一个点
                    return false;
                }
            }
        }
        fenglinTracks.add(appLoc);
        SelfReportPrefs.saveDrivingLocDataFenglin(context, fenglinTracks);
        return true;
    }

    /**
     * A fix becomes the new nextOrder reference and returns true when no reference exists, when
     * the cached navigation track is empty, or when it is more than 30 m and more than 30 s from
     * the reference. Otherwise it returns false and the reference stays.
     */
    public static boolean isNewTrackPoint(Context context, LocationPoint appLoc, MainApp app) {
        final ArrayList<LocationPoint> cachedPoints = SelfReportPrefs.loadNaviTrack(context);
        if (app.getAppState().nextOrder == null) {
            app.getAppState().nextOrder = appLoc;
            return true;
        }
        if (cachedPoints.size() == 0) {
            app.getAppState().nextOrder = appLoc;
            return true;
        }
        if (pointDistance(appLoc, app.getAppState().nextOrder) > 30 && (appLoc.timestamp - app.getAppState().nextOrder.timestamp > 30)) {
            app.getAppState().nextOrder = appLoc;
            return true;
        }
        return false;
    }

    public static boolean isAccurateLocation(Context context, AMapLocation gaodeLoc, DriverAppData mAccState, LocationPoint appLoc) {
        if (appLoc.type > 5) {// 上传有效的GPS 1，和网络3，4，5
            return false;
        }

        if (appLoc.latitude == 0 || appLoc.longitude == 0) {
            return false;
        }

        // Both limits apply, so whichever is stricter, the configured low radius or 70, decides.
        if (gaodeLoc.getAccuracy() > ConfigPrefs.getDisRaduisLow(context)) {
            return false;
        }

        if (gaodeLoc.getAccuracy() < 70.0f) {
            return true;
        }
        return false;
    }

    /**
     * 判断与最近的record里面的三条数据差距距离
     *
     * @param app      app
     * @param distance 距离
     * @return result
     */
    public static boolean isFarFromRecent(MainApp app, double distance, DriverGeo drivingGeo) {
        // geoHistory must already hold three entries, as addRecentGeo builds them. The result is
        // true only when drivingGeo is farther than distance metres from all three.
        double d1 = TrackHelper.lineDistance(app.getAppState().geoHistory.get(0).mLatitude, app.getAppState().geoHistory.get(0).mLongitude, drivingGeo.mLatitude, drivingGeo.mLongitude);
        double d2 = TrackHelper.lineDistance(app.getAppState().geoHistory.get(1).mLatitude, app.getAppState().geoHistory.get(1).mLongitude, drivingGeo.mLatitude, drivingGeo.mLongitude);
        double d3 = TrackHelper.lineDistance(app.getAppState().geoHistory.get(2).mLatitude, app.getAppState().geoHistory.get(2).mLongitude, drivingGeo.mLatitude, drivingGeo.mLongitude);
        return d1 > distance && d2 > distance && d3 > distance;
    }

}

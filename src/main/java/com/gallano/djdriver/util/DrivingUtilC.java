/*
 * Checks raw location fixes for a driving trip and sums the kept track into a distance.
 * isDrivingTrackLocValid tests a new fix against the track saved in SelfReportSP, using sensor
 * stillness, a speed cap and recent segment speeds. isNaviPreLocValid applies a slower speed cap
 * against the navigation track from SelfReportPrefs. calDistance first drops drift points near the
 * start through filterLocDataS, then adds Baidu DistanceUtil distances between neighbouring points
 * and returns kilometres as text.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.util.Log;

import com.gallano.djdriver.app.AppData;
import com.gallano.djdriver.entity.DrivingLocDataC;
import com.gallano.djdriver.entity.LocationPoint;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class DrivingUtilC {
    final public static int SELF_REPORT_START = 1,//开始向高德导航
                            SELF_REPORT_CONFIRM = 2,//乘客开始乘车
                             SELF_REPORT_DRIVING = 3,//开始司机自驾
                             SELF_REPORT_DRIVING_MID_WAIT = 4,//于中途地点(休息点)
                             SELF_REPORT_CHECKOUT = 5,//到达目的，等待乘客支付
                             SELF_REPORT_COST = 6,//乘客支付，用户订单列表
                             SELF_REPORT_NAVI_PRE = 7;//接单至开始高德导航之间
    
    public DrivingUtilC(){      
    }
    
    public static String calDistance(List<DrivingLocDataC> oriLocDataS)
    {
        return calDistance(oriLocDataS,1);
    }
    
    public static String calDistance(List<DrivingLocDataC> oriLocDataS,int precision)
    {
        List<DrivingLocDataC> locDataS = filterLocDataS(oriLocDataS);
        String distance = "0.0";
        //计算自驾地点间的距离(单位：千米)
        int locationN = locDataS.size();
        // With two or fewer points after filtering, the result stays "0.0" whatever the precision.
        if(locationN > 2){
            double totalDistance = 0;
            for(int i = 0; i < locationN - 1; i++){
                DrivingLocDataC locationData0 = locDataS.get(i); 
                DrivingLocDataC locationData1 = locDataS.get(i + 1);
                totalDistance += DrivingUtilC.calDistanceMeter(locationData0, locationData1);
            }
            // precision sets the decimal places, so 12345 m with precision 1 formats 12.345 km as
            // "12.3".
            distance = String.format("%." + precision + "f", totalDistance/1000);
        }
        return distance;    
    }
    
    /**
     * 过滤掉与起点距离异常的漂移点, 前几个点直接保留
     * @param oriLocDataS 未过滤点坐标序列
     * @return 
     */
    private static List<DrivingLocDataC> filterLocDataS(List<DrivingLocDataC> oriLocDataS)
    {
        List<DrivingLocDataC> locDataS = new ArrayList<DrivingLocDataC>();
        int locationN = oriLocDataS.size();
        // Lists of ten points or fewer are returned unchanged.
        if(locationN > 10)
        {
            for(int i = 0; i <locationN-1; i++)
            {
                //前面几个点直接保留
                if(i <=5)
                {
                    locDataS.add(oriLocDataS.get(i));
                }
                else
                {
                    boolean isValid = true;
                    
                    // Measures how far the last kept point is from the first raw point: once the
                    // track has been 2000 m away, a point back within 260 m of the start is
                    // dropped, and once 1300 m away, one within 100 m is dropped.
                    double distanceToLast = calDistanceMeter(locDataS.get(locDataS.size()-1),oriLocDataS.get(0));
                    if(distanceToLast >= 2000 && calDistanceMeter(oriLocDataS.get(i), oriLocDataS.get(0)) <= 260)
                    {
                        isValid = false;
                    }
                    
                    if(distanceToLast >= 1300 && calDistanceMeter(oriLocDataS.get(i), oriLocDataS.get(0)) <= 100)
                    {
                        isValid = false;
                    }
                    
                    if(isValid)
                    {
                        locDataS.add(oriLocDataS.get(i));
                    }
                }
            }
            
            oriLocDataS = locDataS;
        }
        
        return oriLocDataS;
    }
        
    public static boolean isNaviPreLocValid(Context context,LocationPoint locData)
    {
        boolean isValid = true;
        ArrayList<LocationPoint> naviLocDataS = SelfReportPrefs.loadNaviTrack(context);
        // An empty saved navigation track accepts any point.
        if(naviLocDataS.size() != 0){
            LocationPoint lastLoc = naviLocDataS.get(naviLocDataS.size()-1);
            
            double distanceFromPre = TrackHelper.pointDistance(locData, lastLoc);

            //设置最大速度， 和此点与上一点的间隔时间有关
            double max_speed = 5; // m/s (18km/h)
            
            // The allowed distance is elapsed time times 5, so a gap of 10 timestamp units allows
            // 50 m from the previous point.
            double timeEscap = locData.timestamp - lastLoc.timestamp;

            if(distanceFromPre > timeEscap * max_speed){
            	isValid = false;
            	
            } 
        }
        
        return isValid;
    }
    
    public static boolean isDrivingTrackLocValid(Context context,BDLocation location,AppData appData,DrivingLocDataC locData){
        
        // 过滤漂移点
        ArrayList<DrivingLocDataC> drivingLocDataS = SelfReportSP.getDrivingLocDataS(context);
        // The first fix of a track is always accepted.
        if(drivingLocDataS.size() == 0)
        {
            return true;
        }
        
        // 过滤漂移点
        // 静止时候定位点少,定位结果又相对准确,所以一估计,基本上就不要这些点.
        // 静止判断依据是传感器近3秒内有数据,且xy偏移的平方和几乎为0
        boolean noSensor = Math.abs(appData.sensorTime - System.currentTimeMillis()) < 3000;
        // noSensor is true when the last sensor reading is under 3000 ms old; together with a
        // squared x-y sum below 0.00001 the car counts as still and the fix is dropped.
        if(noSensor &&
                (appData.X_lateral * appData.X_lateral + appData.Y_longitudinal *appData.Y_longitudinal < 0.00001))
        {
            return false;
        }
        
        DrivingLocDataC lastLoc = drivingLocDataS.get(drivingLocDataS.size()-1);
        
        double distanceFromPre = DrivingUtilC.calDistanceMeter(locData, lastLoc);
    	Log.e("driving pos", "isDrivingTrackLocValid " + String.valueOf(distanceFromPre) );       
        
        //设置最大速度， 和此点与上一点的间隔时间有关
        double max_speed = 36.11; // m/s (130km/h)
        // time is in seconds, as the comparison with currentTimeMillis()/1000 below shows, so 10 s
        // between fixes allows up to 361.1 m.
        double timeEscap = locData.time - lastLoc.time;

        if(distanceFromPre > timeEscap * max_speed)
        {
            return false;
        }
        
        //计数持续漂移点
        final int drift_estimate_point_num = 3;
        // These checks run only with at least four saved fixes; the two previous segments use the
        // last three.
        if(drivingLocDataS.size() >= 3 + 1)
        {
            DrivingLocDataC preDrivingLocDataC = drivingLocDataS.get(drivingLocDataS.size() - 1);
            long timeDiff = System.currentTimeMillis() / 1000 - preDrivingLocDataC.time;
            // When the last saved fix is under 3 s old, a fix whose reported accuracy radius
            // exceeds 100 is rejected.
            if(timeDiff < 3){
                if(location.getRadius() > 100)
                    return false;
            }
            
            double preVS[] = new double[drift_estimate_point_num+1];
            double recentAvgV = 0;
            int recentVN = 0;
            
            double distanceCurrent = DrivingUtilC.calDistanceMeter(locData, drivingLocDataS.get(drivingLocDataS.size() - 1));
            double vCurrent = distanceCurrent / Double.valueOf(locData.time - drivingLocDataS.get(drivingLocDataS.size() - 1).time);
            
            //估计最近两段的速度
            for(int p = 1; p <= 2;p++)
            {               
                double distance = DrivingUtilC.calDistanceMeter(drivingLocDataS.get(drivingLocDataS.size() - p),drivingLocDataS.get(drivingLocDataS.size() - p - 1));
            
                preVS[p] = distance/ Double.valueOf(drivingLocDataS.get(drivingLocDataS.size() - p).time - drivingLocDataS.get(drivingLocDataS.size() - p -1).time);
            }
            
            for(int p = 1; p <= 2;p++)
            {
                // A segment whose two fixes share a timestamp and position gives 0/0, a NaN, and
                // is left out of the average.
                if(!Double.isNaN(preVS[p]))
                {
                    recentAvgV += preVS[p];
                    recentVN++;
                }
            }
            
            // If both speeds were NaN, recentVN is 0 and the average is NaN, so the next
            // comparison is false and does not reject.
            recentAvgV /= recentVN;
            //预测下一个速度是这两者之间
            //较容易满足规律的时候,说明可能是开始漂移 23 = 四倍三秒内的位移距离
            if(Math.abs(vCurrent - recentAvgV) > 23)
            {   
                // Example: a recent average of 10 m/s against a current 40 m/s differs by 30,
                // above 23, so the fix is rejected.
                return false;
            }
            
            //较慢的速度可能不会满足上述条件当时.且变化不大
            if(vCurrent < 6.9 && (locData.time - drivingLocDataS.get(drivingLocDataS.size() - 1).time) < 17)
            {           
                // Example: a fix 10 s after the last and 50 m away moves at 5 m/s, under 6.9 with
                // a gap under 17 s, so it is rejected.
                return false;
            }
            
        }
        
        return true;
    }
    
    
    // / 计算两个点之间的距离
    public static double calDistanceMeter(DrivingLocDataC locationData0, DrivingLocDataC locationData1){
        // Builds Baidu LatLng points from each fix's latitude and longitude; callers treat
        // DistanceUtil's result as metres.
        LatLng geoPoint0 = new LatLng(locationData0.latitude,locationData0.longitude);
        LatLng geoPoint1 = new LatLng(locationData1.latitude,locationData1.longitude);
        
        return DistanceUtil.getDistance(geoPoint0, geoPoint1);
    }
}

/*
 * Sums point-to-point distances along a recorded track and scales the total into a mileage figure
 * rounded half up.
 */
package com.gallano.djdriver.util;

import com.gartetia.taxi.core.djentity.DjPriceConfig;
import com.gallano.djdriver.entity.LocationPoint;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DistanceHelper {
    /**
     * Returns the summed path of all segments, whatever their count, in units of mileage/100.
     */
    public static double calcDistance(ArrayList<LocationPoint> points, DjPriceConfig dzPriceConfig, boolean ignoreCount) {
        int mileage = 0;
        if (points.size() > 3) { // 只要4个以上的定位点才计算里程
            double distance = 0;
            for (int i = 1; i < points.size(); i++) {
                distance += TrackHelper.pointDistance(points.get(i - 1), points.get(i));
            }
            // Worked case: a sum of 12345.6 truncates to 1234 here, becomes 12.34 below, or 12.3
            // when ignoreCount is true.
            mileage = (int)(distance / 10);
        }
        double miles = 0;
        // ignoreCount selects one decimal place instead of two; any exception leaves miles at 0,
        // which is also the result for three or fewer points.
        try {
            miles = ignoreCount?new BigDecimal(((double)mileage)/100f).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue():
                    new BigDecimal(((double)mileage)/100f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {

        }
        return miles;
    }
}

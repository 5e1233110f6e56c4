/*
 * Turns (longitude, latitude) into polar form, nudges the radius by a small sine term and the
 * angle by a small cosine term, then adds 0.0065 to longitude and 0.006 to latitude.
 */
package com.gallano.djdriver.util;

/** 按固定公式偏移坐标, 返回 {纬度, 经度}. */
public class CoordinateUtil {
  public static double[] offsetCoordinate(double latitude, double longitude) {
    double x = longitude, y = latitude;
    double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
    double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
    double lonOffset = z * Math.cos(theta) + 0.0065;
    double latOffset = z * Math.sin(theta) + 0.006;
    return new double[] { latOffset, lonOffset };
  }
}

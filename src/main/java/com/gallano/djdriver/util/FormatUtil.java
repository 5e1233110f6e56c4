package com.gallano.djdriver.util;

import com.gallano.djdriver.entity.DriverGeo;

import java.text.DecimalFormat;
import java.util.Locale;

public class FormatUtil {
    
    public static String formatGeo(DriverGeo geo) {
        DecimalFormat format = new DecimalFormat("#.###");
        return format.format(geo.mLongitude) + ", " + format.format(geo.mLatitude);
    }
    
    public static String formatDecimal(double num){
    	return formatDecimalString(String.valueOf(num));
    }
    
    /**
     * Rounds to two decimals and then trims trailing zeros, for example 3.00 gives "3", 3.50 gives
     * "3.5", and 3.456 gives "3.46". The rounding step formats with Locale.US so that parseDouble
     * always reads a dot decimal separator.
     */
    public static String formatDecimalString(String numString){
    	Double d = Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(numString)));
        int i_temp = (int)Math.round(d*100);
    	if(i_temp%100==0){
            return String.format("%.0f", d);
        }else if(i_temp%10==0){
            return String.format("%.1f", d);
        }else{
            return String.format("%.2f", d);
        } 
    }
    
    public static boolean isWhole(double num){
    	// The tolerance only absorbs error just above an integer. A value just below one, such as
    	// 2.9999999999, still returns false.
    	return num-Math.floor(num) < 0.0000000001;
    }

}

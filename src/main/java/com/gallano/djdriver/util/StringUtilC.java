/*
 * Formats driver coordinates and distance values as short display strings, dropping zero decimals.
 */
package com.gallano.djdriver.util;

import com.gallano.djdriver.entity.DriverGeo;

import java.text.DecimalFormat;

public class StringUtilC {

	/**
	 * "#.###" keeps at most three decimals and drops trailing zeros, with longitude first:
	 * 120.12345 and 30.5 give "120.123, 30.5".
	 */
	public static String getCoords(DriverGeo driverGeo) {
		DecimalFormat df = new DecimalFormat("#.###");
		return new StringBuilder(String.valueOf(df
				.format(driverGeo.mLongitude))).append(", ")
				.append(df.format(driverGeo.mLatitude)).toString();
	}

	/**
	 * Rounds to two decimals, then trims zeros based on the hundredths: "3.456" → 3.46 → 346,
	 * which gives "3.46"; "3.1" → 310, which gives "3.1"; "3" → 300, which gives "3". Non-numeric
	 * input throws NumberFormatException.
	 */
	public static String getDisDouble(String disDouble) {
		Double d = Double.valueOf(disDouble);
		String formatD = String.format("%.2f", d);

		double disD = Double.parseDouble(formatD);
		int disDInt = (int) (disD * 100);
		if (disDInt % 100 == 0) {
			return String.format("%.0f",
					Double.valueOf(disD));
		} else if (disDInt % 10 == 0) {
			return String.format("%.1f",
					Double.valueOf(disD));
		} else {
			return String.format("%.2f",
					Double.valueOf(disD));
		}
	}

	public static String getDisDouble(double disDouble) {
		return getDisDouble(String.valueOf(disDouble));
	}
}

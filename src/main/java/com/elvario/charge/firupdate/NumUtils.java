/*
 * Formats BigDecimals to a fixed number of decimals using half-up rounding, and turns a distance
 * into metres or kilometres.
 */
package com.elvario.charge.firupdate;

import java.math.BigDecimal;

public class NumUtils {
	public static String getFormatNumber(BigDecimal num) {
		return num == null ? "0.00" : num.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	public static String getFormatNumber(BigDecimal num,int point) {
		// A null value or a point below 1 returns "0.00".
		return (num == null || point < 1) ? "0.00" : num.setScale(point, BigDecimal.ROUND_HALF_UP).toString();
	}

	public static String getFormatDistance(Integer distance) {
		int distanceResult = 0;
		try {
			distanceResult = distance.intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
			// For example, 999 gives "999米" and 1500 gives "1.50km". A null distance makes
			// intValue throw; the exception is caught, so the result falls back to "0米".
			return  distanceResult < 1000  ? distanceResult + "米"
					: getFormatNumber(new BigDecimal(distanceResult).movePointLeft(3)) + "km";

	}
}

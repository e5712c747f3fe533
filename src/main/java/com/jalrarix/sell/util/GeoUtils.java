package com.jalrarix.sell.util;

import com.jalrarix.sell.map.LocationRange;

/**
 * 距离计算
 */
public class GeoUtils {
	/**
	 * Distance between two points given in degrees, in whole metres.
	 */
	public static long distanceOfTwoPoints(double lat1, double lon1, double lat2, double lon2) {
		// GetDistance's result times converUnit, rounded to the nearest whole number.
		return Math.round(LocationRange.GetDistance(lat1, lon1, lat2, lon2)
				* LocationRange.converUnit);
	}
}

package com.jalrarix.sell.map;

import android.util.Log;

public class LocationRange {
	/**
	 * Radius used by GetDistance, so its result is in kilometres.
	 */
	public static double earthRadiusKm = 6378.137;
	/**
	 * Metres per degree used by GetTwoPointLocation for both latitude and longitude.
	 */
	public static int latlongTometre = 110950;
	public static int converUnit = 1000;

	/**
	 * Great-circle distance between two points, in kilometres (haversine).
	 * 
	 * @param Lat1double
	 * @param Long1double
	 * @param Lat2double
	 * @param Long2double
	 * @return
	 */
	public static double GetDistance(double Lat1double, double Long1double,
			double Lat2double, double Long2double) {
		// degrees to radians
		double dLat1InRad = Lat1double * (Math.PI / 180);
		// All four inputs are in degrees; the haversine below needs radians.
		double dLong1InRad = Long1double * (Math.PI / 180);
		double dLat2InRad = Lat2double * (Math.PI / 180);
		double dLong2InRad = Long2double * (Math.PI / 180);
		double dLongitude = dLong2InRad - dLong1InRad;
		double dLatitude = dLat2InRad - dLat1InRad;

		// Intermediate result a.
		double a = Math.pow(Math.sin(dLatitude / 2), 2)
				+ Math.cos(dLat1InRad) * Math.cos(dLat2InRad)
				* Math.pow(Math.sin(dLongitude / 2), 2);

		// Intermediate result c (great circle distance in Radians).
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		// Distance.
		double dDistance = earthRadiusKm * c;
		return dDistance;
	}

	/**
	 * Returns the two opposite corners of a square around the given point,
	 * whose diagonal half-length is the given distance in metres. Degrees are
	 * estimated with latlongTometre metres per degree.
	 * 
	 * @param lat1
	 * @param lon1
	 * @param distance
	 * @return
	 */

	public static double[][] GetTwoPointLocation(double lat1, double lon1,
			int distance) {
		Log.d("GetTwoPointLocation", "latlongTometre:" + latlongTometre
				+ "\u8ddd\u79bb\uff1a" + distance + "\u8fb9\u957f\uff1a" + (Math.sqrt(Math.pow(distance, 2) / 2)));
		Log.d("GetTwoPointLocation",
				"\u76f8\u5dee\u7ef4\u5ea6:" + (Math.sqrt(Math.pow(distance, 2) / 2) / latlongTometre));
		// Half the diagonal times 1/sqrt(2) gives the side offset, then metres become degrees;
		// e.g. 1000 m gives about 707.1 m, about 0.006373 degrees.
		double secDistance = (Math.sqrt(Math.pow(distance, 2) / 2) / latlongTometre);
		double x = 0;
		double y = 0;
		double[][] twoPointLoact = new double[2][2];
		// Row 0 is (lat + d, lon - d) and row 1 is (lat - d, lon + d); the same degree offset is
		// applied to longitude, so the box is not narrowed for latitude.
		x = lat1 + secDistance;
		twoPointLoact[0][0] = x;
		Log.d("GetTwoPointLocation", "x1:" + twoPointLoact[0][0]);
		y = lon1 - secDistance;
		twoPointLoact[0][1] = y;
		Log.d("GetTwoPointLocation", "y1:" + twoPointLoact[0][1]);
		x = lat1 - secDistance;
		twoPointLoact[1][0] = x;
		Log.d("GetTwoPointLocation", "x2\uff1a" + twoPointLoact[1][0]);
		y = lon1 + secDistance;
		twoPointLoact[1][1] = y;
		Log.d("GetTwoPointLocation", "y2:" + twoPointLoact[1][1]);
		return twoPointLoact;
	}

}

/*
 * Gets the device location by polling the last-known GPS fix and then the network fix, tells the
 * calling activity's handler when it fails, and converts between GPS coordinates and map GeoPoints
 * using a fixed microdegree offset. getLocation leaves locationListener registered until
 * removeUpdates is called. getPoint(Location) and getPointLost shift one way, while
 * getPoint(GeoPoint) and getPointBack shift the other way.
 */
package com.jalrarix.sell.map;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.jalrarix.sell.activity.BlockListActivity;
import com.jalrarix.sell.activity.Map_Activity;

public class MyLocation {
	private LocationManager locationManager;
	private Location location;
	private Context context;
	private boolean isGpsEnabled;
	private boolean isNetWorkEnabled;
	/**
	 * 1980 microdegrees is 0.00198 degrees, and DEVIANTLNG's 5280 is 0.00528 degrees.
	 */
	private final int DEVIANTLAT = 1980;// latitude offset, in microdegrees
	private final int DEVIANTLNG = 5280;// longitude offset, in microdegrees

	public MyLocation(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLocation() {
		Location location = null;
		long systime = System.currentTimeMillis();
		// poll for up to 10 seconds, GPS first, then network
		while ((System.currentTimeMillis() - systime) < 10000 && location == null) {
			// The loop spins without sleeping, so it blocks the calling thread for up to 10
			// seconds. Each pass registers the listener again and rereads which providers are on.
			isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetWorkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isGpsEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
						locationListener);
				// This returns null when no fix is cached, which keeps the loop going.
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null) {
				if (isNetWorkEnabled) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
							locationListener);
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
		}
		// The flags hold the values from the last pass. No message is sent when the context is
		// neither activity, and BlockListActivity and Map_Activity use different codes when both
		// providers are off.
		if (location == null && (isGpsEnabled || isNetWorkEnabled)) {
			if (context instanceof BlockListActivity) {
				((BlockListActivity) context).handler.sendEmptyMessage(BlockListActivity.NOLOCATION);
			} else if (context instanceof Map_Activity) {
				((Map_Activity) context).handler.sendEmptyMessage(Map_Activity.NOLOCATION);
			}
		} else if (location == null && !isGpsEnabled && !isNetWorkEnabled) {
			if (context instanceof BlockListActivity) {
				((BlockListActivity) context).handler.sendEmptyMessage(BlockListActivity.LOCATION_OFF);
			} else if (context instanceof Map_Activity) {
				((Map_Activity) context).handler.sendEmptyMessage(Map_Activity.ALLCLOSE);
			}
		}
		// The result may be null, after the handler message above.
		return location;
	}

	/**
	 * The listener only logs fixes; getLocation never stores them and reads only last-known
	 * locations.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location loc) {
			if (loc != null) {
				Log.i("SUperMap", "Location changed:" + "Lat:" + loc.getLatitude() + " Lng:"
						+ loc.getLongitude());
			}
		}
	};

	/**
	 * Any exception thrown while unregistering is printed and not rethrown.
	 */
	public void removeUpdates() {
		try {
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// converts a GPS fix to a map point, applying the fixed offset
	public GeoPoint getPoint(Location location) {
		GeoPoint cenPoint = null;
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// Example: latitude 31.230456 gives 31230456 − 1980 = 31228476, and longitude
			// 121.473701 gives 121473701 + 5280 = 121478981. A null location gives null.
			cenPoint = new GeoPoint((int) (lat * 1E6 - DEVIANTLAT), (int) (lng * 1E6 + DEVIANTLNG));
		}
		return cenPoint;
	}

	// applies the inverse offset
	public GeoPoint getPoint(GeoPoint genPoint) {
		// MarkerItemOverlay.addItem uses this overload, and getPointBack computes the same result.
		int lat = genPoint.getLatitudeE6();
		int lng = genPoint.getLongitudeE6();
		return new GeoPoint(lat + DEVIANTLAT, lng - DEVIANTLNG);
	}

	public GeoPoint getPointLost(GeoPoint genPoint) {
		int lat = genPoint.getLatitudeE6();
		int lng = genPoint.getLongitudeE6();
		// getPointLost shifts the same way as getPoint(Location), so it undoes getPoint(GeoPoint)
		// and getPointBack.
		return new GeoPoint(lat - DEVIANTLAT, lng + DEVIANTLNG);
	}

	public GeoPoint getPointBack(GeoPoint genPoint) {
		int lat = genPoint.getLatitudeE6();
		int lng = genPoint.getLongitudeE6();
		return new GeoPoint(lat + DEVIANTLAT, lng - DEVIANTLNG);
	}

	public Criteria getCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(false);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

}

/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no registry
 * serves and which only runs on a device with Google's maps: just the members this app calls.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}

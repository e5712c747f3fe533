/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no registry
 * serves and which only runs on a device with Google's maps: just the members this app calls.
 */
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/**
	 * Jumps straight to the point, where the add-on animates the move.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		map.setCenter(point);
	}

	public int setZoom(int level) {
		map.setZoom(level);
		return map.getZoomLevel();
	}

	/** Zooms in one level, keeping the point under the given pixel where it is. */
	public boolean zoomInFixing(int x, int y) {
		GeoPoint fixed = map.getProjection().fromPixels(x, y);
		GeoPoint center = map.getMapCenter();
		map.setZoom(map.getZoomLevel() + 1);
		map.setCenter(new GeoPoint((fixed.getLatitudeE6() + center.getLatitudeE6()) / 2,
				(fixed.getLongitudeE6() + center.getLongitudeE6()) / 2));
		return true;
	}
}

/*
 * Draws a marker at a fixed geographic point on a MapView, converting that point to screen pixels
 * on every draw so the marker follows panning and zooming.
 */
package com.jalrarix.sell.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * 我的位置：draws the marker with its bottom centre on the user's point.
 */
public class MyPositionOverlay extends Overlay {
	private final GeoPoint point;
	private final Drawable marker;

	public MyPositionOverlay(GeoPoint point, Drawable marker) {
		this.point = point;
		this.marker = marker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Draws nothing on the shadow pass or when no point is known.
		if (shadow || point == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(point, null);
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		// With w=20 and h=30 at pixel (100,200), the bounds are 90,170 to 110,200. Using w - w/2
		// for the right edge keeps odd widths exact: with w=21 the marker spans p.x-10 to p.x+11.
		marker.setBounds(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
		marker.draw(canvas);
	}
}

/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no registry
 * serves and which only runs on a device with Google's maps: just the members this app calls.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map: a centre, a zoom level and a satellite flag, its overlays drawn over a flat
 * background, points projected linearly around the centre, child views laid out at their point.
 */
public class MapView extends ViewGroup {
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	private static final int MAX_ZOOM = 21;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;
	private boolean satellite;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	void setCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			relayout();
		}
	}

	/** Child views move with the map; the callers may be on any thread. */
	private void relayout() {
		post(new Runnable() {
			public void run() {
				requestLayout();
				invalidate();
			}
		});
	}

	public int getZoomLevel() {
		return zoom;
	}

	void setZoom(int level) {
		zoom = Math.max(1, Math.min(MAX_ZOOM, level));
		relayout();
	}

	/**
	 * Always 21 here. In the add-on the maximum depends on the map shown.
	 */
	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		postInvalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	/**
	 * Does nothing here, where the add-on shows its zoom buttons when this is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * No street view or traffic layer is drawn here, so this and setTraffic do nothing, unlike the
	 * add-on.
	 */
	public void setStreetView(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	/** Pixels per microdegree: 256 pixels for the whole world at zoom 0, doubling each level. */
	private double scale() {
		return 256.0 * (1 << zoom) / 360e6;
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				Point p = out != null ? out : new Point();
				p.x = (int) Math.round(getWidth() / 2.0
						+ (in.getLongitudeE6() - center.getLongitudeE6()) * scale());
				p.y = (int) Math.round(getHeight() / 2.0
						- (in.getLatitudeE6() - center.getLatitudeE6()) * scale());
				return p;
			}

			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint(
						(int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / scale()),
						(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / scale()));
			}
		};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = 0, top = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.point != null) {
					Point p = getProjection().toPixels(lp.point, null);
					left = p.x + lp.x - w / 2;
					top = p.y + lp.y - h;
				} else {
					left = lp.x;
					top = lp.y;
				}
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(60, 90, 60) : Color.rgb(235, 230, 220));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	/** A tap goes to the overlays, the top one first; a drag moves the centre with the finger. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			dragging |= Math.abs(event.getX() - downX) >= 10 || Math.abs(event.getY() - downY) >= 10;
			if (dragging) {
				setCenter(getProjection().fromPixels((int) (getWidth() / 2 - (event.getX() - lastX)),
						(int) (getHeight() / 2 - (event.getY() - lastY))));
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging && Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
				GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(point, this)) {
						return true;
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}

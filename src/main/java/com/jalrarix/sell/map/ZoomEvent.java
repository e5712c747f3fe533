/*
 * Holds the time, the new level and the direction of one zoom change, and prints them for logs.
 */
package com.jalrarix.sell.map;

/**
 * 放大/缩小事件：time, new zoom level, and action (1 in, -1 out).
 */
public class ZoomEvent {
	private long eventTime;
	private int zoomLevel;
	private int action;

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setAction(int action) {
		this.action = action;
	}

	@Override
	public String toString() {
		// Any positive action prints "+"; zero or a negative value prints "-".
		return "ZoomEvent[eventTime=" + eventTime + ", zoomLevel=" + zoomLevel + ", action="
				+ (action > 0 ? "+" : "-") + "]";
	}
}

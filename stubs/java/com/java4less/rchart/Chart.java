/*
 * Stand-in for the RChart chart renderer (com.java4less.rchart), a commercial library that no
 * registry serves: just the members this app calls.
 */
package com.java4less.rchart;

import java.util.Map;

/** A chart built from its parameters, with the size it is drawn at. */
public class Chart {
	private final Map<String, String> params;
	private int width = 300;
	private int height = 200;

	Chart(Map<String, String> params) {
		this.params = params;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** This chart has no updater thread: nothing to stop. */
	public void stopUpdater() {
	}
}

/*
 * Stand-in for the RChart chart renderer (com.java4less.rchart), a commercial library that no
 * registry serves: just the members this app calls.
 */
package com.java4less.rchart;

import java.util.HashMap;
import java.util.Map;

/** Keeps the chart's parameters and builds the Chart from them. */
public class ChartLoader {
	private final Map<String, String> params = new HashMap<String, String>();

	public void clearParams() {
		params.clear();
	}

	public void setParameter(String name, String value) {
		params.put(name, value);
	}

	public Chart build(boolean rebuild, boolean realtime) {
		return new Chart(new HashMap<String, String>(params));
	}
}

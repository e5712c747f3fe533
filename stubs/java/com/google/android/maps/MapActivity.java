/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no registry
 * serves and which only runs on a device with Google's maps: just the members this app calls.
 */
package com.google.android.maps;

import android.app.Activity;

/** An activity that holds a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}

/*
 * Builds the five-tab main screen and records the screen density in Global for the code that draws
 * charts. The map tab opens Map_Activity when the Google Maps library is present on the device and
 * NoMapActivity when it is not, and both receive a fixed centre point as extras.
 */
package com.jalrarix.sell.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.jalrarix.sell.Global;

/**
 * Main screen: tabs for blocks, search, map, favourites and more.
 */
public class MainActivity extends TabActivity {
	// 地图无定位时的默认中心（南京新街口）
	private static final double CENTER_LAT = 32.041544;
	private static final double CENTER_LON = 118.784042;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any tab is added, so activities started by the tabs already see the real
		// density.
		Global.density = getResources().getDisplayMetrics().density;
		setContentView(R.layout.main);
		TabHost tabHost = getTabHost();
		addTab(tabHost, "block", "楼盘", R.drawable.tab_block,
				new Intent(this, BlockListActivity.class));
		addTab(tabHost, "search", "搜索", R.drawable.tab_search,
				new Intent(this, SearchActivity.class));
		// Without the maps library, Map_Activity could not be loaded, so the map tab falls back to
		// NoMapActivity.
		Intent map = new Intent(this, hasMaps() ? Map_Activity.class : NoMapActivity.class);
		map.putExtra("lat", CENTER_LAT);
		map.putExtra("lon", CENTER_LON);
		addTab(tabHost, "map", "地图", R.drawable.tab_map, map);
		addTab(tabHost, "fav", "收藏", R.drawable.tab_fav, new Intent(this, FavListActivity.class));
		addTab(tabHost, "more", "更多", R.drawable.tab_more, new Intent(this, MoreActivity.class));
		tabHost.setCurrentTab(0);
	}

	private void addTab(TabHost tabHost, String tag, String label, int icon, Intent intent) {
		tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(label, getResources().getDrawable(icon)).setContent(intent));
	}

	// 设备上是否有Google地图库
	private boolean hasMaps() {
		// Only checks whether the class can be loaded; no map object is created here.
		try {
			Class.forName("com.google.android.maps.MapActivity");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}

/*
 * Starts the splash screen under Robolectric, takes the activity it launches through await, and
 * checks that it hands off to MainActivity, finishes itself and has filled the tool cache with
 * five preloaded keys. It then builds MainActivity from that same intent and checks three things:
 * the screen density copied into Global, the five tab labels in order with the default tab, and
 * the map tab's intent with its starting coordinates.
 */
package com.jalrarix.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.jalrarix.sell.activity.BlockListActivity;
import com.jalrarix.sell.activity.MainActivity;
import com.jalrarix.sell.activity.Map_Activity;
import com.jalrarix.sell.activity.SplashActivity;
import com.jalrarix.sell.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
	@Test
	public void splashLoadsThenOpensTheTabbedMainScreen() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		for (String preloaded : new String[] { "metro_station_line_name", "metro_line0",
				"metrocoordinates_mapping", "metrocoordinates", "lilvall" }) {
			// The first argument of assertNotNull is the message, so a failure names the key that
			// has no cached value.
			assertNotNull(preloaded, db.select(DbHelper.TOOL_CACHE, new String[] { "value" },
					"key=?", new String[] { preloaded }));
		}

		// Building from next keeps any extras the splash screen put on the launch intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(main.getResources().getDisplayMetrics().density, Global.density, 0);
		TabHost host = main.getTabHost();
		List<String> labels = new ArrayList<String>();
		for (TabHost.TabSpec spec : tabs(host)) {
			labels.add(shadowOf(spec).getIndicatorLabel());
		}
		assertEquals("[楼盘, 搜索, 地图, 收藏, 更多]", labels.toString());
		assertEquals("block", host.getCurrentTabTag());
		assertTrue(openTab(host, "block") instanceof BlockListActivity);
		Intent map = shadowOf(shadowOf(host).getSpecByTag("map")).getContentAsIntent();
		assertEquals(Map_Activity.class.getName(), map.getComponent().getClassName());
		// Each coordinate is checked to within 0.01; a missing extra gives the default 0 and fails
		// here.
		assertEquals(32.04, map.getDoubleExtra("lat", 0), 0.01);
		assertEquals(118.78, map.getDoubleExtra("lon", 0), 0.01);
	}
}

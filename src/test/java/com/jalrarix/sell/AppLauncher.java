/*
 * Starts the app under Robolectric and prints what its first screens show. It takes the server
 * address from the "sell.server" system property, lets SplashActivity finish and starts the
 * MainActivity it requested. It then prints the app label and each tab's label and activity, opens
 * the current tab and prints every row of its list once loading is done.
 */
package com.jalrarix.sell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.jalrarix.sell.activity.MainActivity;
import com.jalrarix.sell.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, no more: starts SplashActivity under Robolectric, lets its loading finish,
 * opens the MainActivity it asked for and prints what that screen shows. Run by start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		// Without the property, the address already set in Global is kept.
		Global.server = System.getProperty("sell.server", Global.server);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the main looper until the splash screen has asked to start its next activity.
		Intent next = AppTestBase.await(() -> shadowOf(splash).peekNextStartedActivity());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("== " + main.getString(main.getApplicationInfo().labelRes) + ": "
				+ next.getComponent().getShortClassName() + " ==");
		StringBuilder line = new StringBuilder("tabs:");
		for (TabHost.TabSpec spec : AppTestBase.tabs(main.getTabHost())) {
			line.append(" ").append(shadowOf(spec).getIndicatorLabel()).append(" (")
					.append(shadowOf(spec).getContentAsIntent().getComponent().getShortClassName())
					.append(")");
		}
		System.out.println(line);
		// Robolectric does not embed tab activities, so openTab starts the current tab's activity
		// itself.
		Activity tab = AppTestBase.openTab(main.getTabHost(), main.getTabHost().getCurrentTabTag());
		System.out.println("current tab: " + tab.getClass().getSimpleName());
		// The list is treated as loaded once it is visible; until then the probe returns null and
		// await keeps waiting.
		ListView list = AppTestBase.await(() -> {
			ListView l = tab.findViewById(android.R.id.list);
			return l.getVisibility() == View.VISIBLE ? l : null;
		});
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println("  " + AppTestBase.texts(rows.getView(i, null, list)).trim());
		}
	}
}

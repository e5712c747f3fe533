package com.jalrarix.sell;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the server stand-in from stubs/ for a test class, points the app at it, and gives each test
 * a fresh Client, as a new start of the app would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static Process server;
	protected static File serverLog;
	protected static String address;

	@BeforeClass
	public static void startServer() throws Exception {
		startServer("stubs/server/data.json");
	}

	protected static void startServer(String data) throws Exception {
		int port;
		// Port 0 makes the system choose a free port. The socket is closed so that the server can
		// bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		serverLog = File.createTempFile("server", ".log");
		// Output and errors both go to serverLog, which is read below for the start line.
		server = new ProcessBuilder("python3", "stubs/server/server.py", "--port",
				String.valueOf(port), "--data", data).redirectErrorStream(true)
				.redirectOutput(serverLog).start();
		address = "http://127.0.0.1:" + port + "/";
		// Waits up to 100 × 50 ms = 5 s for the start line, then continues even if it never
		// appeared.
		for (int i = 0; i < 100 && !log().contains("server stand-in on"); i++) {
			Thread.sleep(50);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	protected static String log() throws Exception {
		return new String(Files.readAllBytes(serverLog.toPath()), "UTF-8");
	}

	@Before
	public void freshClient() {
		Global.server = address;
		// Cleared so the next getInstance builds a new Client, as a restart of the app would.
		ReflectionHelpers.setStaticField(Client.class, "instance", null);
		// Resets Global's statics so no state from an earlier test carries over.
		Global.favlist.clear();
		Global.location = null;
		Global.avgpage = 10;
		// Granted so locating does not stop at a permission check.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** The device's location: allowed to the app, and the given fix known. */
	static void fix(double lat, double lon) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		// Stamped with the current time.
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(here);
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	static List<TabHost.TabSpec> tabs(TabHost host) {
		// tabSpecs is a private shadow field read by reflection; a rename in Robolectric breaks
		// this.
		return ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
	}

	/** Starts the activity that a tab holds, as the host would: Robolectric embeds none. */
	static Activity openTab(TabHost host, String tag) {
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that the given one asked for last. */
	static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity consumes the intent, unlike the peek in AppLauncher, so each
		// intent is followed once.
		Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** What the list's rows show, header and footer included. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
		}
		return rows;
	}

	/** Waits until the activity's list is shown again after a load, then gives its rows. */
	static List<String> loaded(Activity activity) throws Exception {
		ListView list = activity.findViewById(android.R.id.list);
		// Waits for both: the list shown again and no progress dialog left open.
		await(() -> list.getVisibility() == View.VISIBLE && !dialogShowing());
		return rows(list);
	}

	static boolean dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	interface Probe<T> {
		T get() throws Exception;
	}

	/** Runs the main looper until the probe sees what it waits for (null or false: not yet). */
	static <T> T await(Probe<T> probe) throws Exception {
		// 300 rounds of 50 ms, about 15 s plus looper time, before failing.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.get();
			// A Boolean probe counts only when true; any other non-null value is returned as is.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The texts a view shows, and the names of the pictures it shows, its children's included. */
	static String texts(View view) {
		// Hidden views add nothing, their children included.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return " " + ((TextView) view).getText();
		}
		// asyncImg tags every view it is given a url for, so an untagged ImageView with a drawable
		// holds a resource picture.
		if (view instanceof ImageView && ((ImageView) view).getTag() == null
				&& ((ImageView) view).getDrawable() != null) {
			// a picture of the app's own, not one that ImageBuilder loaded
			int art = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			return " [" + view.getResources().getResourceEntryName(art) + "]";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}

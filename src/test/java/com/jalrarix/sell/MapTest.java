/*
 * Tests the map tab, opened through the main screen's tab host. Each load of blocks puts a new
 * MarkerItemOverlay on the MapView. markerTitles waits until the overlay is a different object
 * from the one passed in and the loading view is gone, then reads the marker titles in order. The
 * tests cover loading around a location fix, the default centre, a drag, a chosen metro station,
 * the satellite switch, and a marker tap leading to its block page.
 */
package com.jalrarix.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.jalrarix.sell.activity.BlockMainActivity;
import com.jalrarix.sell.activity.MainActivity;
import com.jalrarix.sell.activity.Map_Activity;
import com.jalrarix.sell.activity.R;
import com.jalrarix.sell.bean.Block;
import com.jalrarix.sell.map.MarkerItemOverlay;
import com.jalrarix.sell.map.MyPositionOverlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MapTest extends AppTestBase {
	/** The map tab, opened from the main screen as the host would. */
	private Map_Activity mapTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (Map_Activity) openTab(main.getTabHost(), "map");
	}

	private static MapView map(Map_Activity activity) {
		return activity.findViewById(R.id.map_view);
	}

	private static MarkerItemOverlay markers(Map_Activity activity) {
		// Returns the first marker overlay on the map, or null before any block has loaded.
		for (Overlay overlay : map(activity).getOverlays()) {
			if (overlay instanceof MarkerItemOverlay) {
				return (MarkerItemOverlay) overlay;
			}
		}
		return null;
	}

	/** Waits for a new set of markers, then gives their titles. */
	private static List<String> markerTitles(Map_Activity activity, MarkerItemOverlay old)
			throws Exception {
		MarkerItemOverlay overlay = await(() -> {
			MarkerItemOverlay now = markers(activity);
			// Every reload puts a new overlay object on the map, so a different object with the
			// loading view hidden means the new load has finished.
			return now != old && activity.findViewById(R.id.loadingLayout).getVisibility() == View.GONE ? now : null;
		});
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < overlay.size(); i++) {
			titles.add(overlay.getItem(i).getTitle());
		}
		return titles;
	}

	@Test
	public void aFixLoadsThePricedBlocksAroundIt() throws Exception {
		fix(32.0415, 118.7840);
		Map_Activity activity = mapTab();
		// Passing null accepts the first overlay that appears.
		assertEquals("[新街口公寓, 珠江路花园]", markerTitles(activity, null).toString());
		assertEquals(17, map(activity).getZoomLevel());
		// The user's position overlay sits at index 1 of the overlay list.
		assertTrue(map(activity).getOverlays().get(1) instanceof MyPositionOverlay);
		assertEquals(32041544 - 1980, map(activity).getMapCenter().getLatitudeE6(), 100);
	}

	@Test
	public void withoutAFixTheMapFallsBackOnTheCityCentre() throws Exception {
		Map_Activity activity = mapTab();
		assertEquals("[新街口公寓, 珠江路花园]", markerTitles(activity, null).toString());
		// With no fix the map centres on exactly the point ClientTest uses for its map square.
		assertEquals(32041544, map(activity).getMapCenter().getLatitudeE6());
		assertEquals(118784042, map(activity).getMapCenter().getLongitudeE6());
	}

	@Test
	public void aDragReloadsTheBlocksAroundTheNewCentre() throws Exception {
		fix(32.0415, 118.7741);
		Map_Activity activity = mapTab();
		assertEquals("[新街口公寓, 珠江路花园]", markerTitles(activity, null).toString());
		MarkerItemOverlay first = markers(activity);
		int[] at = new int[2];
		map(activity).getLocationInWindow(at);
		// The y coordinate is the middle of the map in window coordinates. The drag runs along it
		// from x = 10 to 160 and then to 310.
		int y = at[1] + map(activity).getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 160; x <= 310; x += 150) {
			Thread.sleep(100); // the activity times a drag by the wall clock
			activity.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifting the finger ends the drag, and the blocks around the new centre are loaded.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 310, y, 0));
		assertEquals("[金陵世纪花园, 新街口公寓]", markerTitles(activity, first).toString());
	}

	@Test
	public void aMetroStationLoadsTheBlocksAroundIt() throws Exception {
		fix(31.9322, 118.8143);
		Map_Activity activity = mapTab();
		assertEquals("[百家湖小区]", markerTitles(activity, null).toString());
		MarkerItemOverlay first = markers(activity);
		activity.findViewById(R.id.metrobtn).performClick();
		// Picking entry 1 of the metro dialog opens a grid with the stations of that line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		GridView stations = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		assertEquals("汉中门", ((TextView) stations.getAdapter().getView(0, null, stations)
				.findViewById(R.id.item_text)).getText());
		stations.performItemClick(null, 0, 0);
		// The blocks are reloaded around the chosen station, and the map centres on it.
		assertEquals("[金陵世纪花园]", markerTitles(activity, first).toString());
		assertEquals(32039600, map(activity).getMapCenter().getLatitudeE6());
	}

	@Test
	public void satelliteSwitchesAndReloads() throws Exception {
		fix(32.0415, 118.7840);
		Map_Activity activity = mapTab();
		markerTitles(activity, null);
		MarkerItemOverlay before = markers(activity);
		activity.findViewById(R.id.startbtn).performClick();
		// The switch turns on satellite view and reloads the blocks, so the markers come back in a
		// new overlay object.
		assertTrue(map(activity).isSatellite());
		assertEquals("[新街口公寓, 珠江路花园]", markerTitles(activity, before).toString());
		MarkerItemOverlay satellite = markers(activity);
		assertNotSame(before, satellite);
		activity.findViewById(R.id.startbtn).performClick();
		assertTrue(!map(activity).isSatellite());
		// Switching back reloads once more, and the wait only needs a different overlay to appear.
		markerTitles(activity, satellite);
	}

	@Test
	public void tappingAMarkerShowsItsBubbleWhichOpensTheBlock() throws Exception {
		fix(32.0415, 118.7840);
		Map_Activity activity = mapTab();
		markerTitles(activity, null);
		MapView map = map(activity);
		// Screen position of the second marker; the tap lands 5 pixels above this point.
		Point at = map.getProjection().toPixels(markers(activity).getItem(1).getPoint(), null);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
		// The bubble is the parent view of its title text.
		View bubble = (View) activity.findViewById(R.id.map_bubbleTitle).getParent();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		String shown = texts(bubble);
		// The bubble shows the block name, its average price in units of ten thousand, and how
		// many homes are on sale.
		assertTrue(shown, shown.matches(" 珠江路花园 均价：[\\d.]+万 在售：2套"));

		bubble.performClick();
		BlockMainActivity page = follow(activity, BlockMainActivity.class);
		// The bubble's click opens the block page with the Block as the "block" serializable
		// extra.
		assertEquals("珠江路花园", ((Block) page.getIntent().getSerializableExtra("block")).getBlockname());
	}
}

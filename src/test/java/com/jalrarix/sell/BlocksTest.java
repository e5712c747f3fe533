/*
 * Drives the block screens against the server that AppTestBase starts. The tests cover paging,
 * reloading and searching the block list, the distance shown in location mode and the toasts when
 * there is no fix or location is off. They also check the block page, its price trend tab and the
 * paged list of that block's homes.
 */
package com.jalrarix.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.sell.activity.BlockListActivity;
import com.jalrarix.sell.activity.BlockMainActivity;
import com.jalrarix.sell.activity.HouseListActivity;
import com.jalrarix.sell.activity.PriceTrendActivity;
import com.jalrarix.sell.activity.R;
import com.jalrarix.sell.bean.Block;
import com.java4less.rchart.android.ChartPanel;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BlocksTest extends AppTestBase {
	/**
	 * Each call builds a new activity taken through create, start and resume.
	 */
	private BlockListActivity blockList() {
		return Robolectric.buildActivity(BlockListActivity.class).setup().get();
	}

	@Test
	public void blockListShowsFindsReloadsAndPages() throws Exception {
		// With a page size of 3, the first load shows the header, three blocks and the "更多"
		// footer, which makes 5 rows.
		Global.avgpage = 3;
		BlockListActivity activity = blockList();
		List<String> rows = loaded(activity);
		assertEquals(5, rows.size());
		assertEquals("[refresh_icon] 刷新", rows.get(0));
		assertTrue(rows.get(1), rows.get(1).matches("金陵世纪花园 \\d+元/平米 \\[blocklist_down\\] 0\\.75% 汉中门大街1号 4套"));
		assertTrue(rows.get(3), rows.get(3).matches("玄武湖畔小区 .* \\[blocklist_up\\] 0\\.92% .*"));
		assertEquals("更多", rows.get(4));

		ListView list = activity.getListView();
		// Clicking the footer at index 4 appends page 2: 1 header, 6 blocks and 1 footer make 8
		// rows.
		shadowOf(list).performItemClick(4);
		assertEquals(8, loaded(activity).size());
		// Clicking the header reloads page 1, which replaces the rows and goes back to 5.
		shadowOf(list).performItemClick(0);
		assertEquals(5, loaded(activity).size());
		shadowOf(list).performItemClick(4);
		assertEquals(8, loaded(activity).size());

		// a new keyword starts again from its first page
		((TextView) activity.findViewById(R.id.keyword)).setText("珠江路");
		// The keyword search starts again from its first page, so the earlier pages are dropped.
		activity.findViewById(R.id.search).performClick();
		rows = loaded(activity);
		assertEquals(3, rows.size());
		assertTrue(rows.get(1).startsWith("珠江路花园"));
	}

	@Test
	public void locatingShowsEachBlocksDistance() throws Exception {
		// Sets a GPS fix before the activity starts, so location mode has a position to measure
		// from.
		fix(32.0395, 118.7849);
		BlockListActivity activity = blockList();
		loaded(activity);
		activity.findViewById(R.id.location).performClick();
		// Waits for location mode, a stored fix and no dialog still showing.
		await(() -> activity.isLocation() && Global.location != null && !dialogShowing());
		List<String> rows = rows(activity.getListView());
		assertTrue(rows.get(2), rows.get(2).matches("新街口公寓 .* 0米 3套"));
		assertTrue(rows.get(8), rows.get(8).matches("珠江路花园 .* 1\\d{3}米 2套"));

		// A second click on the same button toggles location mode again, and the row still ends
		// with its count.
		activity.findViewById(R.id.location).performClick();
		assertTrue(rows(activity.getListView()).get(2).endsWith("套"));
	}

	@Test
	public void locatingWithoutAFixOrWithLocationOffSaysSo() throws Exception {
		// With no fix, the locationerror toast is expected; after both providers are disabled, the
		// nopengps toast is expected instead.
		BlockListActivity activity = blockList();
		loaded(activity);
		activity.findViewById(R.id.location).performClick();
		await(() -> !activity.isLocation());
		assertEquals(activity.getString(R.string.locationerror), ShadowToast.getTextOfLatestToast());

		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		activity.findViewById(R.id.location).performClick();
		await(() -> !activity.isLocation());
		assertEquals(activity.getString(R.string.nopengps), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blockPageShowsTheBlockItsTrendAndItsHomes() throws Exception {
		BlockListActivity list = blockList();
		loaded(list);
		// Index 2 is the second block, because index 0 is the header row.
		shadowOf(list.getListView()).performItemClick(2);
		BlockMainActivity page = follow(list, BlockMainActivity.class);
		String shown = texts(page.findViewById(R.id.detailmain));
		assertTrue(shown, shown.contains("新街口公寓") && shown.contains("中山南路8号")
				&& shown.contains("地铁1号线新街口站") && shown.contains("在售房源：3套"));

		// Starts the trend tab's activity directly, since the tab host embeds none.
		PriceTrendActivity trend = (PriceTrendActivity) openTab(page.getTabHost(), "trend");
		RelativeLayout chart = trend.findViewById(R.id.chartLayout);
		// The chart is added once its data has arrived, so the test waits for the layout to gain a
		// child.
		await(() -> chart.getChildCount() > 0);
		assertEquals(11, ((ChartPanel) chart.getChildAt(0)).getValues().length);
		Block block = (Block) page.getIntent().getSerializableExtra("block");
		assertEquals(block.getAverprice(), ((TextView) trend.findViewById(R.id.averprice)).getText());

		// A page size of 2 gives the header, two homes and the footer, which makes 4 rows.
		Global.avgpage = 2;
		page.findViewById(R.id.sellnum_btn).performClick();
		HouseListActivity homes = follow(page, HouseListActivity.class);
		List<String> rows = loaded(homes);
		assertEquals(4, rows.size());
		assertTrue(rows.get(1), rows.get(1).startsWith("新街口公寓 总价："));
		assertEquals("更多", rows.get(3));
		// After the footer click the row count is still 4, but the fourth row is now a home and no
		// longer the "更多" footer.
		shadowOf(homes.getListView()).performItemClick(3);
		rows = loaded(homes);
		assertEquals(4, rows.size());
		assertTrue(rows.get(3), rows.get(3).startsWith("新街口公寓 总价："));
	}
}

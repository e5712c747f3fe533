/*
 * Drives the home screens through Robolectric against the stub server. It covers the house detail
 * page with its album, favourite and call buttons, the complaint form's checks and post, the
 * favourites list with deleting, the on-sale check and reopening a home, and the search form with
 * filters, paging, keyword and no-result cases. restart() stands for a new app start, so state
 * that has to last must go through saveFav() or a post first. homes() fetches the first ten homes
 * of one block, and detail() opens a home's page with the House as an intent extra.
 */
package com.jalrarix.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.sell.activity.ComplaintActivity;
import com.jalrarix.sell.activity.FavListActivity;
import com.jalrarix.sell.activity.HouseDetailActivity;
import com.jalrarix.sell.activity.R;
import com.jalrarix.sell.activity.SearchActivity;
import com.jalrarix.sell.bean.House;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomesTest extends AppTestBase {
	private Client client() {
		return Client.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A new start of the app: a new Client, initialised. */
	private Client restart() {
		// getInstance builds a new Client only while this static field is null.
		ReflectionHelpers.setStaticField(Client.class, "instance", null);
		client().init();
		return client();
	}

	/** Homes of the block, as its list got them from the server. */
	private List<House> homes(String blockid) throws Exception {
		ArrayList<House> homes = new ArrayList<House>();
		// The block id goes in the seventh filter position, and every other filter is "0".
		client().getHouseList(homes, 10, 1, "0", "0", "0", "0", "0", "0", blockid, "");
		return homes;
	}

	private HouseDetailActivity detail(House house) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class);
		// setup() takes the activity through create, start and resume, so its views are laid out
		// before the test reads them.
		return Robolectric.buildActivity(HouseDetailActivity.class, intent.putExtra("house", house))
				.setup().get();
	}

	@Test
	public void homeDetailsShowFieldsAlbumFavouriteAndCall() throws Exception {
		restart();
		House house = homes("3").get(0);
		HouseDetailActivity activity = detail(house);
		LinearLayout album = activity.findViewById(R.id.album);
		// The album loads in the background, so the test waits for its first image view before
		// counting.
		await(() -> album.getChildCount() > 0);
		assertEquals(3, album.getChildCount());
		String shown = texts(activity.getWindow().getDecorView());
		// The labels carry the run of spaces the page puts between label and value, so the match
		// is on the whole string.
		assertTrue(shown, shown.contains("玄武湖畔小区") && shown.contains("总价               " + house.getPrice())
				&& shown.contains("面积               " + house.getBuildarea()) && shown.contains(house.getAverprice()));

		activity.findViewById(R.id.fav).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// This is a fresh copy of the same home from a new fetch, so it is refused as a duplicate
		// even though it is a different object, and favlist still holds one entry.
		detail(homes("3").get(0)).findViewById(R.id.fav).performClick();
		assertEquals("该房源已经被收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Global.favlist.size());

		activity.findViewById(R.id.call).performClick();
		// The call button asks for confirmation first. Only the positive button starts the dial
		// intent, and it runs once the main looper is idle.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + house.getTelno(), call.getDataString());
	}

	@Test
	public void complaintNeedsContentAndAFullPhoneThenIsPostedAndThePhoneKept() throws Exception {
		restart();
		House house = homes("1").get(0);
		HouseDetailActivity detail = detail(house);
		detail.findViewById(R.id.complaint).performClick();
		ComplaintActivity activity = follow(detail, ComplaintActivity.class);
		// With no item ticked and no text, commit only shows the toast and the phone panel stays
		// hidden.
		activity.findViewById(R.id.commit_btn).performClick();
		assertEquals("请勾选或者输入您想投诉的内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.phone).getVisibility());

		// Ticking one item makes commit show the phone panel instead of posting.
		activity.findViewById(R.id.complaint_item2).performClick();
		activity.findViewById(R.id.commit_btn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.phone).getVisibility());
		TextView phone = activity.findViewById(R.id.phonenum);
		// Seven digits are not a full mobile number, so the post is refused.
		phone.setText("1390000");
		activity.findViewById(R.id.positive).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		phone.setText("13912340000");
		activity.findViewById(R.id.positive).performClick();
		// The post runs in the background, and the page finishes only after the server accepts it.
		await(() -> activity.isFinishing());
		assertEquals("投诉已受理", ShadowToast.getTextOfLatestToast());
		// Only the second item was ticked, so the six flags reach the server as "010000".
		assertTrue(log().contains("complaint: home " + house.getId() + ", phone 13912340000, items 010000"));
		// The phone number used for the complaint is saved, so a new Client still has it.
		assertEquals("13912340000", restart().getphone());
	}

	@Test
	public void favouritesDeleteAndCheckTheHomeStillOnSale() throws Exception {
		restart();
		House onSale = homes("1").get(0);
		// This is a copy of the home under id "106", which the server reports with status "4".
		House gone = new House(new org.json.JSONObject(onSale.toString().replace(
				"\"id\":\"" + onSale.getId() + "\"", "\"id\":\"106\"")));
		House third = homes("2").get(0);
		Global.favlist.add(onSale);
		Global.favlist.add(gone);
		Global.favlist.add(third);
		client().saveFav();
		// The favourites are saved, then reloaded by a new Client, so the list screen shows what
		// storage holds.
		restart();
		FavListActivity activity = Robolectric.buildActivity(FavListActivity.class).setup().get();
		List<String> rows = loaded(activity);
		assertEquals(3, rows.size());

		View row = activity.getListView().getAdapter().getView(2, null, activity.getListView());
		// The delete button on the third row removes that favourite.
		row.findViewById(R.id.del).performClick();
		assertEquals(2, loaded(activity).size());
		// A long press on row 0 opens a menu whose first item deletes that row, leaving only home
		// "106".
		activity.getListView().getOnItemLongClickListener().onItemLongClick(activity.getListView(), null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, loaded(activity).size());
		assertEquals("106", Global.favlist.get(0).getId());

		shadowOf(activity.getListView()).performItemClick(0);
		// Clicking a favourite first checks its status on the server. For "106" the status "4" is
		// stored on the home, and the check's progress dialog closes.
		await(() -> "4".equals(Global.favlist.get(0).getIsinvalid()) && !dialogShowing());
		row = activity.getListView().getAdapter().getView(0, null, activity.getListView());
		assertEquals(View.VISIBLE, row.findViewById(R.id.invalid).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.call).getVisibility());
		// A home that is no longer on sale is marked on its row, loses its call button, and does
		// not open its detail page.
		assertNull(shadowOf(activity).getNextStartedActivity());

		Global.favlist.add(onSale);
		client().saveFav();
		loaded(activity);
		// Row 1 is the home still on sale, so its click passes the check and opens the detail
		// page.
		shadowOf(activity.getListView()).performItemClick(1);
		HouseDetailActivity opened = follow(activity, HouseDetailActivity.class);
		assertEquals(onSale.getVillage(), ((TextView) opened.findViewById(R.id.title)).getText());
		restart();
		// Both remaining favourites were saved, and the stored status "4" of the first one
		// survives the restart.
		assertEquals(2, Global.favlist.size());
		assertEquals("4", Global.favlist.get(0).getIsinvalid());
	}

	/**
	 * Opens the option dialog behind the given button and picks the option at the given index.
	 */
	private void choose(SearchActivity activity, int button, int which) {
		activity.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
	}

	@Test
	public void searchFiltersKeywordsNoneAndPaging() throws Exception {
		// A page size of 2 makes the first search end in a "更多" row, which loads the next page.
		Global.avgpage = 2;
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		choose(activity, R.id.infofrom, 1);
		choose(activity, R.id.roomtype, 3);
		assertEquals("三室", ((TextView) activity.findViewById(R.id.roomtype)).getText());
		activity.findViewById(R.id.search).performClick();
		List<String> rows = loaded(activity);
		assertEquals("更多", rows.get(rows.size() - 1));
		shadowOf(activity.getListView()).performItemClick(rows.size() - 1);
		rows = loaded(activity);
		assertTrue(rows.size() > 3);
		// Row 0 is left out, and so is a trailing "更多" row when one is present; every other row
		// must show the 3-room type.
		for (String row : rows.subList(1, rows.size() - (rows.get(rows.size() - 1).equals("更多") ? 1 : 0))) {
			assertTrue(row, row.contains("户型：3室"));
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.research).getVisibility());

		// research leads back to the form so new filters can be chosen.
		activity.findViewById(R.id.research).performClick();
		choose(activity, R.id.infofrom, 0);
		choose(activity, R.id.roomtype, 0);
		choose(activity, R.id.district, 9);
		((TextView) activity.findViewById(R.id.keywords)).setText("百家湖");
		activity.findViewById(R.id.search).performClick();
		rows = loaded(activity);
		// A district and the keyword together give four rows, of which rows 1 and 2 are homes in
		// 百家湖小区.
		assertEquals(4, rows.size());
		assertTrue(rows.get(1), rows.get(1).startsWith("百家湖小区 总价："));
		assertTrue(rows.get(2), rows.get(2).startsWith("百家湖小区 总价："));

		((TextView) activity.findViewById(R.id.keywords)).setText("没有这个小区");
		activity.findViewById(R.id.search).performClick();
		// With no match the list gets no rows, and the only sign is a toast, shown after the
		// background search.
		await(() -> "没有符合条件的房源".equals(ShadowToast.getTextOfLatestToast()));
	}
}

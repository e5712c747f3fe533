/*
 * Runs Client's network calls against the stub server and checks what they return. The calls
 * covered are block and house list paging and filters, the block query around a map point,
 * reference data read from the cache while the server is unreachable, favourites and phone number
 * reloaded by a new Client, cache timestamps and the table rebuild on upgrade, Block price
 * formatting, and posts the server accepts or refuses. The cache tests fill the cache with live
 * calls first, then point Global.server at DOWN so every later request fails. The last boolean of
 * the list and array calls asks for a refresh from the server; false lets a cached copy answer.
 */
package com.jalrarix.sell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.maps.GeoPoint;
import com.jalrarix.sell.bean.Album;
import com.jalrarix.sell.bean.Block;
import com.jalrarix.sell.bean.House;
import com.jalrarix.sell.db.DbHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ClientTest extends AppTestBase {
	/**
	 * Loopback port 9 has no service in these tests, so connecting to it fails at once with an
	 * IOException instead of waiting for a timeout.
	 */
	private static final String DOWN = "http://127.0.0.1:9/";

	/**
	 * Returns the process-wide singleton and calls init() on it every time. After the static
	 * "instance" field is cleared, this builds a new Client whose init() reloads the saved
	 * favourites and phone number.
	 */
	private Client client() {
		Client client = Client.getInstance(RuntimeEnvironment.getApplication());
		client.init();
		return client;
	}

	@Test
	public void pageOneReplacesTheRowsAndLaterPagesAppend() throws Exception {
		ArrayList<Block> blocks = new ArrayList<Block>();
		// The page size is 3. Page 1 fills the list and page 2 appends three more rows, so index 3
		// is the first block of page 2, id "4".
		client().getBlockList(blocks, null, 3, 1, true);
		client().getBlockList(blocks, null, 3, 2, true);
		assertEquals(6, blocks.size());
		assertEquals("4", blocks.get(3).getBlockid());
		// Page 1 clears the list before filling it instead of appending, which brings the count
		// back to 3.
		client().getBlockList(blocks, null, 3, 1, true);
		assertEquals(3, blocks.size());

		ArrayList<House> houses = new ArrayList<House>();
		// getHouseList returns how many homes this page brought. All seven filters are "0" and the
		// keyword is empty, so nothing narrows the list.
		assertEquals(10, client().getHouseList(houses, 10, 1, "0", "0", "0", "0", "0", "0", "0", ""));
		// The second page can hold fewer than 10 rows, so the expected size uses its returned
		// count instead of 20.
		int second = client().getHouseList(houses, 10, 2, "0", "0", "0", "0", "0", "0", "0", "");
		assertEquals(10 + second, houses.size());
		assertEquals(10, client().getHouseList(houses, 10, 1, "0", "0", "0", "0", "0", "0", "0", ""));
		assertEquals(10, houses.size());
	}

	@Test
	public void keywordAndFiltersNarrowTheLists() throws Exception {
		ArrayList<Block> blocks = new ArrayList<Block>();
		// The keyword is matched against the block name; only 珠江路花园 contains 珠江路.
		client().getBlockList(blocks, "珠江路", 10, 1, true);
		assertEquals(1, blocks.size());
		assertEquals("珠江路花园", blocks.get(0).getBlockname());

		ArrayList<House> houses = new ArrayList<House>();
		// With the first filter "1" and the third "3", every home has infofrom "1" and a room type
		// starting with 3室.
		client().getHouseList(houses, 50, 1, "1", "1", "3", "0", "0", "0", "0", "");
		assertTrue(houses.size() > 0);
		for (House house : houses) {
			assertEquals("1", house.getInfofrom());
			assertTrue(house.getRoomtype(), house.getRoomtype().startsWith("3室"));
		}
		// This call asks for page 1 again, so it replaces the earlier rows. The sixth filter
		// alone, set to "9", leaves only homes in 百家湖小区.
		client().getHouseList(houses, 50, 1, "0", "0", "0", "0", "0", "9", "0", "");
		for (House house : houses) {
			assertEquals("百家湖小区", house.getVillage());
		}
		// The seventh position holds a block id; block "6" has three homes on sale.
		client().getHouseList(houses, 50, 1, "0", "0", "0", "0", "0", "0", "6", "");
		assertEquals(3, houses.size());
	}

	@Test
	public void mapSquareKeepsOnlyTheBlocksAroundTheCentre() throws Exception {
		ArrayList<Block> blocks = new ArrayList<Block>();
		// The centre is in microdegrees, and 2000 sets the size of the square around it. With this
		// centre only two blocks fall inside.
		client().getBlockList(blocks, new GeoPoint(32041544, 118784042), 2000, 20, 1, true);
		ArrayList<String> names = new ArrayList<String>();
		for (Block block : blocks) {
			names.add(block.getBlockname());
		}
		assertEquals("[新街口公寓, 珠江路花园]", names.toString());
	}

	@Test
	public void referenceDataIsServedFromTheCacheWhenTheServerIsDown() throws Exception {
		// These live calls run while the server is up, and their answers are what the cache holds
		// once it goes down.
		String[] lines = client().getStringArr("metro_station_line_name", false);
		String[][] mapping = client().getStringArr2("metrocoordinates_mapping", false);
		String[][][] rates = client().getInterestRateAllList(new String[0][0][0], "lilvall", false);
		ArrayList<Block> blocks = new ArrayList<Block>();
		client().getBlockList(blocks, "", 10, 1, false);

		Global.server = DOWN;
		assertArrayEquals(lines, client().getStringArr("metro_station_line_name", false));
		// Even with a refresh requested, the string array falls back on the cache when the server
		// fails. getBlockList does not fall back, as the call below shows.
		assertArrayEquals(lines, client().getStringArr("metro_station_line_name", true));
		assertArrayEquals(mapping, client().getStringArr2("metrocoordinates_mapping", false));
		String[][][] cached = client().getInterestRateAllList(new String[0][0][0], "lilvall", false);
		assertArrayEquals(rates[1][0], cached[1][0]);
		// metro_line1 was never fetched in this test, so the cache has no entry for it and the
		// answer is null.
		assertNull(client().getStringArr("metro_line1", false));
		ArrayList<Block> again = new ArrayList<Block>();
		// The block list cached for keyword "" also answers a null keyword.
		client().getBlockList(again, null, 10, 1, false);
		assertEquals(blocks.size(), again.size());
		try {
			client().getBlockList(again, null, 10, 1, true);
			fail("no server, no refresh");
		} catch (IOException expected) {
		}
		// A status check cannot use the cache, so with no server it answers null, the same as for
		// an unknown home.
		assertNull(client().isinvalid("101"));
	}

	@Test
	public void referenceDataHasTheShapesTheScreensRead() throws Exception {
		String[][] coordinates = client().getStringArr2("metrocoordinates", true);
		String[][] mapping = client().getStringArr2("metrocoordinates_mapping", true);
		String[] line2 = client().getStringArr("metro_line1", true);
		// mapping[1][i] gives the row of the coordinates table for the i-th name of this station
		// list. Column 0 of that row is the latitude.
		int xinjiekou = java.util.Arrays.asList(line2).indexOf("新街口");
		assertEquals("32.0414", coordinates[Integer.parseInt(mapping[1][xinjiekou])][0]);
		String[][][] rates = client().getInterestRateAllList(new String[0][0][0], "lilvall", true);
		// rates[0] holds the names of the rate tables and rates[1] the tables themselves, one per
		// name.
		assertEquals(rates[0].length, rates[1].length);
		// the rate tables run back to front: the first name pairs with the last table
		JSONObject newest = new JSONObject(rates[1][rates[1].length - 1][0]);
		// Each table is a JSON string of nested keys; the lookup reads one rate from the newest
		// table.
		assertEquals("0.049", newest.getJSONObject("1").getString("10"));
		// The two-dimensional list gives one entry per rate table name.
		assertEquals(rates[0].length, client().getInterestRateList(new String[0][0], "lilvall", true).length);
	}

	@Test
	public void favouritesAndPhoneSurviveARestart() throws Exception {
		Client client = client();
		ArrayList<House> houses = new ArrayList<House>();
		client.getHouseList(houses, 2, 1, "0", "0", "0", "0", "0", "0", "0", "");
		// Copying the first home through its JSON form leaves every field except the name equal to
		// the original.
		JSONObject quoted = new JSONObject(houses.get(0).toString());
		// The name holds quotes and a backslash, so the saved favourites must escape both for the
		// name to come back unchanged.
		quoted.put("name", "\"湖景\" 两室\\朝南");
		houses.add(new House(quoted));
		Global.favlist.addAll(houses);
		client.saveFav();
		client.updatephone("13900001111");

		// Clearing the private static singleton makes the next client() build and init a new
		// Client. Emptying favlist first means any favourite found afterwards was reloaded from
		// storage.
		ReflectionHelpers.setStaticField(Client.class, "instance", null);
		Global.favlist.clear();
		Client restarted = client();
		assertEquals(3, Global.favlist.size());
		assertEquals(houses.get(1).getId(), Global.favlist.get(1).getId());
		assertEquals(houses.get(1).getPrice(), Global.favlist.get(1).getPrice());
		assertEquals(houses.get(1).getAverprice(), Global.favlist.get(1).getAverprice());
		assertEquals("\"湖景\" 两室\\朝南", Global.favlist.get(2).getName());
		assertEquals(houses.get(1).getTelno(), Global.favlist.get(1).getTelno());
		// Favourites reloaded at start are flagged as favourites.
		assertTrue(Global.favlist.get(0).isFav());
		assertEquals("13900001111", restarted.getphone());
	}

	@Test
	public void cacheTimesAreRenewedAndAnUpgradeRebuildsTheTables() throws Exception {
		client().getStringArr("metro_line1", true);
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		// A null selection updates every row, so every cache entry's time becomes "0".
		db.update(DbHelper.TOOL_CACHE, DbHelper.FIELD_TOOL_TIME, "0", null, null);
		// A refresh writes a new time for the key it fetched, replacing the "0".
		client().getStringArr("metro_line1", true);
		String[] key = { "metro_line1" };
		assertNotEquals("0", db.select(DbHelper.TOOL_CACHE, new String[] { DbHelper.FIELD_TOOL_TIME },
				DbHelper.FIELD_TOOL_KEY + "=?", key));
		// An upgrade from version 1 to 2 rebuilds the tables, which leaves the cache empty.
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		assertEquals(0, db.count(DbHelper.TOOL_CACHE, null, null));
	}

	@Test
	public void blocksTakeWholeAndEmptyPrices() throws Exception {
		ArrayList<Block> blocks = new ArrayList<Block>();
		client().getBlockList(blocks, null, 1, 1, true);
		JSONObject json = new JSONObject(blocks.get(0).getJson());
		// 15234 yuan per square metre is shown with its unit, and in units of ten thousand it is
		// 15234 / 10000 = 1.5234, shown as "1.5".
		Block whole = new Block(json.put("averprice", "15234"));
		assertEquals("15234元/平米", whole.getAverprice());
		assertEquals("1.5", whole.getAverprice_w());
		assertEquals(json.getDouble("map_x"), whole.getMap_x(), 0);
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a comma for the decimal point
		try {
			// The price text uses a dot, and "1.5" comes back with a dot even though the German
			// default locale writes decimals with a comma.
			assertEquals("1.5", new Block(json.put("averprice", "15234.00")).getAverprice_w());
		} finally {
			Locale.setDefault(locale);
		}
		// An empty price gives an empty value in units of ten thousand, and it doesn't stop the
		// coordinates from being read.
		Block empty = new Block(json.put("averprice", ""));
		assertEquals("", empty.getAverprice_w());
		assertEquals(json.getDouble("map_x"), empty.getMap_x(), 0);
	}

	@Test
	public void statusAlbumAndTrendComeFromTheServer() throws Exception {
		// The server gives status "1" for home 101 and "4" for home 106; an unknown home gives
		// null.
		assertEquals("1", client().isinvalid("101"));
		assertEquals("4", client().isinvalid("106"));
		assertNull(client().isinvalid("nosuchhome"));
		ArrayList<Album> album = new ArrayList<Album>();
		client().getHouseAlbum(album, "103");
		assertEquals(3, album.size());
		// Album image paths come back relative to the server, and Client prefixes them with the
		// server address.
		assertTrue(album.get(0).getSmall().startsWith(address + "img/"));
		String data = client().parsePriceTrend("2").getParameter("SERIE_DATA_1");
		// The price trend series is one string of 11 values joined by '|'.
		assertEquals(11, data.split("\\|").length);
	}

	@Test
	public void postsReachTheServerAndARefusedOneThrows() throws Exception {
		// A complaint takes the home id, phone and remark, then six item flags, which the server
		// logs joined as "100000". A feedback takes the remark and four flags, which the server
		// logs as "0001".
		client().complaint("101", "13900002222", "已经卖了", "1", "0", "0", "0", "0", "0");
		client().feedback("很好用", "0", "0", "0", "1");
		assertTrue(log().contains("complaint: home 101, phone 13900002222, items 100000"));
		assertTrue(log().contains("feedback: items 0001, remark '很好用'"));
		try {
			// When the server refuses a post, here a complaint for an unknown home, Client raises
			// an IOException.
			client().complaint("nosuchhome", "13900002222", "", "1", "0", "0", "0", "0", "0");
			fail("refused");
		} catch (IOException expected) {
		}
		try {
			// Feedback with no remark and no item flag set is refused in the same way.
			client().feedback("", "0", "0", "0", "0");
			fail("refused");
		} catch (IOException expected) {
		}
	}
}

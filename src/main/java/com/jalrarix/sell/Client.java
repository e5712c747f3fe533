/*
 * Gives the app one path to its server and to its SQLite cache. getInstance creates a single
 * instance whose pooled HTTP client has timeouts and registers only the plain "http" scheme. Each
 * public request builds its parameters with pairs() and sends them through get or post. Both of
 * those go through execute, which returns the reply body or throws on any status other than 200.
 * JSON replies become beans or string arrays, and the list methods fill the caller's list so that
 * page 1 replaces its contents and later pages append. init must run first so that getphone and
 * Global.favlist reflect what the database holds.
 */
package com.jalrarix.sell;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.jalrarix.sell.bean.Album;
import com.jalrarix.sell.bean.Block;
import com.jalrarix.sell.bean.House;
import com.jalrarix.sell.chart.ChartFac;
import com.jalrarix.sell.db.DbHelper;
import com.jalrarix.sell.map.LocationRange;
import com.java4less.rchart.Chart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's access to its server (HTTP, JSON) and to its SQLite cache. One instance for the app.
 */
public class Client {
	/**
	 * The only instance, created on the first getInstance call and reused after that.
	 */
	private static Client instance;
	private final DbHelper db;
	private final CloseableHttpClient http;
	/**
	 * In-memory copy of the stored phone number, read by init; updatephone changes it together
	 * with the database.
	 */
	private String phone;

	private Client(Context context) {
		// Uses the application context so the long-lived singleton does not keep a reference to
		// whatever Activity called getInstance first.
		db = new DbHelper(context.getApplicationContext());
		// Connect timeout is 5000 ms and read timeout is 10000 ms; going past either surfaces to
		// callers as an IOException.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(5000)
				.setSocketTimeout(10000).build();
		// The server speaks plain HTTP; with only that scheme no SSL socket factory is made.
		Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		// The pooling manager lets requests made from several threads share this one client.
		http = HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(new PoolingHttpClientConnectionManager(schemes)).build();
	}

	/**
	 * Synchronized so that two threads making the first call cannot create two clients; only the
	 * first call's context is used.
	 */
	public static synchronized Client getInstance(Context context) {
		if (instance == null) {
			instance = new Client(context);
		}
		return instance;
	}

	/**
	 * 打开数据库，读出收藏和手机号
	 */
	public void init() {
		// An empty cache table gets a first row, so the selects and updates that follow have a row
		// to read and change.
		if (db.count(DbHelper.CACHE, null, null) == 0) {
			db.insert(DbHelper.CACHE, DbHelper.CACHE_APP, "sell");
		}
		phone = db.select(DbHelper.CACHE, new String[] { DbHelper.CACHE_PHONE }, null, null);
		// Cleared before reloading, so calling init twice does not duplicate favourites.
		Global.favlist.clear();
		String fav = db.select(DbHelper.CACHE, new String[] { DbHelper.CACHE_FAV }, null, null);
		if (fav == null) {
			return;
		}
		try {
			// Expects the JSON array text that saveFav writes, with one object per house.
			JSONArray arr = new JSONArray(fav);
			for (int i = 0; i < arr.length(); i++) {
				House house = new House(arr.getJSONObject(i));
				house.setFav(true);
				Global.favlist.add(house);
			}
		} catch (JSONException e) {
			// Malformed JSON ends the loop, but houses parsed before the bad entry stay in
			// favlist.
			e.printStackTrace();
		}
	}

	public void saveFav() {
		// Joins each House's toString inside brackets. For example, two houses give
		// "[{...},{...}]" and none gives "[]". This relies on toString producing JSON-object text,
		// because init parses the result back.
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < Global.favlist.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(Global.favlist.get(i).toString());
		}
		sb.append("]");
		// Replaces the whole stored favourites value on every call.
		db.update(DbHelper.CACHE, DbHelper.CACHE_FAV, sb.toString(), null, null);
	}

	public String getphone() {
		return phone;
	}

	public void updatephone(String phone) {
		this.phone = phone;
		db.update(DbHelper.CACHE, DbHelper.CACHE_PHONE, phone, null, null);
	}

	/**
	 * 公共数据：先读缓存，refresh为真或没有缓存时从服务器取并写入tool_cache
	 */
	private String getData(String ctype, boolean refresh) {
		// ctype is both the cache key and the request parameter.
		String[] key = { ctype };
		String cached = db.select(DbHelper.TOOL_CACHE, new String[] { DbHelper.FIELD_TOOL_VALUE },
				DbHelper.FIELD_TOOL_KEY + "=?", key);
		// Uses the cached text unless refresh is set; when nothing is cached, it always asks the
		// server.
		if (!refresh && cached != null) {
			return cached;
		}
		try {
			String value = get("data", pairs("ctype", ctype));
			// Parsing here only validates the reply: text that is not a JSON array throws before
			// the update, so it never overwrites a good cached value.
			new JSONArray(value);
			db.update_t(DbHelper.TOOL_CACHE, ctype, value, DbHelper.FIELD_TOOL_KEY + "=?", key);
			return value;
		} catch (Exception e) {
			e.printStackTrace();
			return cached;
		}
	}

	/**
	 * Returns null on any failure, including when getData yields null and parsing it throws.
	 */
	public String[] getStringArr(String ctype, boolean refresh) {
		try {
			JSONArray arr = new JSONArray(getData(ctype, refresh));
			String[] result = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				result[i] = arr.getString(i);
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	public String[][] getStringArr2(String ctype, boolean refresh) {
		try {
			return toArray2(new JSONArray(getData(ctype, refresh)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * When getData has nothing, the caller's list is returned as the default; a reply that cannot
	 * be parsed still throws JSONException.
	 */
	public String[][] getInterestRateList(String[][] list, String ctype, boolean refresh)
			throws JSONException {
		String data = getData(ctype, refresh);
		return data == null ? list : toArray2(new JSONArray(data));
	}

	/**
	 * Reads an array of tables; each table is converted with toArray2.
	 */
	public String[][][] getInterestRateAllList(String[][][] list, String ctype, boolean refresh)
			throws JSONException {
		String data = getData(ctype, refresh);
		if (data == null) {
			return list;
		}
		JSONArray arr = new JSONArray(data);
		String[][][] result = new String[arr.length()][][];
		for (int i = 0; i < arr.length(); i++) {
			result[i] = toArray2(arr.getJSONArray(i));
		}
		return result;
	}

	/**
	 * Every element must itself be an array, otherwise it throws JSONException. Rows may differ in
	 * length, so [["a","b"],["c"]] becomes {{"a","b"},{"c"}}.
	 */
	private static String[][] toArray2(JSONArray arr) throws JSONException {
		String[][] result = new String[arr.length()][];
		for (int i = 0; i < arr.length(); i++) {
			JSONArray row = arr.getJSONArray(i);
			result[i] = new String[row.length()];
			for (int j = 0; j < row.length(); j++) {
				result[i][j] = row.getString(j);
			}
		}
		return result;
	}

	/**
	 * 小区列表：第一页替换列表，之后的页追加；refresh为假时第一页可用sell_cache中的缓存
	 */
	public void getBlockList(ArrayList<Block> list, String keyword, int avgpage, int page,
			boolean refresh) throws ClientProtocolException, IOException, JSONException {
		// A null, empty or whitespace-only keyword all count as the unfiltered list.
		boolean all = keyword == null || "".equals(keyword.trim());
		String json = null;
		// Only the unfiltered first page is read from the cache; refresh, a keyword or any later
		// page always goes to the server.
		if (!refresh && page == 1 && all) {
			json = db.select(DbHelper.CACHE, new String[] { DbHelper.CACHE_LIST }, null, null);
		}
		if (json != null) {
			fillBlocks(list, json, page);
			return;
		}
		json = get("blocks", pairs("keyword", all ? "" : keyword.trim(), "avgpage",
				String.valueOf(avgpage), "page", String.valueOf(page)));
		fillBlocks(list, json, page);
		// The first page is stored only after fillBlocks has parsed it, so a reply that cannot be
		// parsed is never cached.
		if (page == 1 && all) {
			db.update(DbHelper.CACHE, DbHelper.CACHE_LIST, json, null, null);
		}
	}

	/**
	 * 地图：中心点周围range米的正方形内的小区
	 */
	public void getBlockList(ArrayList<Block> list, GeoPoint center, int range, int avapage,
			int page, boolean refresh) throws ClientProtocolException, IOException, JSONException {
		// GeoPoint holds microdegrees, so dividing by 1E6 gives degrees; for example, 32041544
		// becomes 32.041544.
		double[][] square = LocationRange.GetTwoPointLocation(center.getLatitudeE6() / 1E6,
				center.getLongitudeE6() / 1E6, range);
		// Takes lat2 and lon1 from the first [lat, lon] pair of the square and lat1 and lon2 from
		// the second.
		String json = get("blocks", pairs("lat1", String.valueOf(square[1][0]), "lat2",
				String.valueOf(square[0][0]), "lon1", String.valueOf(square[0][1]), "lon2",
				String.valueOf(square[1][1]), "avgpage", String.valueOf(avapage), "page",
				String.valueOf(page)));
		fillBlocks(list, json, page);
	}

	/**
	 * The whole reply is parsed before the list is touched, so a bad element throws and leaves the
	 * caller's list as it was.
	 */
	private void fillBlocks(ArrayList<Block> list, String json, int page) throws JSONException {
		JSONArray arr = new JSONArray(json);
		ArrayList<Block> blocks = new ArrayList<Block>();
		for (int i = 0; i < arr.length(); i++) {
			blocks.add(new Block(arr.getJSONObject(i)));
		}
		fill(list, blocks, page);
	}

	/** Page 1 replaces the rows, later pages append. */
	private static <T> void fill(ArrayList<T> list, ArrayList<T> rows, int page) {
		// With a page size of 3, page 1 leaves 3 rows, page 2 brings the total to 6, and asking
		// for page 1 again resets it to 3.
		if (page == 1) {
			list.clear();
		}
		list.addAll(rows);
	}

	/**
	 * 房源列表，返回本页条数；第一页替换列表，之后的页追加
	 */
	public int getHouseList(ArrayList<House> list, int avgpage, int page, String infofrom,
			String infotype, String roomtype, String price, String buildarea, String district,
			String blockid, String keywords) throws ClientProtocolException, IOException,
			JSONException {
		// A null filter becomes an empty string in pairs, so every key is always sent.
		JSONArray arr = new JSONArray(get("houses", pairs("avgpage", String.valueOf(avgpage),
				"page", String.valueOf(page), "infofrom", infofrom, "infotype", infotype,
				"roomtype", roomtype, "price", price, "buildarea", buildarea, "district",
				district, "blockid", blockid, "keywords", keywords)));
		ArrayList<House> houses = new ArrayList<House>();
		for (int i = 0; i < arr.length(); i++) {
			houses.add(new House(arr.getJSONObject(i)));
		}
		fill(list, houses, page);
		// Returns the size of this page only; for example, a final page with 2 houses returns 2
		// even when the list holds 22.
		return houses.size();
	}

	public void getHouseAlbum(ArrayList<Album> list, String houseid)
			throws ClientProtocolException, IOException, JSONException {
		JSONArray arr = new JSONArray(get("album", pairs("houseid", houseid)));
		// Cleared only after the reply has parsed as an array; a bad element partway through
		// leaves a partial album.
		list.clear();
		for (int i = 0; i < arr.length(); i++) {
			list.add(new Album(arr.getJSONObject(i)));
		}
	}

	/**
	 * 房源状态："1"在售，"2"或"4"失效；网络出错时为null
	 */
	public String isinvalid(String houseid) {
		try {
			// A network error, a status other than 200 or a missing "isinvalid" key all give null.
			return new JSONObject(get("isinvalid", pairs("houseid", houseid)))
					.getString("isinvalid");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void complaint(String houseid, String phone, String remark, String item1,
			String item2, String item3, String item4, String item5, String item6)
			throws ClientProtocolException, IOException {
		post("complaint", pairs("houseid", houseid, "phone", phone, "remark", remark, "item1",
				item1, "item2", item2, "item3", item3, "item4", item4, "item5", item5, "item6",
				item6));
	}

	public void feedback(String remark, String item1, String item2, String item3, String item4)
			throws ClientProtocolException, IOException {
		post("feedback", pairs("remark", remark, "item1", item1, "item2", item2, "item3", item3,
				"item4", item4));
	}

	/**
	 * 小区每月均价，做成价格走势图
	 */
	public Chart parsePriceTrend(String blockid) throws ClientProtocolException, IOException,
			JSONException {
		// Every item needs "month" and "price"; the two arrays stay aligned by index for the
		// chart, which is scaled by Global.density.
		JSONArray arr = new JSONArray(get("trend", pairs("blockid", blockid)));
		String[] months = new String[arr.length()];
		String[] prices = new String[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			JSONObject item = arr.getJSONObject(i);
			months[i] = item.getString("month");
			prices[i] = item.getString("price");
		}
		return ChartFac.getChart(Global.density, months, prices);
	}

	/**
	 * 服务器上的最新版本：versionCode, versionName and the download url
	 */
	public JSONObject getVersion() throws ClientProtocolException, IOException, JSONException {
		// With no parameters, the request URL ends in "version?".
		return new JSONObject(get("version", pairs()));
	}

	/**
	 * kv alternates key and value and must have an even length, since the last key otherwise has
	 * no value to read. Null values are sent as "".
	 */
	private static List<NameValuePair> pairs(String... kv) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			list.add(new BasicNameValuePair(kv[i], kv[i + 1] == null ? "" : kv[i + 1]));
		}
		return list;
	}

	private String get(String path, List<NameValuePair> params) throws ClientProtocolException,
			IOException {
		// Global.server must end with "/" because the path is appended directly; parameters are
		// URL-encoded as UTF-8.
		return execute(new HttpGet(Global.server + path + "?"
				+ URLEncodedUtils.format(params, "UTF-8")));
	}

	private String post(String path, List<NameValuePair> params)
			throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(Global.server + path);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(post);
	}

	private String execute(HttpRequestBase request) throws ClientProtocolException, IOException {
		HttpResponse response = http.execute(request);
		try {
			// The body is read before the status is checked, so the error message can carry the
			// server's text.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				// Any status other than 200, including other 2xx codes, counts as a failure.
				throw new IOException("HTTP " + status + ": " + body);
			}
			return body;
		} finally {
			// Runs on success and on failure alike, so the connection goes back to the pool rather
			// than staying leased.
			request.releaseConnection();
		}
	}
}

/*
 * Shows a map of housing blocks around a centre point and reloads them when the user locates,
 * drags, zooms, picks a metro station or toggles satellite view. Each path sets cenPoint and the
 * query fields, then loadMapData starts a worker thread that fetches blocks and posts a message to
 * handler. On the main thread the handler hides the loading bar, which also resets the query and
 * touch state, and then puts a new marker overlay in place of the map's overlays.
 * dispatchTouchEvent turns double taps, horizontal drags and zoom-level changes into reloads.
 * Focusing a marker fills a popup bubble from the marker's snippet JSON, and tapping the bubble
 * opens that block's detail screen.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.jalrarix.sell.Client;
import com.jalrarix.sell.Global;
import com.jalrarix.sell.bean.Block;
import com.jalrarix.sell.map.MarkerItemOverlay;
import com.jalrarix.sell.map.MyLocation;
import com.jalrarix.sell.map.MyPositionOverlay;
import com.jalrarix.sell.map.ZoomEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class Map_Activity extends MapActivity {

	private MapView mapMain;
	private MapController mapCont;

	private Button locationbtn;// 定位按钮
	private Button startbtn;// 显示卫星地图按钮
	private GridView menuGrid;
	private ProgressBar myloadingbar;
	private LinearLayout myloadingLayout;
	/**
	 * The what codes that handler's switch acts on. ALLCLOSE and NOLOCATION are public.
	 */
	private static final int LOCATIONOK = 1;// 获取到定位的标记
	private static final int LOADATAOK = 3;// 从网络上获取到数据的标记
	public static final int ALLCLOSE = 4;
	private static final int LOADATAERROR = 5;// 网络出错的标记
	private static final int POINTISOK = 8;// 获取到定位点

	private static final int LOADATAOKMOVE = 9;// 获取到数据并移动到定位点的标记
	private static final int LOADPOINT = 10;// 显示加载数据的点
	public static final int NOLOCATION = 12;// 未取到位置

	/**
	 * Rebuilt from scratch on every successful load message.
	 */
	private MarkerItemOverlay markerlist = null;
	/**
	 * Replaced by the list carried in the latest load message.
	 */
	private ArrayList<Block> blockList = new ArrayList<Block>();

	private Drawable marker_house;// 显示楼盘位置的图标

	private Drawable marker_myposition;// 显示定位图标
	private MyPositionOverlay mypositionoverlay;
	private Location location;

	/**
	 * Degrees. Set either from the starting intent's extras or from a metro station's coordinates.
	 */
	private double mLatHouse;// 获取到的楼盘点
	private double mLonHouse;// 获取到的楼盘点

	/**
	 * Centre of the next query and of moveToPoint. The location worker thread writes it, as do the
	 * gesture handlers.
	 */
	private GeoPoint cenPoint;// 需要定位的点
	private View popView;// 弹出层

	private Button metrobtn;
	private int metroLine;

	/**
	 * rangeLong, avapage and page are the query parameters. getCountByLevel changes the first two.
	 * resetState restores all of these defaults after every handler message.
	 */
	private int rangeLong = 2000; // 获取周边楼盘的范围
	private int curZoomlevel;
	private int zoomLevel = 17; // 获得地图层级
	private int avapage = 20; // 从网络上获取楼盘个数
	private int page = 1; // 获取从第几页开始

	/**
	 * Passed to every Client lookup. Nothing in this class sets it, so it keeps its default of
	 * false.
	 */
	private boolean dataisrefresh;//数据是否更新
	/**
	 * True while satellite view is shown. It also decides the station point conversion and is
	 * passed to each MarkerItemOverlay.
	 */
	private boolean ishowstat;// 是否显示卫星地图

	private boolean isMetro;// 是否正在选择地铁线路
	/**
	 * True from getLocation until the handler gets LOCATIONOK, NOLOCATION or ALLCLOSE. While it is
	 * set, the locate button does nothing.
	 */
	private boolean isLocation;// 避免重复刷新

	/** Touch related fields **/
	// 当前地图的放大级别。
	private int lastZoomlevel = -1;
	// 最后一次触屏的时间值
	private long lastTouchTime = -1;

	/**
	 * Used as a flag. On ACTION_DOWN it is 1 if that tap came more than 1000 ms after the previous
	 * one, otherwise -1. ACTION_UP treats the gesture as a scroll only when it is positive.
	 */
	private long lastMoveTime = -1;

	/**
	 * X position at ACTION_DOWN, compared with the x position at ACTION_UP to measure a horizontal
	 * drag.
	 */
	private float firstMoveSize_x = -1;

	private float lastMoveSize_x = -1;
	// 标识是否 在move或者zoom操作过程中。
	protected boolean inMoving;
	// 最后变更的zoom事件："+,-"
	private ZoomEvent zoomEvent;
	private boolean zoomFinished = false;

	// 当前楼盘实体
	private Block curblock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findView must run first, because the later steps use the views and mapCont it looks up.
		// initLocation runs last and starts the location thread.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_main);
		findView();
		initMap();
		addOverlay();
		setViewListener();
		initLocation();
	}

	public void findView() {
		this.locationbtn = (Button) findViewById(R.id.locationbtn);
		this.startbtn = (Button) findViewById(R.id.startbtn);
		this.metrobtn = (Button) findViewById(R.id.metrobtn);
		this.myloadingbar = (ProgressBar) findViewById(R.id.startProgress);
		this.myloadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

		this.mapMain = (MapView) findViewById(R.id.map_view);
		// All centring and zooming goes through this controller.
		this.mapCont = this.mapMain.getController();
	}

	public void initMap() {

		// With the built-in zoom controls, the user can change the zoom level. dispatchTouchEvent
		// detects that change by comparing levels.
		this.mapMain.setBuiltInZoomControls(true);
		this.mapMain.setStreetView(true);
		this.mapMain.setSatellite(false);
		this.mapMain.setTraffic(false);
		int maxZoomLevel = mapMain.getMaxZoomLevel();
		System.out.println("++" + maxZoomLevel);
	}

	/**
	 * The bubble is added to the map hidden and anchored bottom-centre with no point. The focus
	 * listener supplies the point later.
	 */
	private void addOverlay() {
		this.marker_house = this.getResources().getDrawable(
				R.drawable.house_mark1);
		this.popView = super.getLayoutInflater().inflate(
				R.layout.overlay_pop, null);
		this.mapMain.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		this.popView.setVisibility(View.GONE);
	}

	private void setViewListener() {
		this.locationbtn.setOnClickListener(mMapLocationListener);// 定位监听

		this.startbtn.setOnClickListener(mMapSateListener);// 卫星地图监听

		this.metrobtn.setOnClickListener(metrobtnListener);
	}

	/**
	 * Animates to cenPoint, centres on it, then applies zoomsize. cenPoint must already be set.
	 */
	private void moveToPoint(double lat, double lng, int zoomsize) {

		this.mapCont.animateTo(cenPoint);
		this.mapCont.setCenter(cenPoint);
		this.mapCont.setZoom(zoomsize);

	}

	private void initLocation() {
		this.getLocation();// 定位当前位置
	}

	private View.OnClickListener mMapLocationListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts a new lookup only when none is running.
			if (!isLocation) {
				getLocation();// 定位当前位置
			}
		}
	};

	private View.OnClickListener mMapSateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			showSateMap();
		}
	};

	private View.OnClickListener metrobtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isMetro) {
				chooseMetroLine();
			}
		}
	};

	// 点击定位Button运行接口
	public void getLocation() {
		// isLocation is set before the thread starts, so a second click during the lookup is
		// ignored.
		showLoadingBar();
		this.isLocation = true;
		new Thread() {
			@Override
			public void run() {

				MyLocation mylocation = new MyLocation(Map_Activity.this);
				// MyLocation asks for updates on this worker thread, which needs a Looper. The
				// fallback branch's toast is shown on the main thread.
				Looper.prepare();
				location = mylocation.getLocation();// 判断是否能获取到数据
				mylocation.removeUpdates();
				if (location != null) {
					cenPoint = mylocation.getPoint(location);// 获取定位点
					// The messages are handled in this order. LOADPOINT only centres the map.
					// LOCATIONOK then moves and loads with inMoving true, so that result comes
					// back as LOADATAOKMOVE and adds the my-position marker.
					handler.sendEmptyMessage(LOADPOINT);
					handler.sendEmptyMessage(LOCATIONOK);
				} else {
					Bundle bundle = getIntent().getExtras();
					mLatHouse = bundle.getDouble("lat");
					mLonHouse = bundle.getDouble("lon");
					// Both values must be positive. Missing extras read as 0.0 and fail this test,
					// in which case no message is posted and isLocation stays true.
					if (mLatHouse > 0 && mLonHouse > 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(Map_Activity.this,
										R.string.locationerror, Toast.LENGTH_SHORT)
										.show();
							}
						});
						// GeoPoint takes microdegrees. For example, 31.2 degrees becomes 31200000.
						cenPoint = new GeoPoint((int) (mLatHouse * 1E6),
								(int) (mLonHouse * 1E6));
						handler.sendEmptyMessage(LOCATIONOK);
					}
				}
			}
		}.start();
	}

	public void showLoadingBar() {
		this.myloadingbar.setPressed(true);
		this.myloadingLayout.setVisibility(View.VISIBLE);
		this.myloadingbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Calls resetState, so every handler message also clears inMoving, the touch tracking and the
	 * query parameters.
	 */
	public void hideLoadingBar() {
		this.myloadingbar.setPressed(false);
		this.myloadingLayout.setVisibility(View.GONE);
		this.myloadingbar.setVisibility(View.GONE);
		resetState();
	}

	private void chooseMetroLine() {

		isMetro = true;
		
		String[] metroLineName = null;

		// If the lookup returns null, the length check throws. That is caught, LOADATAERROR is
		// posted, and metroLineName stays null.
		String[] metroLine = Client.getInstance(this).getStringArr("metro_station_line_name",dataisrefresh);
		try {
			if(metroLine.length>0){
				metroLineName = metroLine;
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(LOADATAERROR);
			e.printStackTrace();
		}
		
		// Single-choice list with item 0 checked. The chosen index becomes the line index for
		// chooseStation.
		new AlertDialog.Builder(this)
				.setTitle(R.string.choose_metro_line)
				.setIcon(android.R.drawable.ic_dialog_map)
				.setSingleChoiceItems(metroLineName, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								chooseStation(which);
							}
						}).setNegativeButton("取消", null).create().show();
		isMetro = false;
	}

	private void chooseStation(int line) {

		metroLine = line;

		String[] station_array = Client.getInstance(this).getStringArr(
				"metro_line" + line,dataisrefresh);

		if (station_array == null || "".equals(station_array)) {

			handler.sendEmptyMessage(LOADATAERROR);

		} else {

			// The station names are shown as a grid inside a plain dialog, built from item_menu
			// cells by getMenuAdapter.
			View menuView = View.inflate(this, R.layout.gridview_menu, null);
			// 创建AlertDialog
			final AlertDialog menuDialog = new AlertDialog.Builder(this)
					.create();
			menuDialog.setView(menuView);// 关联布局
			menuGrid = (GridView) menuView.findViewById(R.id.gridview);
			menuGrid.setAdapter(getMenuAdapter(station_array));

			menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					menuDialog.cancel();
					// position is the station's index within the chosen line's array.
					getPointByStation(metroLine, position);
				}

			});
			menuDialog.show();
		}

	}

	private void getPointByStation(int l, int p) {

		// The error paths below post LOADATAERROR, and handling that message hides this bar again.
		showLoadingBar();

		// This is a two-step lookup. mapping[l][p] holds a row index as a string, and that row of
		// the coordinates table holds latitude at [0] and longitude at [1]. For example,
		// mapping[1][3] = "12" reads row 12.
		String[][] station_Mapping = Client.getInstance(this).getStringArr2(
				"metrocoordinates_mapping",dataisrefresh);
		if ("".equals(station_Mapping) || station_Mapping == null) {
			handler.sendEmptyMessage(LOADATAERROR);
			return;
		}
		String strMapping = station_Mapping[l][p];
		String[][] station_coordinates = Client.getInstance(this).getStringArr2(
				"metrocoordinates",dataisrefresh);

		if (station_coordinates == null || strMapping == null) {
			handler.sendEmptyMessage(LOADATAERROR);
			return;
		}

		mLatHouse = Float.parseFloat(station_coordinates[Integer
				.parseInt(strMapping)][0]);
		mLatHouse = Double.parseDouble(station_coordinates[Integer
				.parseInt(strMapping)][0]);
		mLonHouse = Double.parseDouble(station_coordinates[Integer
				.parseInt(strMapping)][1]);

		cenPoint = new GeoPoint((int) (mLatHouse * 1E6),
				(int) (mLonHouse * 1E6));

		// In satellite view, the point is first passed through MyLocation.getPointBack.
		if (ishowstat) {
			cenPoint = new MyLocation(Map_Activity.this).getPointBack(cenPoint);
		}
		if (cenPoint != null) {
			// 重新获取点，并定位
			loadMapData(true);
		}

	}

	// 地铁站点菜单的适配器
	private ListAdapter getMenuAdapter(String[] menuNameArray) {

		// Each name goes into its own map under "itemText", which SimpleAdapter binds to
		// item_text. A null array throws inside the loop, which posts LOADATAERROR and leaves the
		// adapter empty.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		try {
			for (int i = 0; i < menuNameArray.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemText", menuNameArray[i]);
				data.add(map);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(LOADATAERROR);
			e.printStackTrace();
		}

		SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
				R.layout.item_menu, new String[] { "itemText" },
				new int[] { R.id.item_text });
		return simperAdapter;
	}

	// 定位与数据加载结果的处理
	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			// Runs for every message, LOADPOINT included. resetState therefore restores the
			// defaults before any case runs.
			hideLoadingBar();

			switch (msg.what) {

			case LOCATIONOK:
				Log.d("LOCATIONOK", "定位成功移动到定位点");
				// zoomLevel is 17 here, because resetState has just restored it.
				moveToPoint(mLatHouse, mLonHouse, zoomLevel);

				loadMapData(true);

				isLocation = false;
				break;

			case LOADATAERROR:

				Log.d("handleMessage", "数据加载失败");
				Toast.makeText(Map_Activity.this, R.string.loadataerror,
						Toast.LENGTH_SHORT).show();

				break;

			case LOADATAOK:

				Log.d("handleMessage", "数据加载成功");
				// 在当前地图上显示overlay

				markerlist = new MarkerItemOverlay(Map_Activity.this,
						marker_house, mapMain, popView,ishowstat);

				// 将所有的楼盘点加入到显示
				blockList = (ArrayList<Block>) msg.obj;
				markerlist.addAllOverlayByPoint(blockList);

				// Overlays are replaced only when the result has at least one marker. An empty
				// result leaves the previous markers on the map.
				if (markerlist.size() > 0) {

					// clear also removes any my-position overlay added earlier.
					mapMain.getOverlays().clear();
					mapMain.getOverlays().add(markerlist);

					markerlist.setOnFocusChangeListener(onFocusChangeListener);

					mapMain.invalidate();
				}

				break;

			case LOADATAOKMOVE:
				Log.d("handleMessage", "数据加载成功");
				// 在当前地图上显示定位图标和overlay
				moveToPoint(mLatHouse, mLonHouse, zoomLevel);
				markerlist = new MarkerItemOverlay(Map_Activity.this,
						marker_house, mapMain, popView,ishowstat);
				// 将所有的楼盘点加入到显示
				blockList = (ArrayList<Block>) msg.obj;
				markerlist.addAllOverlayByPoint(blockList);

				if (markerlist.size() > 0) {

					mapMain.getOverlays().clear();

					mapMain.getOverlays().add(markerlist);
					markerlist.setOnFocusChangeListener(onFocusChangeListener);

					mapMain.invalidate();
				}

				// Added after the clear above, so the position marker sits on top of the block
				// markers. It is also added when the result was empty.
				addMyPosition(true);
				break;
				
			case NOLOCATION:
				isLocation = false;
				Toast.makeText(Map_Activity.this, "暂时没有取到您的位置", Toast.LENGTH_SHORT).show();
				break;
			case LOADPOINT:
				// Centres the map only. The zoom is left unchanged.
				mapCont.setCenter(cenPoint);
				break;
			case POINTISOK:
				Log.d("LOCATIONOK", "获取到定位点");
				moveToPoint(mLatHouse, mLonHouse, zoomLevel);
				break;
			case ALLCLOSE:
				isLocation = false;
				// Asks the user to turn location on in the system settings.
				openGpsDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * A double-tap zoom-in that keeps the tapped point fixed. For example, taps at 1000 ms and
	 * 1200 ms are 200 ms apart, which is inside the 100 to 250 ms window. lastTouchTime is then
	 * reset so that a third tap does not count again.
	 */
	public boolean cdispatchTouchEvent(MotionEvent e) {

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			long thisTime = System.currentTimeMillis();

			Log.d("dispatchTouchEvent", "点击时间：" + thisTime + "最后点击时间："
					+ lastTouchTime + "相隔时间：" + (thisTime - lastTouchTime));

			if (thisTime - lastTouchTime > 100
					&& (thisTime - lastTouchTime) < 250) {// Double click
				mapCont.zoomInFixing((int) e.getX(), (int) e.getY());
				lastTouchTime = -1;
			} else { // Too slow
				lastTouchTime = thisTime;
			}
			break;
		}
		return super.dispatchTouchEvent(e);
	}

	public void loadMapDataByPoint() {
		// Reuses whatever inMoving currently holds.
		loadMapDataThread();
	}

	/**
	 * getBlockList fills a list of this load's own on the worker thread, and the message hands it
	 * to the handler, which makes it blockList. The query and inMoving are read here on the main
	 * thread, before the handler's resetState clears them; inMoving decides whether the result
	 * also recentres the map.
	 */
	public void loadMapDataThread() {

		showLoadingBar();
		final GeoPoint center = cenPoint;
		final int range = rangeLong, count = avapage, from = page;
		final boolean move = inMoving;
		new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<Block> blocks = new ArrayList<Block>();
					Client.getInstance(Map_Activity.this).getBlockList(
							blocks, center, range, count, from,true);
					if (move) {
						handler.obtainMessage(LOADATAOKMOVE, blocks).sendToTarget();
					} else {
						handler.obtainMessage(LOADATAOK, blocks).sendToTarget();
					}
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(LOADATAERROR);
					e.printStackTrace();
				} catch (JSONException e) {
					handler.sendEmptyMessage(LOADATAERROR);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(LOADATAERROR);
					e.printStackTrace();
				}
			}
		}.start();

	}

	public void loadMapData(boolean ismove) {
		// Must be set before loadMapDataThread, which reads inMoving when it starts.
		this.inMoving = ismove;
		loadMapDataThread();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_UP:
			lastMoveSize_x = e.getX();

			long moveTime = System.currentTimeMillis();

			// Only horizontal travel counts. Example: the previous tap was 2 s earlier, so
			// lastMoveTime is 1; the finger goes down at x=100 and up at x=160 300 ms later. The
			// gap of 300 exceeds 100 and 60 exceeds 10, so onScrollMove runs.
			float movesizex = Math.abs(firstMoveSize_x - lastMoveSize_x);
			Log.d("dispatchTouchEvent", "第一次移动" + firstMoveSize_x + "第二次"
					+ lastMoveSize_x + "移动了x:" + movesizex + " 移动时间：" + moveTime
					+ "最后点击时间：" + lastTouchTime + "相隔时间："
					+ (moveTime - lastTouchTime) + "大于：" + lastMoveTime);

			if (moveTime - lastTouchTime > 100 && lastMoveTime > 0
					&& movesizex > 10) {

				onScrollMove();
			}

			break;
		case MotionEvent.ACTION_DOWN:
			firstMoveSize_x = e.getX();

			long thisTime = System.currentTimeMillis();
			lastMoveTime = -1;

			Log.d("dispatchTouchEvent", "点击时间：" + thisTime + "最后点击时间："
					+ lastTouchTime + "相隔时间：" + (thisTime - lastTouchTime));
			// Right after resetState, lastTouchTime is -1, so the gap is huge and the first tap
			// always qualifies.
			if (thisTime - lastTouchTime > 1000) {
				lastMoveTime = 1;

			}
			if (thisTime - lastTouchTime > 100
					&& (thisTime - lastTouchTime) < 250) {// Double click
				// After a double tap, the second ACTION_DOWN leaves lastMoveTime at -1, so the
				// following ACTION_UP is never also treated as a scroll.
				onDoubleClick(e);
				lastTouchTime = -1;
			} else { // Too slow
				lastTouchTime = thisTime;
			}
			break;
		}

		if (zoomFinished) {
			zoomFinished = false;
			invokeZoomFinished();
		}
		// -1 means the last zoom level is unknown. The current level is captured on the first
		// event after a reset.
		if (lastZoomlevel == -1) {
			lastZoomlevel = mapMain.getZoomLevel();
		}
		// invoke zoom event
		if (mapMain.getZoomLevel() != lastZoomlevel) {
			// invokeZoomEvent runs onZoom and then resetState, which sets lastZoomlevel back to
			// -1. The next event then captures the level afresh.
			invokeZoomEvent(lastZoomlevel, mapMain.getZoomLevel());
			lastZoomlevel = mapMain.getZoomLevel();
		}
		return super.dispatchTouchEvent(e);
	}

	// 放大/缩小事件。
	public boolean invokeZoomEvent(int lastZoomLevel, int zoomLevel) {
		// Action is -1 for zooming out and 1 for zooming in. For example, going from level 15 to
		// 14 gives -1.
		ZoomEvent zoomEvent = new ZoomEvent();
		zoomEvent.setEventTime(System.currentTimeMillis());
		zoomEvent.setZoomLevel(zoomLevel);
		if (lastZoomLevel > zoomLevel) {
			zoomEvent.setAction(-1);
		} else {
			zoomEvent.setAction(1);
		}
		this.zoomEvent = zoomEvent;
		invokeZoomFinished();

		return true;
	}

	protected void invokeZoomFinished() {
		// onZoom calls toString on the event, so zoomEvent must be set first, as invokeZoomEvent
		// does.
		onZoom(zoomEvent);
		resetState();

	}

	protected boolean resetState() {
		// Called after every handler message and every zoom event. Values set by getCountByLevel
		// only last until the next reset.
		this.inMoving = false;
		this.zoomEvent = null;
		this.lastTouchTime = -1;
		this.lastMoveTime = -1;
		this.firstMoveSize_x = -1;
		this.lastMoveSize_x = -1;
		this.lastZoomlevel = -1;

		this.zoomFinished = false;
		this.zoomLevel = 17; // 获得地图层级
		this.avapage = 20; // 从网络上获取楼盘个数
		this.page = 1; // 获取从第几页开始
		this.rangeLong = 2000; // 获取周边楼盘的范围
		return true;
	}

	/**
	 * Levels above 17 keep the small query (20 blocks, range 2000), levels 14 to 17 the middle one
	 * (30 blocks, range 5000), and lower levels the largest: 40 blocks, range 10000.
	 */
	private void getCountByLevel(int level) {
		if (level > 17) {
			avapage = 20;
			rangeLong = 2000;
		} else if (level <= 17 && level >= 14) {
			avapage = 30;
			rangeLong = 5000;
		} else {
			avapage = 40;
			rangeLong = 10000;
		}
	}

	public boolean onDoubleClick(MotionEvent e) {

		Log.d("onDoubleClick", "onMove：");
		// Zooms in around the tap, recentres on the new centre, and sizes the query for the new
		// level. For example, going from 16 to 17 fetches 30 blocks within 5000.
		mapCont.zoomInFixing((int) e.getX(), (int) e.getY());
		cenPoint = mapMain.getMapCenter();
		mapCont.animateTo(cenPoint);
		curZoomlevel = mapMain.getZoomLevel();
		this.mapCont.setCenter(cenPoint);
		getCountByLevel(curZoomlevel);
		loadMapData(false);

		return false;
	}

	public boolean onScrollMove() {
		Log.d("onScrollMove", "onMove：");

		// The new map centre after the drag becomes the query centre. The result does not recentre
		// the map.
		cenPoint = mapMain.getMapCenter();
		this.mapCont.setCenter(cenPoint);

		loadMapData(false);

		return false;
	}

	public boolean onZoom(ZoomEvent zoom) {

		curZoomlevel = mapMain.getZoomLevel();
		Log.d("onZoom", "onZoom：" + curZoomlevel + "-----" + zoom.toString());
		cenPoint = mapMain.getMapCenter();
		this.mapCont.setCenter(cenPoint);

		// Only levels 12 to 19 trigger a load, using the current avapage and rangeLong without
		// calling getCountByLevel. Levels outside that range are clamped without loading. For
		// example, level 10 is set back to 11.
		if (curZoomlevel < 20 && curZoomlevel > 11) {
			loadMapData(false);
		} else if (curZoomlevel > 19) {
			this.mapCont.setZoom(20);
		} else if (curZoomlevel < 12) {
			this.mapCont.setZoom(11);
		}
		return false;
	}

	/**
	 * MapActivity requires this method. This screen reports that no route is displayed.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {

		@SuppressWarnings("deprecation")
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			if (newFocus != null) {
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
						.getLayoutParams();
				// Lifts the bubble above the marker by a density-scaled offset. For example, a
				// density of 2.0 gives y = -70.
				geoLP.y = (int) -(35 * Global.density);// 根据手机像素调整显示高度
				geoLP.point = newFocus.getPoint();
				mapMain.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);

				// The bubble is in the activity's view hierarchy, so the activity's findViewById
				// reaches its text views.
				TextView bubbleTitle = (TextView) findViewById(R.id.map_bubbleTitle);
				TextView bubblePrice = (TextView) findViewById(R.id.map_bubblePrice);
				TextView sellnum = (TextView) findViewById(R.id.map_bubbleSellnum);

				String blockSnippet = newFocus.getSnippet();
				JSONObject jb;
				Block block = null;
				try {
					// The snippet holds the block as JSON. If parsing fails, block stays null, the
					// price and count text keep their old values, and curblock keeps the previous
					// block.
					jb = new JSONObject(blockSnippet);
					block = new Block(jb);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bubbleTitle.setText(newFocus.getTitle());
				if (block != null) {
					bubblePrice.setText("均价：" + block.getAverprice_w() + "万");
					sellnum.setText("在售：" + block.getSell_num() + "套");
					curblock = block;
				}
				// Set again on every focus change. The click reads curblock at tap time.
				popView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						poplinkClick();
					}
				});

			} else {
				// A null focus means no marker is selected, so the bubble is hidden.
				popView.setVisibility(View.GONE);
			}
		}
	};

	private void poplinkClick() {
		if (curblock != null) {
			Intent intent = new Intent(Map_Activity.this,
					BlockMainActivity.class);
			// Passes the focused block to the detail screen under the "block" key. With no block,
			// the user sees the load error toast instead.
			intent.putExtra("block", curblock);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.loadataerror, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void showSateMap() {

		// Recentres through MyLocation.getPoint when entering satellite view and through
		// getPointLost when leaving. The flag is changed before the reload, so the handler builds
		// the markers with the new mode.
		if (!ishowstat) {
			this.startbtn.setBackgroundResource(R.drawable.maps);
			this.mapCont.setCenter(new MyLocation(this).getPoint(mapMain
					.getMapCenter()));
			ishowstat = true;
			loadMapData(false);
			this.mapMain.setSatellite(true);
		} else {
			this.startbtn.setBackgroundResource(R.drawable.satellite);
			this.mapCont.setCenter(new MyLocation(this).getPointLost(mapMain
					.getMapCenter()));
			ishowstat = false;
			loadMapData(false);
			this.mapMain.setSatellite(false);
		}
	}

	// 添加我的位置标记
	public void addMyPosition(boolean ishowLocation) {

		// When the argument is false, no new overlay is created, and the one from an earlier call
		// is added again.
		this.marker_myposition = this.getResources().getDrawable(
				R.drawable.map_marker_blue);
		// 判断是否添加我的位置
		if (ishowLocation) {
			this.mypositionoverlay = new MyPositionOverlay(cenPoint,
					marker_myposition);
		}
		this.mapMain.getOverlays().add(mypositionoverlay);

	}

	public void openGpsDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by the back key. Confirming opens the system location
		// settings screen.
		builder.setTitle("是否打开位置").setMessage("您关闭了您的位置，是否到设置中打开？").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						Intent intent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any RESULT_OK result starts a new location lookup. Other results are ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			
			getLocation();
			break;

		default:
			break;
		}
	}
}

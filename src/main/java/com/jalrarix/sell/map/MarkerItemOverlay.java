/*
 * Turns Block records into map markers and draws each block's price as white text above its
 * marker. addAllOverlayByPoint calls addItem for each block, which builds an OverlayItem (title is
 * the block name, snippet is the block JSON) and a PointInfo. It then calls populate, after which
 * the base overlay reads items through size and createItem. draw paints the base markers and then,
 * for each index, looks up the matching PointInfo to write its price. showPopView moves the shared
 * bubble view onto an item, parses its snippet back into a Block and keeps it, so that tapping the
 * bubble opens BlockMainActivity for that block.
 */
package com.jalrarix.sell.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.jalrarix.sell.Global;
import com.jalrarix.sell.activity.BlockMainActivity;
import com.jalrarix.sell.activity.Map_Activity;
import com.jalrarix.sell.activity.R;
import com.jalrarix.sell.bean.Block;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkerItemOverlay extends ItemizedOverlay<OverlayItem> implements
		GestureDetector.OnGestureListener {

	/**
	 * addItem appends to this list and to pointList together, so index i refers to the same block
	 * in both; draw depends on that through createPoint.
	 */
	private List<OverlayItem> overlayList = new ArrayList<OverlayItem>();
	private ArrayList<PointInfo> pointList = new ArrayList<PointInfo>();
	private MapView mapMain;
	private View popView;
	private boolean isDraw = true;
	private Map_Activity mContext;
	private Drawable dmarker;
	private boolean ishowstat; // shift points by the fixed GPS offset
	private View popLayout;
	private Block curblock;

	public MarkerItemOverlay(Context context, Drawable marker, MapView map,
			View pop, boolean ishowstat) {
		super(marker);
		this.dmarker = marker;
		// The cast means the context must be a Map_Activity; any other Context throws
		// ClassCastException here.
		this.mContext = (Map_Activity) context;
		this.mapMain = map;
		this.popView = pop;
		this.ishowstat = ishowstat;
	}

	public boolean isDraw() {
		return isDraw;
	}

	public void setDraw(boolean isDraw) {
		this.isDraw = isDraw;
	}

	// picks the marker image by average price range
	public Drawable getMarkIcon(String price) {
		Drawable icon = mContext.getResources().getDrawable(
				R.drawable.house_mark1);
		Drawable icon1 = mContext.getResources().getDrawable(
				R.drawable.house_mark2);
		Drawable icon2 = mContext.getResources().getDrawable(
				R.drawable.house_mark3);
		// A non-numeric price throws NumberFormatException out of addItem. For example, 10000 gets
		// house_mark1, 12000 and 15000 get house_mark2, and 15001 gets house_mark3.
		int avePrice = Integer.parseInt(price);
		return avePrice > 15000 ? icon2
				: (avePrice > 10000 && avePrice <= 15000) ? icon1 : icon;
	}

	public void addItem(Block block) {
		// GeoPoint holds integer microdegrees, so coordinates are scaled by 1E6 and truncated;
		// 31.2304567 becomes 31230456. map_x is used as latitude and map_y as longitude.
		GeoPoint point = new GeoPoint(
				(int) (block.getMap_x() * 1E6),
				(int) (block.getMap_y() * 1E6));

		// With ishowstat set, the point gets DEVIANTLAT added to its latitude and DEVIANTLNG
		// subtracted from its longitude. A new MyLocation is built for every block.
		if (ishowstat) {
			MyLocation gpsLocation = new MyLocation(mContext);
			point = gpsLocation.getPoint(point);
		}

		// The icon is chosen from aver_price, but the label text that draw shows comes from
		// averprice_w.
		PointInfo pinfo = new PointInfo(point, getMarkIcon(block.getAver_price()), block.getBlockid(), block.getBlockname(), block.getAverprice_w(), block.getSell_num());
		pointList.add(pinfo);
		OverlayItem oi = new OverlayItem(point, block.getBlockname(), block.getJson());
		oi.setMarker(getMarkIcon(block.getAver_price()));
		overlayList.add(oi);
	}

	public void addAllOverlayByPoint(ArrayList<Block> list) {
		ArrayList<Block> blockList = new ArrayList<Block>();
		blockList.addAll(list);
		for (Block block : blockList) {
			addItem(block);
		}
		// The base class only picks up items when populate runs, so blocks added later stay
		// invisible until it is called again.
		populate();
	}

	// shows the bubble for the given item
	private void showPopView(int i) {
		this.setFocus(overlayList.get(i));
		// popView must already be a child of mapMain with MapView.LayoutParams, or this cast
		// fails.
		MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
		geoLP.point = overlayList.get(i).getPoint();

		mapMain.updateViewLayout(popView, geoLP);
		popView.setVisibility(View.VISIBLE);

		TextView bubbleTitle = (TextView) mContext.findViewById(R.id.map_bubbleTitle);
		TextView bubblePrice = (TextView) mContext.findViewById(R.id.map_bubblePrice);
		TextView sellnum = (TextView) mContext.findViewById(R.id.map_bubbleSellnum);

		String blockSnippet = overlayList.get(i).getSnippet();
		Block block = null;
		// If the snippet is not valid JSON, block stays null: the title is still set, but price
		// and count keep their old text and curblock keeps the previous block.
		try {
			JSONObject jb = new JSONObject(blockSnippet);
			block = new Block(jb);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		bubbleTitle.setText(overlayList.get(i).getTitle());
		if (block != null) {
			bubblePrice.setText("\u5747\u4ef7\uff1a" + block.getAverprice_w() + "\u4e07");
			sellnum.setText("\u5728\u552e\uff1a" + block.getSell_num() + "\u5957");
			curblock = block;
		}
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				poplinkClick();
			}
		});
	}

	private void poplinkClick() {
		// curblock stays null until a bubble has shown a parseable block, so earlier clicks do
		// nothing.
		if (curblock != null) {
			Intent intent = new Intent(mContext, BlockMainActivity.class);
			intent.putExtra("block", curblock);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow argument is ignored, so markers are drawn only in the non-shadow pass.
		super.draw(canvas, mapView, false); // never draw shadows
		Projection projection = mapView.getProjection();
		if (this.size() > 0) {
			// Iterating from last to first draws later items first, so earlier items' labels end
			// up on top where they overlap.
			for (int i = size() - 1; i >= 0; i--) {
				try {
					OverlayItem overLayItem = this.getItem(i);
					boundCenterBottom(overLayItem.getMarker(0));
					PointInfo pointinfo = createPoint(i);
					Point point = projection.toPixels(overLayItem.getPoint(), null);
					String bprice = pointinfo.getbPrice() + "\u4e07";

					Paint paintText = new Paint();
					paintText.setColor(Color.WHITE);
					paintText.setTextSize(12 * Global.density);
					paintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					// The text starts 14 density units left of and 22 above the marker anchor; at
					// density 2 that is 28 px left and 44 px up.
					canvas.drawText(bprice, point.x - 14 * Global.density, point.y - 22
							* Global.density, paintText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayList.get(i);
	}

	protected PointInfo createPoint(int i) {
		return pointList.get(i);
	}

	@Override
	public int size() {
		return overlayList.size();
	}

	@Override
	public boolean onTap(int i) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}

/*
 * Shows a paged list of blocks with a keyword search and an optional location mode. Loading runs
 * on a worker thread that asks Client to fill the shared list for the current keyword and page. It
 * then posts a code to handler, which dismisses the progress dialog and redraws the adapter on the
 * main thread. The list view has a header row at position 0 that reloads page 1 and a footer row
 * after the last block that loads the next page. Locating works the same way: a worker thread
 * stores a fix in Global.location and the handler redraws the rows.
 */
package com.jalrarix.sell.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrarix.sell.Client;
import com.jalrarix.sell.Global;
import com.jalrarix.sell.adapter.BlockListAdapter;
import com.jalrarix.sell.bean.Block;
import com.jalrarix.sell.map.MyLocation;
import com.jalrarix.sell.view.ListFooterView;
import com.jalrarix.sell.view.ListHeaderView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class BlockListActivity extends ListActivity {

	private static final int LOAD_OK = 1;
	private static final int LOAD_ERROR = 2;
	// MyLocation sends 3 when it gets no fix and 5 when location is off
	public static final int NOLOCATION = 3;
	private static final int LOCATION_OK = 4;
	public static final int LOCATION_OFF = 5;
	/**
	 * Changed only through setLocation, so the button image always matches this flag.
	 */
	private boolean isLocation;
	private Button locationbtn;
	private ListFooterView footerview;
	private ListHeaderView headerview;
	private String keyword;
	/**
	 * Owned by this activity and passed by reference both to the adapter and to
	 * Client.getBlockList, which fills it.
	 */
	private ArrayList<Block> list = new ArrayList<Block>();
	private ProgressDialog pd;
	private BlockListAdapter listAdapter;// 小区列表的adapter

	/**
	 * One-based; reset to 1 by a search or a header click and raised by one by a footer click.
	 */
	private int page = 1;
	private int avgpage = Global.avgpage;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Worker threads can post after the activity is gone, so return before touching pd or
			// any view.
			if (isDestroyed()) {
				return;
			}
			// Both load and locate show a dialog into pd, so every code dismisses the most recent
			// one.
			pd.dismiss();
			switch (msg.what) {
			case LOAD_OK:
				listAdapter.notifyDataSetChanged();
				getListView().setVisibility(View.VISIBLE);
				break;
			case LOAD_ERROR:
				// An error shows the list again with whatever it now holds, with no message to the
				// user.
				listAdapter.notifyDataSetChanged();
				getListView().setVisibility(View.VISIBLE);
				break;
			case LOCATION_OK:
				listAdapter.notifyDataSetChanged();
				break;
			case NOLOCATION:
				// A failed fix switches location mode back off and resets the button image.
				setLocation(false);
				Toast.makeText(BlockListActivity.this, R.string.locationerror, Toast.LENGTH_SHORT).show();
				break;
			case LOCATION_OFF:
				setLocation(false);
				Toast.makeText(BlockListActivity.this, R.string.nopengps, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blocklist);
		final EditText keyword_edit = (EditText) findViewById(R.id.keyword);
		Button search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				keyword = keyword_edit.getText().toString();
				// A new keyword restarts paging from the first page.
				page = 1;
				load(true);
			}
		});
		locationbtn = (Button) findViewById(R.id.location);
		locationbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button toggles: turning off only resets the mode and redraws, while turning
				// on asks for a new fix.
				if (isLocation) {
					setLocation(false);
					listAdapter.notifyDataSetChanged();
				} else {
					locate();
				}
			}
		});
		headerview = new ListHeaderView(this);
		getListView().addHeaderView(headerview);
		footerview = new ListFooterView(this);
		getListView().addFooterView(footerview);
		listAdapter = new BlockListAdapter(this, list, getListView());
		setListAdapter(listAdapter);
		// The first load runs with keyword still null and refresh false.
		load(false);
	}

	public void load(boolean refresh) {
		// The list stays hidden until handler receives LOAD_OK or LOAD_ERROR.
		getListView().setVisibility(View.GONE);
		pd = ProgressDialog.show(this, null, "正在载入...", true);
		final boolean finalrefresh = refresh;
		new Thread() {
			@Override
			public void run() {
				try {

					Client.getInstance(BlockListActivity.this).getBlockList(
							list, keyword, avgpage, page, finalrefresh);
					handler.sendEmptyMessage(LOAD_OK);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_ERROR);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_ERROR);
				}
			}
		}.start();
	}

	public boolean isLocation() {
		return isLocation;
	}

	private void setLocation(boolean on) {
		isLocation = on;
		locationbtn.setBackgroundResource(on ? R.drawable.location_on : R.drawable.location_off);
	}

	/**
	 * Turns locating on: the fix is looked up on a worker thread, as the map does it, and the rows
	 * are redrawn with their distances.
	 */
	public void locate() {
		setLocation(true);
		pd = ProgressDialog.show(this, null, "正在定位...", true);
		new Thread() {
			@Override
			public void run() {
				MyLocation mylocation = new MyLocation(BlockListActivity.this);
				// Android needs a Looper on a thread that requests location updates, so this runs
				// before getLocation.
				Looper.prepare();
				Location location = mylocation.getLocation();
				// Updates are stopped once a single fix has been read.
				mylocation.removeUpdates();
				if (location != null) {
					Global.location = location;
					handler.sendEmptyMessage(LOCATION_OK);
				}
			}
		}.start();
	}

	public void onListItemClick(ListView l, View v, int position, long id) {

		// Positions are 0 for the header, 1 to list.size() for blocks, and list.size()+1 for the
		// footer; with 10 blocks, position 11 loads the next page and position 3 opens
		// list.get(2).
		if (position == 0) {
			page = 1;
			load(true);
		} else if (position == list.size() + 1) {
			page++;
			load(true);
		} else {
			Intent intent = new Intent(this, BlockMainActivity.class);
			intent.putExtra("block", list.get(position - 1));
			startActivity(intent);
		}
	}
}

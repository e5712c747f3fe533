/*
 * Shows a paged list of houses for the block passed in the intent under "block". onCreate adds a
 * header row, binds the adapter to the shared list and calls load(). load() hides the list, shows
 * a progress dialog and calls Client.getHouseList on a background thread. That thread posts
 * LOAD_OK or LOAD_ERROR to the handler, which runs on the UI thread: it dismisses the dialog, adds
 * or removes the footer based on curpagenum, and refreshes the adapter. Clicks on the header and
 * footer reload pages, and any other row opens HouseDetailActivity.
 */
package com.jalrarix.sell.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.sell.Client;
import com.jalrarix.sell.Global;
import com.jalrarix.sell.adapter.HouseListAdapter;
import com.jalrarix.sell.bean.Block;
import com.jalrarix.sell.bean.House;
import com.jalrarix.sell.view.ListFooterView;
import com.jalrarix.sell.view.ListHeaderView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class HouseListActivity extends ListActivity {
	private ArrayList<House> list = new ArrayList<House>();
	private HouseListAdapter listAdapter;
	private int page = 1;
	private int avgpage = Global.avgpage;
	private boolean hasFooter;
	private ListFooterView footerview;
	private ListHeaderView headerview;
	private ProgressDialog pd;
	private static final int LOAD_OK = 1;
	private static final int LOAD_ERROR = 2;
	/**
	 * Written by the worker thread from getHouseList's return value and read in handleMessage to
	 * decide whether the footer is shown.
	 */
	private int curpagenum;
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// A load that finishes after the activity is destroyed is dropped here, so neither the
			// dialog nor the list view is touched.
			if (isDestroyed()) {
				return;
			}
			pd.dismiss();
			// The footer appears once the returned number reaches the page size. For example, with
			// avgpage 10, a result of 10 adds it and a later 7 removes it. hasFooter stops the
			// footer from being added twice.
			if (curpagenum >= avgpage && !hasFooter) {
				getListView().addFooterView(footerview);
				hasFooter = true;
			} else if (hasFooter && curpagenum < avgpage) {
				getListView().removeFooterView(footerview);
				hasFooter = false;
			}
			switch (msg.what) {
			case LOAD_OK:
				listAdapter.notifyDataSetChanged();
				getListView().setVisibility(View.VISIBLE);
				break;
			case LOAD_ERROR:
				listAdapter.notifyDataSetChanged();
				getListView().setVisibility(View.VISIBLE);
				Toast.makeText(HouseListActivity.this, R.string.loadataerror,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private Block block;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.houselist);
		block = (Block) this.getIntent().getExtras().getSerializable("block");
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HouseListActivity.this.finish();
			}
		});

		TextView blockname = (TextView) this.findViewById(R.id.blockname);
		blockname.setText(block.getBlockname());

		headerview = new ListHeaderView(this);
		getListView().addHeaderView(headerview);
		footerview = new ListFooterView(this);
		listAdapter = new HouseListAdapter(this, list, getListView());
		setListAdapter(listAdapter);
		load();
	}

	public void load() {
		getListView().setVisibility(View.GONE);
		// pd is replaced on every load, so the handler dismisses the dialog from the most recent
		// call.
		pd = ProgressDialog.show(this, null, "正在载入...", true);
		new Thread() {
			public void run() {
				try {
					curpagenum = Client.getInstance(HouseListActivity.this)
							.getHouseList(list, avgpage, page, "0", "0", "0",
									"0", "0", "0", block.getBlockid(), "");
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
			};
		}.start();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The header takes position 0, so house i sits at position i+1. With 10 houses, rows 1–10
		// are houses and position 11 is the footer, which loads the next page.
		if (position == 0) {
			page = 1;
			load();
		} else if (position == list.size() + 1) {
			page++;
			load();
		} else {
			Intent intent = new Intent(this, HouseDetailActivity.class);
			intent.putExtra("house", list.get(position - 1));
			startActivity(intent);
		}
	}

}

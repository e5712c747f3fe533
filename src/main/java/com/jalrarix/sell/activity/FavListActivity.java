/*
 * Shows the shared favourites list Global.favlist through a HouseListAdapter and lets the user
 * delete or open entries. load hides the list, shows a progress dialog and posts LOAD_OK from a
 * new thread. The handler then refreshes the adapter and shows the list, plus the fav_no image
 * when the list is empty. Tapping an entry asks Client on a worker thread for that house's invalid
 * status. The handler records the status on the house, saves the favourites and reloads, opening
 * the detail screen unless the status is "4" or "2".
 */
package com.jalrarix.sell.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrarix.sell.Client;
import com.jalrarix.sell.Global;
import com.jalrarix.sell.adapter.HouseListAdapter;
import com.jalrarix.sell.bean.House;

import java.util.ArrayList;

public class FavListActivity extends ListActivity {
	/**
	 * Same list object as Global.favlist, so houses added on the detail screen and removals made
	 * here are seen by both without copying.
	 */
	private ArrayList<House> list = Global.favlist;
	private ImageView fav_no;
	private static final int LOAD_OK = 1, LOAD_ERROR = 2, INVALID = 3;
	private ProgressDialog pd;
	private HouseListAdapter listAdapter;
	/**
	 * currhouse and isinvalid are written before the INVALID message is posted and read by the
	 * handler, linking each tap to its result.
	 */
	private House currhouse;
	private String isinvalid;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			pd.dismiss();
			switch (msg.what) {
			case LOAD_OK:
				if (list.size() == 0)
					fav_no.setVisibility(View.VISIBLE);
				else
					fav_no.setVisibility(View.GONE);
				listAdapter.notifyDataSetChanged();
				getListView().setVisibility(View.VISIBLE);
				break;
			case LOAD_ERROR:
				listAdapter.notifyDataSetChanged();
				fav_no.setVisibility(View.VISIBLE);
				getListView().setVisibility(View.VISIBLE);
				break;
			case INVALID:
				// Statuses "4" and "2" both end up stored as "4" and keep the user on this list;
				// any other value, including null, is stored as "1" and opens the detail screen.
				if ("4".equals(isinvalid) || "2".equals(isinvalid)) {
					currhouse.setIsinvalid("4");
					Client.getInstance(FavListActivity.this).saveFav();
					load();
				} else {
					currhouse.setIsinvalid("1");
					Client.getInstance(FavListActivity.this).saveFav();
					load();
					Intent intent = new Intent(FavListActivity.this, HouseDetailActivity.class);
					intent.putExtra("house", currhouse);
					startActivity(intent);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.favlist);
		this.getListView().setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final String[] items = { "删除" };
				new AlertDialog.Builder(FavListActivity.this).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// position is final and captured from the long-press, so the dialog
							// deletes the row that was pressed.
							del(position);
							break;
						}
					}
				}).create().show();
				return true;
			}
		});
		listAdapter = new HouseListAdapter(this, list, this.getListView());
		this.setListAdapter(listAdapter);
		fav_no = (ImageView) this.findViewById(R.id.fav_no);
	}

	public void onResume() {
		super.onResume();
		// Reloading on every resume shows favourites added on the detail screen while this screen
		// was in the background.
		load();
	}

	public void load() {
		this.fav_no.setVisibility(View.GONE);
		getListView().setVisibility(View.GONE);
		pd = ProgressDialog.show(this, null, "正在载入...", true);
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(LOAD_OK);
			};
		}.start();
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		currhouse = list.get(position);
		isinvalid();
	}

	public void del(int position) {
		// Removing from the shared list, then calling saveFav, then load keeps the saved
		// favourites and the visible rows in step.
		list.remove(position);
		Client.getInstance(this).saveFav();
		load();
	}

	public void isinvalid() {
		pd = ProgressDialog.show(this, null, "正在验证房源是否失效...", true);
		new Thread() {
			public void run() {
				isinvalid = Client.getInstance(FavListActivity.this).isinvalid(currhouse.getId());
				handler.sendEmptyMessage(INVALID);
			};
		}.start();
	}
}

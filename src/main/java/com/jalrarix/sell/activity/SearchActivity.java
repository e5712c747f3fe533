/*
 * Runs a filtered house search and shows the results in a list that slides up over the filter
 * form. Each filter button opens a single-choice dialog. The chosen index sets the button's label
 * and stores a code string in a field. The search button sends these codes, the keyword text and
 * the page to Client on a worker thread. The worker fills a copy of the rows and hands it back in
 * a message. The handler copies the rows into the adapter's list, attaches or removes the paging
 * footer, and then reacts to the code. Header and footer clicks reload page 1 or fetch the next
 * page; other rows open the house.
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
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrarix.sell.Client;
import com.jalrarix.sell.Global;
import com.jalrarix.sell.adapter.HouseListAdapter;
import com.jalrarix.sell.bean.House;
import com.jalrarix.sell.view.ListFooterView;
import com.jalrarix.sell.view.ListHeaderView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class SearchActivity extends ListActivity {
	/**
	 * These codes are both handler message types and, for LOAD_OK and REFRESH_OK, the search mode
	 * passed to search.
	 */
	private static final int LOAD_OK = 1;
	private static final int LOAD_ERROR = 2;
	private static final int REFRESH_OK = 3;
	/**
	 * Each label array runs parallel to its value array: the label at index i is sent as the value
	 * at index i, so "中介" at index 2 sends "6". The lengths must stay equal.
	 */
	private static final String[] infofromstring = { "任意", "个人", "中介" };
	private static final String[] infofromvalue = { "0", "1", "6" };
	private static final String[] infotypestring = { "任意", "住宅", "别墅", "写字楼", "商铺", "厂房仓库车库" };
	private static final String[] infotypevalue = { "0", "1", "2", "3", "4", "5" };
	private static final String[] roomtypestring = { "任意", "一室", "二室", "三室", "四室", "五室及以上" };
	private static final String[] roomtypevalue = { "0", "1", "2", "3", "4", "5" };
	private static final String[] pricestring = { "任意", "40万以下", "40－60万", "60－90万",
			"90－120万", "120－150万", "150－200万", "200－300万", "300-500万", "500万以上" };
	private static final String[] pricevalue = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9" };
	private static final String[] buildareastring = { "任意", "40平米以下",
			"40-60平米", "60－80平米", "80－100平米", "100－120平米", "120－140平米", "140-200平米",
			"200-400平米", "400平米以上" };
	private static final String[] buildareavalue = { "0", "1", "2", "3", "4",
			"5", "6", "7", "8", "9" };
	/**
	 * District has no value array; the chosen index itself becomes the code, so "玄武区" at index 1
	 * sends "1".
	 */
	private static final String[] districtstring = { "任意", "玄武区", "鼓楼区",
			"白下区", "建邺区", "秦淮区", "下关区", "雨花区", "栖霞区", "江宁区", "浦口区", "六合区", "溧水县", "高淳县",
			"其它" };

	/**
	 * Every filter starts at "0", the value paired with "任意" at index 0.
	 */
	private String infofrom = "0";
	private String infotype = "0";
	private String roomtype = "0";
	private String price = "0";
	private String buildarea = "0";
	private String district = "0";

	private Button research;
	private EditText keywords;
	private Button infofrombtn;
	private Button infotypebtn;
	private Button roomtypebtn;
	private Button pricebtn;
	private Button buildareabtn;
	private Button districtbtn;
	private ListFooterView footerview;
	private ListHeaderView headerview;
	private ArrayList<House> list = new ArrayList<House>();
	private ProgressDialog pd;
	private HouseListAdapter listAdapter;// 房屋列表的adapter
	/**
	 * Records whether footerview is attached, so the handler never adds it twice or removes it
	 * when it is absent.
	 */
	private boolean hasFooter;

	/**
	 * Count returned by the latest getHouseList call; the worker writes it and the handler reads
	 * it.
	 */
	private int curpagenum;

	private int page = 1;
	private int avgpage = Global.avgpage;

	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			pd.dismiss();
			// Error messages carry no obj, so the adapter's current rows are kept.
			if (msg.obj != null) {
				// The rows the worker thread loaded replace the adapter's, here on the main thread.
				list.clear();
				list.addAll((ArrayList<House>) msg.obj);
			}
			// The footer is shown only when the last page came back full. With avgpage 10, getting
			// 10 houses attaches it and getting 7 removes it. This check also runs on LOAD_ERROR,
			// using the previous count.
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
				if (list.size() > 0) {
					// Selecting position 1 puts the first house at the top, past the header row.
					getListView().setSelection(1);
					getListView().setVisibility(View.VISIBLE);
					// The list slides up into place from 384 density-scaled pixels below, over one
					// second.
					TranslateAnimation animation = new TranslateAnimation(0,
							0, 384.0f * Global.density, 0);
					animation.setDuration(1000);
					getListView().startAnimation(animation);
					research.setVisibility(View.VISIBLE);
				} else {
					// An empty result does not make the list visible and shows a toast instead.
					Toast.makeText(SearchActivity.this, "没有符合条件的房源",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case LOAD_ERROR:
				listAdapter.notifyDataSetChanged();
				Toast.makeText(SearchActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			// A paging refresh only redraws and shows the list, without the slide or the research
			// button.
			case REFRESH_OK:
				listAdapter.notifyDataSetChanged();
				getListView().setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		keywords = (EditText) findViewById(R.id.keywords);
		infofrombtn = (Button) findViewById(R.id.infofrom);
		infofrombtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SearchActivity.this)
						.setSingleChoiceItems(infofromstring, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										infofrom = infofromvalue[which];
										infofrombtn
												.setText(infofromstring[which]);
										dialog.dismiss();

									}
								}).create().show();
			}
		});
		infotypebtn = (Button) findViewById(R.id.infotype);
		infotypebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SearchActivity.this)
						.setSingleChoiceItems(infotypestring, 0,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										infotype = infotypevalue[which];
										infotypebtn
												.setText(infotypestring[which]);
										dialog.dismiss();

									}
								}).create().show();
			}
		});
		roomtypebtn = (Button) findViewById(R.id.roomtype);
		roomtypebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SearchActivity.this)
						.setSingleChoiceItems(roomtypestring, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										roomtype = roomtypevalue[which];
										roomtypebtn
												.setText(roomtypestring[which]);
										dialog.dismiss();

									}
								}).create().show();

			}
		});
		pricebtn = (Button) findViewById(R.id.price);
		pricebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SearchActivity.this)
						.setSingleChoiceItems(pricestring, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										price = pricevalue[which];
										pricebtn.setText(pricestring[which]);
										dialog.dismiss();

									}
								}).create().show();
			}
		});
		buildareabtn = (Button) findViewById(R.id.buildarea);
		buildareabtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SearchActivity.this)
						.setSingleChoiceItems(buildareastring, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										buildarea = buildareavalue[which];
										buildareabtn
												.setText(buildareastring[which]);
										dialog.dismiss();

									}
								}).create().show();
			}
		});
		districtbtn = (Button) findViewById(R.id.district);
		districtbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SearchActivity.this)
						.setSingleChoiceItems(districtstring, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The index is stored directly as the district code.
										district = String.valueOf(which);
										districtbtn
												.setText(districtstring[which]);
										dialog.dismiss();

									}
								}).create().show();
			}
		});
		Button search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new search restarts at page 1 and, through LOAD_OK, discards the earlier rows.
				page = 1;
				search(LOAD_OK);
			}
		});
		research = (Button) findViewById(R.id.research);
		research.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListView list = getListView();
				// Reverses the results slide: the list moves 480 density-scaled pixels down, is
				// hidden, and the button hides itself until the next successful load.
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						480.0f * Global.density);
				animation.setDuration(1000);
				list.startAnimation(animation);
				list.setVisibility(View.GONE);
				research.setVisibility(View.INVISIBLE);
			}
		});
		headerview = new ListHeaderView(this);
		getListView().addHeaderView(headerview);
		// Created but not attached here; handler attaches it once a full page arrives.
		footerview = new ListFooterView(this);

		listAdapter = new HouseListAdapter(this, list, getListView());
		setListAdapter(listAdapter);
	}

	/**
	 * The code picks both the behaviour and the success message. LOAD_OK starts a new search and
	 * clears the list. REFRESH_OK appends to it. Runs the network call off the main thread, on a
	 * copy of the rows that the handler hands back to the adapter's list.
	 */
	public void search(int code) {
		pd = ProgressDialog.show(this, null, "正在载入...", true);
		final int finalcode = code;
		// The copy is taken on the main thread, so the worker never changes the adapter's list
		// while it is being drawn.
		final ArrayList<House> rows = new ArrayList<House>(list);
		new Thread() {
			@Override
			public void run() {
				try {
					if (finalcode == LOAD_OK) {
						// A new search empties the copy, so the result holds only this page; a
						// refresh keeps the earlier rows and adds to them.
						rows.clear();
					}
					// Fills rows in place and returns how many houses this page held.
					curpagenum = Client.getInstance(SearchActivity.this)
							.getHouseList(rows, avgpage, page, infofrom,
									infotype, roomtype, price, buildarea,
									district, "0",
									keywords.getEditableText().toString());
					// The filled copy travels as msg.obj, and the handler copies it into list.
					handler.obtainMessage(finalcode, rows).sendToTarget();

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

	public void onListItemClick(ListView l, View v, int position, long id) {

		// Positions are 0 for the header, 1 to list.size() for houses, and list.size()+1 for the
		// footer; both header and footer use REFRESH_OK, so neither clears the rows already shown.
		if (position == 0) {
			page = 1;
			search(REFRESH_OK);
		} else if (position == list.size() + 1) {
			page++;
			search(REFRESH_OK);
		} else {
			Intent intent = new Intent(this, HouseDetailActivity.class);
			intent.putExtra("house", list.get(position - 1));
			startActivity(intent);
		}
	}
}

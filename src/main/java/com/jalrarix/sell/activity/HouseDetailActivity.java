/*
 * Shows one house passed as the "house" intent extra by writing its fields into text views.
 * Buttons let the user go back, file a complaint, add the house to favourites, or call its number
 * after confirming. loadalbum fetches the album on a background thread into the list field. The
 * handler, running on the main thread, hides the progress bar and either adds one
 * HouseAlbumItemView per album or shows the retry layout, and tapping that layout hides it and
 * calls loadalbum again. Favourites live in the shared Global.favlist, which this screen appends
 * to before asking Client to save.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.sell.Client;
import com.jalrarix.sell.Global;
import com.jalrarix.sell.bean.Album;
import com.jalrarix.sell.bean.House;
import com.jalrarix.sell.view.HouseAlbumItemView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class HouseDetailActivity extends Activity {
	private House house;
	private static final int LOAD_OK = 1, LOAD_ERROR = 2;
	private LinearLayout albumlayout, loaderror;
	private ProgressBar pb;
	private TextView noalbum;
	/**
	 * Filled by Client.getHouseAlbum on the worker thread and read by the handler only after
	 * LOAD_OK is posted.
	 */
	private ArrayList<Album> list = new ArrayList<Album>();
	private ImageView img_plus;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pb.setVisibility(View.GONE);
			switch (msg.what) {
			case LOAD_OK:
				loaderror.setVisibility(View.GONE);
				// With no albums the noalbum text is shown; otherwise each album becomes a
				// HouseAlbumItemView appended to albumlayout in list order.
				if (list.size() == 0)
					noalbum.setVisibility(View.VISIBLE);
				else {
					for (int i = 0; i < list.size(); i++) {
						HouseAlbumItemView item = new HouseAlbumItemView(HouseDetailActivity.this);
						item.setImageView(list.get(i));
						albumlayout.addView(item);
					}
				}
				break;
			// The retry layout stays visible until tapped, which hides it and calls loadalbum
			// again.
			case LOAD_ERROR:
				loaderror.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.housedetail);
		house = (House) getIntent().getSerializableExtra("house");
		albumlayout = (LinearLayout) findViewById(R.id.album);
		loaderror = (LinearLayout) findViewById(R.id.loaderror);
		pb = (ProgressBar) findViewById(R.id.loadprogress);
		noalbum = (TextView) findViewById(R.id.noalbum);
		loaderror.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loaderror.setVisibility(View.GONE);
				loadalbum();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(house.getVillage());
		Button complaint = (Button) findViewById(R.id.complaint);
		complaint.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HouseDetailActivity.this, ComplaintActivity.class);
				intent.putExtra("house", house);
				startActivity(intent);
			}
		});
		Button fav = (Button) findViewById(R.id.fav);
		fav.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A house that is already flagged, or already in favlist by id, gets a toast and
				// is not added a second time.
				if (isFav(house)) {
					Toast.makeText(HouseDetailActivity.this, "该房源已经被收藏", Toast.LENGTH_SHORT).show();
				} else {
					// The flag is set before adding, so isFav recognises this same object later
					// without scanning the list.
					house.setFav(true);
					Global.favlist.add(house);
					Client.getInstance(HouseDetailActivity.this).saveFav();
					Toast.makeText(HouseDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HouseDetailActivity.this.finish();
			}
		});
		Button call = (Button) findViewById(R.id.call);
		call.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(HouseDetailActivity.this).setTitle("Calling").setIcon(android.R.drawable.ic_menu_help).setMessage("确定拨打" + house.getTelno() + "?").setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String num = house.getTelno();
						// matches() needs the whole string to match, so only all-digit numbers
						// pass: "02112345678" dials, while "021-12345678" or an empty string shows
						// the wrong-number toast.
						Pattern p = Pattern.compile("\\d+?");
						Matcher match = p.matcher(num);
						if (match.matches()) {
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which requires the call-phone permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
							startActivity(intent);
						} else
							Toast.makeText(HouseDetailActivity.this, "号码不对", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			}
		});
		TextView averprice = (TextView) findViewById(R.id.averprice);
		averprice.setText(house.getAverprice());
		TextView price = (TextView) findViewById(R.id.price);
		price.setText("         总价               " + house.getPrice());
		TextView buildarea = (TextView) findViewById(R.id.buildarea);
		buildarea.setText("         面积               " + house.getBuildarea());
		TextView buildyear = (TextView) findViewById(R.id.buildyear);
		buildyear.setText("         年份               " + house.getBuildyear());
		TextView forward = (TextView) findViewById(R.id.forward);
		forward.setText("         朝向               " + house.getForward());
		TextView roomtype = (TextView) findViewById(R.id.roomtype);
		roomtype.setText("         户型               " + house.getRoomtype());
		TextView remark = (TextView) findViewById(R.id.remark);
		// The remark is trimmed and parsed as HTML, and the concatenation turns the Spanned result
		// into plain text, so tags are removed and no styling is kept.
		remark.setText("         简介               " + Html.fromHtml(house.getRemark().trim()));
		TextView floor = (TextView) findViewById(R.id.floor);
		floor.setText("         楼层               " + house.getFloor());
		// Called last, after pb and the other views are found, because the handler uses them when
		// the load finishes.
		loadalbum();
	}

	/**
	 * Checks the house's own flag first, then compares ids with every entry in Global.favlist; an
	 * empty list gives false unless the flag is set.
	 */
	private boolean isFav(House house) {
		if (house.isFav())
			return true;
		else {
			for (int i = 0; i < Global.favlist.size(); i++)
				if (house.getId().equals(Global.favlist.get(i).getId()))
					return true;
			return false;
		}
	}

	public void loadalbum() {
		// The bar is shown for each load, including retries, and the handler hides it after both
		// success and failure.
		pb.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					Client.getInstance(HouseDetailActivity.this).getHouseAlbum(list, house.getId());
					handler.sendEmptyMessage(LOAD_OK);
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(LOAD_ERROR);
					e.printStackTrace();
				} catch (JSONException e) {
					handler.sendEmptyMessage(LOAD_ERROR);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(LOAD_ERROR);
					e.printStackTrace();
				}

			}
		}.start();
	}

	public ImageView getImg_plus() {
		return img_plus;
	}
}

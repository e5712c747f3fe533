/*
 * Shows the splash layout while a worker thread initialises Client and preloads metro and
 * interest-rate data, then opens MainActivity. Each metro set gets up to four tries, and the rate
 * table gets one. The results are not kept here. The handler switches screens once the worker has
 * run through every step.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalrarix.sell.Client;

public class SplashActivity extends Activity {
	/**
	 * The loops run i from 0 to MAXLOADCOUNT inclusive, giving four attempts.
	 */
	private final static int MAXLOADCOUNT = 3;
	private static final int INIT_OK = 0;

	private final boolean isrefresh = false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		new Thread() {
			public void run() {
				Client.getInstance(SplashActivity.this).init();
				onloadata();
				// Sent only after init and all preloads have returned.
				handler.sendEmptyMessage(INIT_OK);
			}
		}.start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_OK:
				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back does not return to it.
				finish();
				break;
			}
		};
	};
	public void onloadata() {
		reploaddata("metro_station_line_name");
		reploaddata("metro_line0");
		reploaddata2("metrocoordinates_mapping");
		reploaddata2("metrocoordinates");
		getIntersetAllArray("lilvall", isrefresh);
	}

	public String[][][] getIntersetAllArray(String ctype, boolean refresh) {
		// A zero-length array is returned if the call throws.
		String[][][] info_List = new String[0][0][0];
		try {
			info_List = Client.getInstance(SplashActivity.this)
					.getInterestRateAllList(info_List, ctype, refresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info_List;
	}

	// retry loading until data is returned
	public void reploaddata(String ctype) {
		for (int i = 0; i <= MAXLOADCOUNT; i++) {
			String[] metro_info = Client.getInstance(SplashActivity.this)
					.getStringArr(ctype, false);
			// Stops at the first non-null array; otherwise the result of the last try is dropped.
			if (!"".equals(metro_info) && metro_info != null) {
				break;
			}
		}
	}

	// retry loading until data is returned
	public void reploaddata2(String ctype) {
		String[][] metro_info;
		for (int i = 0; i <= MAXLOADCOUNT; i++) {
			metro_info = Client.getInstance(SplashActivity.this)
					.getStringArr2(ctype, false);
			if (!"".equals(metro_info) && metro_info != null) {
				break;
			}
		}
	}
}

/*
 * Shows a fixed about screen whose back button finishes the activity and returns to the screen
 * that opened it.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}

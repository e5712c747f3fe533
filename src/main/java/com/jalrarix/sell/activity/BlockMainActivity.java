/*
 * Shows one block, taken from the "block" extra of the starting Intent, in two tabs. The first tab
 * is the detail view inside this layout, showing name, average price, address, bus routes, an HTML
 * introduction and an in-sale count button. The second tab hosts PriceTrendActivity, started with
 * the same block. The count button opens HouseListActivity for that block.
 */
package com.jalrarix.sell.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrarix.sell.bean.Block;

/**
 * 小区主页：a details tab and the price trend tab, both for the "block" extra.
 */
public class BlockMainActivity extends TabActivity {
	private Block block;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blockmain);
		// The starting Intent must carry a Serializable Block under "block"; every line after this
		// reads it.
		block = (Block) getIntent().getSerializableExtra("block");
		((TextView) findViewById(R.id.title)).setText(block.getBlockname());
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.blockname)).setText(block.getBlockname());
		((TextView) findViewById(R.id.averprice)).setText(getString(R.string.blockdetail_averprice)
				+ block.getAverprice());
		((TextView) findViewById(R.id.address)).setText(getString(R.string.blockdetail_address)
				+ block.getAddress());
		((TextView) findViewById(R.id.bus)).setText(getString(R.string.blockdetail_bus)
				+ block.getBus());
		((TextView) findViewById(R.id.intro)).setText(Html.fromHtml(block.getIntro()));
		Button sellnum = (Button) findViewById(R.id.sellnum_btn);
		// The in-sale count is shown with a unit suffix added after the number.
		sellnum.setText(getString(R.string.blockdetail_insale) + block.getSell_num() + "套");
		sellnum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BlockMainActivity.this, HouseListActivity.class);
				intent.putExtra("block", block);
				startActivity(intent);
			}
		});

		TabHost tabHost = getTabHost();
		// The detail tab uses a view already in this layout instead of a separate activity.
		tabHost.addTab(tabHost.newTabSpec("detail").setIndicator("小区概况",
				getResources().getDrawable(R.drawable.blockdetail_overview)).setContent(R.id.detailmain));
		// The trend tab's activity gets the same Block, so it charts this block's prices.
		Intent trend = new Intent(this, PriceTrendActivity.class);
		trend.putExtra("block", block);
		tabHost.addTab(tabHost.newTabSpec("trend").setIndicator("价格走势",
				getResources().getDrawable(R.drawable.blockdetail_trend)).setContent(trend));
	}
}

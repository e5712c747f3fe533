/*
 * Shows a block's average price and change ratio from the intent, then fetches its price-trend
 * chart. onResume calls getChart whenever isOk is false, and getChart builds the chart on a
 * background thread. On success the handler puts the chart panel and a title into chartLayout and
 * sets isOk, so later resumes do not refetch. On failure it shows a toast and leaves isOk false,
 * so coming back to the page retries. onDestroy stops the chart's updater.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.sell.Client;
import com.jalrarix.sell.Global;
import com.jalrarix.sell.bean.Block;
import com.java4less.rchart.Chart;
import com.java4less.rchart.android.ChartPanel;

/**
 * 价格走势
 *
 */
public class PriceTrendActivity extends Activity
{
	private Block block;
	private RelativeLayout chartLayout;
	private ChartPanel chartPanel;
	private Chart c;
	private ProgressDialog pd;
	private boolean isOk;
	private static final int LOAD_OK = 1;
	private static final int LOAD_ERROR = 2;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (isDestroyed())
			{
				return;
			}
			pd.dismiss();
			switch (msg.what)
			{
				case LOAD_OK:
					isOk = true;
					chartLayout.removeAllViews();
					chartLayout.addView(chartPanel);
					TextView title=new TextView(PriceTrendActivity.this);
					title.setBackgroundResource(R.drawable.blockdetail_itemtitle_bg);
					title.setText("价格走势");
					title.setTextColor(getResources().getColor(R.color.white));
					// Padding is scaled by Global.density. The -5 left margin is in raw pixels and
					// shifts the title slightly past the layout's left edge.
					title.setPadding((int)(8*Global.density), 0, (int)(15*Global.density), 0);
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin=-5;
					chartLayout.addView(title,params);
					break;
				case LOAD_ERROR:
					isOk = false;
					Toast.makeText(PriceTrendActivity.this, "小区价格走势载入失败，可重新进入此页进行刷新", Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pricetrend);
		try
		{
			block = (Block) getIntent().getSerializableExtra("block");
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		TextView averprice=(TextView)findViewById(R.id.averprice);
		averprice.setText(block.getAverprice());
		TextView ratio=(TextView)findViewById(R.id.ratio);
		ratio.setText(block.getRatio()+"%");
		// Only a ratio above zero gets the up colour; zero and negative ratios both get the down
		// colour.
		if(block.getRatio()>0)
		{
			ratio.setTextColor(getResources().getColor(R.color.blocklist_up));
		}
		else
		{
			ratio.setTextColor(getResources().getColor(R.color.blocklist_down));
		}
		chartLayout = (RelativeLayout) findViewById(R.id.chartLayout);
		chartPanel = new ChartPanel(this);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		if (!isOk)
		{
			int height = this.getResources().getDisplayMetrics().heightPixels;// 手机高度
			getChart(height);
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// pd is set by this point, because the first onResume always calls getChart while isOk is
		// still false.
		pd.dismiss();
	}
	public void getChart(final int displayheight)
	{
		pd = ProgressDialog.show(this, null, "正在载入...", true);
		new Thread()
		{
			public void run()
			{
				try
				{
					c = Client.getInstance(PriceTrendActivity.this).parsePriceTrend(block.getBlockid());

					// Only the four listed screen heights set the chart height. Any other height,
					// such as 1280, keeps whatever height parsePriceTrend gave. The 320 case uses
					// an unscaled 190 pixels.
					c.setWidth((int) (270 * Global.density));
					// 屏幕高度为320
					if (displayheight == 320)
					{
						c.setHeight(190);
					}
					// 屏幕高度为480
					else if (displayheight == 480)
					{
						c.setHeight((int) (220 * Global.density));
					}
					// 屏幕高度为800
					else if (displayheight == 800)
					{
						c.setHeight((int) (260 * Global.density));
					}
					// 屏幕高度为854
					else if (displayheight == 854)
					{
						c.setHeight((int) (296 * Global.density));
					}

					// The chart is handed to the panel on the worker thread, but the panel is only
					// added to the layout later, in the handler on the UI thread.
					chartPanel.setChart(c);
					handler.sendEmptyMessage(LOAD_OK);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_ERROR);
				}
			}
		}.start();
	}
	protected void onDestroy()
	{
		// A failed or never-finished load leaves no chart on the panel, so the updater is stopped
		// only when one exists.
		if(chartPanel!=null && chartPanel.getChart()!=null)
		{
			chartPanel.getChart().stopUpdater();
		}
		super.onDestroy();
	}
}

/*
 * Menu screen whose buttons each open another screen or start an update check. Both calculator
 * buttons open MatchCalculatorActivity and differ only in the boolean "isbx" extra they put in the
 * bundle. The tax, about-us and feedback buttons start their activities with no extras.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalrarix.sell.util.MyAutoUpdate;

public class MoreActivity extends Activity {
	private Button match_calculate_btn;
	private Button equal_calculator_btn;
	private Button pay_calculator_btn;
	private Button aboutus_btn;
	private Button feedback_btn;
	private Button update_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initbtn();
	}

	private void initbtn() {
		match_calculate_btn = (Button) findViewById(R.id.match_calculate_btn);
		equal_calculator_btn = (Button) findViewById(R.id.equal_calculator_btn);
		pay_calculator_btn = (Button) findViewById(R.id.pay_calculator_btn);
		feedback_btn = (Button) findViewById(R.id.feedback_btn);
		update_btn = (Button) findViewById(R.id.update_btn);
		aboutus_btn = (Button) findViewById(R.id.aboutus_btn);

		// The listener fields are initialized when the activity object is constructed, before
		// onCreate runs, so they are already set when attached here.
		match_calculate_btn.setOnClickListener(match_calculate_btnListener);
		equal_calculator_btn.setOnClickListener(equal_calculator_btnListener);
		pay_calculator_btn.setOnClickListener(pay_calculator_btn_btnListener);
		aboutus_btn.setOnClickListener(aboutus_btnListener);
		feedback_btn.setOnClickListener(feedback_btn_btnListener);
		update_btn.setOnClickListener(update_btn_btnListener);
	}

	// 计算首付、贷款总额、月供、总利息
	// 传递参数为真
	private View.OnClickListener match_calculate_btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MoreActivity.this,
					MatchCalculatorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isbx", true);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	// 计算还款方式，等额本息还是等额本金
	// 传递参数为假
	private View.OnClickListener equal_calculator_btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MoreActivity.this,
					MatchCalculatorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isbx", false);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	// 计算税费
	private View.OnClickListener pay_calculator_btn_btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MoreActivity.this,
					TaxCalculatorActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener aboutus_btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MoreActivity.this, AboutUsActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener feedback_btn_btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MoreActivity.this, SuggestActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener update_btn_btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tap builds a new MyAutoUpdate with this activity as its context and calls
			// check() on it; nothing is kept between taps.
			MyAutoUpdate sellUpdate = new MyAutoUpdate(MoreActivity.this);
			sellUpdate.check();
		}
	};

}

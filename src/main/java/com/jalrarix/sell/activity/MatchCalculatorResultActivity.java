/*
 * Shows mortgage calculator results for two repayment schemes, held in the bx and bj layouts.
 * initVal reads intent extras, formats the amounts with money(), and writes them into two parallel
 * sets of text views. The *_text views feed the bx layout and the *_etext views feed the bj
 * layout. setLayoutView then shows the layout chosen by isBenxi. The bottom button swaps layouts
 * using the isBx flag, and tapping the bj monthly-repayment text opens a dialog with its full
 * description.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

public class MatchCalculatorResultActivity extends Activity {
	private TextView view_another_result_text;
	private TextView showother_btn;

	private TextView house_total_text;
	private TextView loan_total_text;
	private TextView repayment_total_text;
	private TextView first_repayment_text;
	private TextView loan_months_text;
	private TextView month_repayment_text;
	private TextView interest_payment_text;
	
	
	private TextView house_total_etext;
	private TextView loan_total_etext;
	private TextView repayment_total_etext;
	private TextView first_repayment_etext;
	private TextView loan_months_etext;
	private TextView month_repayment_etext;
	private TextView interest_payment_etext;

	private TextView firstmoney_etext;
	private RelativeLayout firstmoney_layout;
	private RelativeLayout firstmoney_elayout;
	
	private LinearLayout calculator_layout_bx;
	private LinearLayout calculator_layout_bj;
	private TextView match_interest_title_text;

	private Button back_btn;
	private boolean isBenxi;// 是否为等额本息
	private boolean isBx;//点击切换还款方式

	private String fangkuanTotal;
	private String daikuanTotal;
	private String allTotal_bx;
	private String allTotal_bj;
	private String interest_bx;
	private String interest_bj;
	
	private String moneyfirstStr;
	
	private String intMonth;
	private String monthMoney;
	private String monthMoneyStr;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_calculator_result);
		// findView has to run first, because initVal and setListener both use the view fields it
		// assigns.
		findView();
		initVal();
		setListener();
	}

	private void findView() {
		house_total_text = (TextView) findViewById(R.id.house_total_text);
		loan_total_text = (TextView) findViewById(R.id.loan_total_text);
		repayment_total_text = (TextView) findViewById(R.id.repayment_total_text);
		first_repayment_text = (TextView) findViewById(R.id.first_repayment_text);
		loan_months_text = (TextView) findViewById(R.id.loan_months_text);
		month_repayment_text = (TextView) findViewById(R.id.month_repayment_text);
		interest_payment_text = (TextView) findViewById(R.id.interest_payment_text);
		first_repayment_text = (TextView) findViewById(R.id.first_repayment_text);

		house_total_etext = (TextView) findViewById(R.id.house_total_etext);
		loan_total_etext = (TextView) findViewById(R.id.loan_total_etext);
		repayment_total_etext = (TextView) findViewById(R.id.repayment_total_etext);
		first_repayment_etext = (TextView) findViewById(R.id.first_repayment_etext);
		loan_months_etext = (TextView) findViewById(R.id.loan_months_etext);
		month_repayment_etext = (TextView) findViewById(R.id.month_repayment_etext);
		interest_payment_etext = (TextView) findViewById(R.id.interest_payment_etext);

		firstmoney_etext = (TextView) findViewById(R.id.first_repayment_etext);
		firstmoney_layout=(RelativeLayout)findViewById(R.id.firstmoney_layout);
		firstmoney_elayout=(RelativeLayout)findViewById(R.id.firstmoney_elayout);
		
		

		calculator_layout_bx = (LinearLayout) findViewById(R.id.calculator_layout_bx);// 等额本息的布局
		calculator_layout_bj = (LinearLayout) findViewById(R.id.calculator_layout_bj);// 等额本金的布局

		match_interest_title_text = (TextView) findViewById(R.id.match_interest_title_text);// 利息总额名称
		view_another_result_text = (TextView) findViewById(R.id.view_another_result_text);// 该页面头部
		showother_btn = (TextView) findViewById(R.id.showother_btn);// 底部显示其它还款方式按钮

		back_btn = (Button) findViewById(R.id.back);
	}

	/**
	 * Float amounts become strings with two decimals (money), so a missing or zero value turns
	 * into "0.00"; the checks below match that exact text.
	 */
	private void initVal() {
		Bundle bundle = this.getIntent().getExtras();
		isBenxi = bundle.getBoolean("isBenxi");
		fangkuanTotal = money(bundle.getFloat("fangkuanTotal"));// 房款总额
		daikuanTotal = money(bundle.getFloat("daikuanTotal"));//贷款总额
		allTotal_bx= money(bundle.getFloat("allTotal_bx"));//等额本息：还款总额(元)
		interest_bx=money(bundle.getFloat("interest_bx"));//等额本息：支付利息
		allTotal_bj= money(bundle.getFloat("allTotal_bj"));//等额本金：还款总额(元)
		interest_bj=money(bundle.getFloat("interest_bj"));//等额本金：支付利息

		moneyfirstStr=money(bundle.getFloat("moneyfirst"));//一次性首付
		// A missing "intMonth" extra reads as 0 and is shown as "0".
		intMonth=String.valueOf(bundle.getInt("intMonth"));// 还款月数
		monthMoney=money(bundle.getFloat("monthMoney"));// 等额本息：月还款额
		// getString returns null for a missing key, and String.valueOf(Object) turns that into the
		// text "null". That text is what both the label and the dialog would then show.
		monthMoneyStr=String.valueOf(bundle.getString("monthMoneyStr"));// 等额本金：月还款说明

		// A house total of zero is shown as "略" instead of "0.00".
		if ("0.00".equals(fangkuanTotal))
			fangkuanTotal = "略";
		// The row is hidden whenever the rounded amount is "0.00". For example, 0.004f formats to
		// "0.00" and also hides it.
		if(!"0.00".equals(moneyfirstStr)){//当首付不为0时显示
			firstmoney_layout.setVisibility(View.VISIBLE);
			firstmoney_elayout.setVisibility(View.VISIBLE);
			first_repayment_text.setText(moneyfirstStr);
			first_repayment_etext.setText(moneyfirstStr);
		}else
		{
			firstmoney_layout.setVisibility(View.GONE);
			firstmoney_elayout.setVisibility(View.GONE);
		}
		house_total_text.setText(fangkuanTotal);
		house_total_etext.setText(fangkuanTotal);
		loan_total_text.setText(daikuanTotal);
		loan_total_etext.setText(daikuanTotal);
		// Totals, months and loan amounts go into both layouts, but repayment total, interest and
		// monthly repayment take bx values in the *_text views and bj values in the *_etext views.
		repayment_total_text.setText(allTotal_bx);
		repayment_total_etext.setText(allTotal_bj);
		loan_months_text.setText(intMonth);
		loan_months_etext.setText(intMonth);
		interest_payment_text.setText(interest_bx);
		interest_payment_etext.setText(interest_bj);
		month_repayment_text.setText(monthMoney);
		month_repayment_etext.setText(monthMoneyStr);
		
		setLayoutView(isBenxi);
	}

	/**
	 * An amount in yuan as plain text with two decimals, e.g. 1.2345679E7f gives "12345679.00";
	 * a value that is no number keeps its own text.
	 */
	private String money(float amount) {
		// new BigDecimal would throw NumberFormatException on "NaN" or "Infinity", so those values
		// skip formatting.
		if (Float.isNaN(amount) || Float.isInfinite(amount)) {
			return String.valueOf(amount);
		}
		// Rounding starts from the float's shortest decimal text, not its exact binary value. So
		// 2.675f gives "2.675" and rounds half-up to "2.68", whereas its exact value (2.67499995…)
		// would give "2.67".
		return new BigDecimal(Float.toString(amount)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toPlainString();
	}

	/**
	 * isBx is left true exactly when the bj layout is showing, which tells the switch button which
	 * layout to show next.
	 */
	private void setLayoutView(boolean isbx) {
		if (isbx) {
			isBx = false;//点击切换还款方式(false为等额本息)
			match_interest_title_text.setText(R.string.calculator_resultstr_bx);
			calculator_layout_bx.setVisibility(View.VISIBLE);
			calculator_layout_bj.setVisibility(View.GONE);
			showother_btn.setText(R.string.show_btn_bj);

		} else {
			isBx = true;//点击切换还款方式(true为等额本金)
			match_interest_title_text.setText(R.string.calculator_resultstr_bj);
			calculator_layout_bx.setVisibility(View.GONE);
			calculator_layout_bj.setVisibility(View.VISIBLE);
			showother_btn.setText(R.string.show_btn_bx);
		}
	}

	private void setListener() {
		showother_btn.setOnClickListener(showotherListener);
		back_btn.setOnClickListener(back_btnListener);
		month_repayment_etext.setOnClickListener(month_repayment_etextListener);
	}
	
	/**
	 *显示等额本金的月还款说明
	 */
	private View.OnClickListener month_repayment_etextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				// The dialog shows whatever monthMoneyStr held after initVal, including "null"
				// when the extra was absent.
				new AlertDialog.Builder(MatchCalculatorResultActivity.this)
				.setMessage(monthMoneyStr)
				.create().show();
		}
	};

	private View.OnClickListener showotherListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The header text stays hidden until the first switch and then remains visible.
			view_another_result_text.setVisibility(View.VISIBLE);
			// When isBx is false, bx is on screen, so this shows bj (which sets isBx true). The
			// next tap takes the else branch back to bx.
			if (!isBx) {// 因为一开始已经显示了一种（默认的），所以只要隐藏另一种就ok
				setLayoutView(false);
				Log.d("showotherListener", "false");
			} else {
				Log.d("showotherListener", "true");
				setLayoutView(true);
			}
		}
	};

	private View.OnClickListener back_btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}

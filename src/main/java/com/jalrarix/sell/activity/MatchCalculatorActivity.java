/*
 * Mortgage calculator screen. It loads a table of interest rates on a background thread, then
 * fills the loan type, loan-ratio, term and rate spinners on the main thread through a handler.
 * Spinner listeners keep the selected values and the two rates (commercial and provident fund)
 * that match the chosen rate item and term. The calculate button reads the text fields and
 * validates them in a fixed order. It then runs either the single-loan or the combined-loan
 * computation. Both computations fill the equal-installment and equal-principal results in shared
 * fields, which are passed as extras to MatchCalculatorResultActivity.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.sell.Client;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The calculation methods pass their results through fields rather than return values, so the
 * order in which they run decides what ends up in the result bundle.
 */
public class MatchCalculatorActivity extends Activity {

	private RadioButton total_loan_radio_button;

	private RadioButton area_price_radiobutton;

	private RadioGroup calculate_method_radiogroup;

	private LinearLayout calculatemodelayout;

	private LinearLayout combined_ratio_layout;

	private LinearLayout area_price_tablelayout;

	private RelativeLayout total_loan_linerlayout;

	private LinearLayout showlilvlayout;

	private TextView match_interest_title_view;

	private TextView showlilvstr1;

	private TextView showlilvstr2;

	private EditText commercial_ratio_text;

	private EditText fundloan_ratio_text;

	private EditText price_edittext;

	private EditText area_edittext;

	private EditText loans_edittext;

	private Spinner loan_type;

	private Spinner ltv;

	private Spinner mortgage_year;

	private Spinner interest_rate;

	private Button match_interest_start_calculate;

	private Button back_btn;

	private Button refresh_btn;

	// 类型值的数组
	private String[] loanTypeValueArray;
	// 按揭成数的数组
	private String[] anjieValueArray;
	// 按揭年限的数组
	private String[] mortgageYearValueArray;
	// 利率全部数据数组
	private String[][][] interesTrateArrArray;
	// 公共利率值block
	private String[] interesTrateStrArr;
	// 公共利率 value block
	private String[] interesTrateValArr;
	// 公共利率Json
	private String[] interesValArr;
	// 获取公共数据
	private String[][] interesTrateStrMap;
	/**
	 * Raw strings taken from the value arrays for the current spinner selections; getInputVal and
	 * the rate lookup parse them later.
	 */
	private String loan_type_val;
	private String ltvVal;
	private String mortgage_yearval;
	private String interestrateVal;
	private String showlilvstrValue;
	// 商贷利率
	private float rateSy;
	// 公积金利率
	private float rateGjj;
	// 返回的商贷利率
	private String rateSyVal;
	// 返回的公积金利率
	private String rateGjjVal;
	// 商贷总额
	private int totalSyVal;
	// 公积金总额
	private int totalGjjVal;
	// 单价
	private int price_edit_val;
	// 面积
	private int area_edit_val;
	// 已贷借款
	private int loans_edit_val;
	// 商贷金额（万元）
	private int commercial_ratio_val;
	// 公积金金额（万元）
	private int fundloan_ratio_val;
	// 按揭成数
	private int anJieVal;
	// 贷款类型
	private int intLoanType;
	// 贷款月数
	private int intMonth;
	// 贷款月供
	private float monthMoney;
	/**
	 * Holds the payment of the period being computed inside the equal-principal loops; after a
	 * loop it holds the last period's payment.
	 */
	private float monthMoneyVal;
	/**
	 * Lists every equal-principal period, one line each, built anew on every calculation.
	 */
	private String monthMoneyStr;
	// 房款总额与贷款总额
	private float fangkuanTotal;
	/**
	 * Loan amount used by both repayment schemes; fangkuanTotal is set only in area mode.
	 */
	private float daikuanTotal;
	// 当前利率
	private float rateCur;
	// 本息时的总额
	private float allTotal_bx;
	// 本息时的总利息
	private float interest_bx;

	// 本金时的总额
	private float allTotal_bj;
	// 本金时的总利息
	private float interest_bj;
	// 首付金额
	private float money_first;
	// 按揭类型 true为按照 面积单价 ，false为 已贷借款
	private boolean isArea = true;
	// 判断是否跳转页面 获得计算结果
	private boolean isSkip = true;
	// true为本息false为本金
	private boolean isBenxi;
	/**
	 * Message codes the loader thread sends to handler; both lead to setValue.
	 */
	private final static int LOADISOK = 1;
	private final static int LOADISERROR = 2;
	/**
	 * Set to true by the refresh button; each later load passes it to the client as the refresh
	 * flag.
	 */
	private boolean dataisrefresh = false;

	/**
	 * findView must bind the views before setTitle writes the title. The loader thread starts
	 * last, and the spinners have no adapters until its message arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.match_calculator);
		findView();
		setTitle();
		initValueThread();
	}

	/**
	 * 初始化上面标题文字
	 */
	private void setTitle() {
		Bundle bundle = this.getIntent().getExtras();
		// The caller's "isbx" extra only picks the title here; the value is also forwarded to the
		// result screen as "isBenxi".
		isBenxi = bundle.getBoolean("isbx");
		Log.d("isBenxi", isBenxi + "");
		if (isBenxi) {
			match_interest_title_view
					.setText(R.string.match_interest_calculate_str);
		} else {
			match_interest_title_view
					.setText(R.string.equal_principal_calculate_str);
		}
	}

	/**
	 * Binds the widget fields. Spinner, radio group and calculate listeners are attached later in
	 * setValue, once the rate data has been loaded.
	 */
	private void findView() {
		total_loan_radio_button = (RadioButton) findViewById(R.id.total_loan_radio_button);
		area_price_radiobutton = (RadioButton) findViewById(R.id.area_price_radiobutton);
		calculate_method_radiogroup = (RadioGroup) findViewById(R.id.calculate_method_radiogroup);
		calculatemodelayout = (LinearLayout) findViewById(R.id.calculatemodelayout);
		combined_ratio_layout = (LinearLayout) findViewById(R.id.combined_ratio_layout);
		area_price_tablelayout = (LinearLayout) findViewById(R.id.area_price_tablelayout);
		total_loan_linerlayout = (RelativeLayout) findViewById(R.id.total_loan_linerlayout);
		showlilvlayout = (LinearLayout) findViewById(R.id.showlilvlayout);
		match_interest_title_view = (TextView) findViewById(R.id.match_interest_title_view);
		showlilvstr1 = (TextView) findViewById(R.id.showlilvstr1);
		showlilvstr2 = (TextView) findViewById(R.id.showlilvstr2);
		commercial_ratio_text = (EditText) findViewById(R.id.commercial_ratio_text);
		fundloan_ratio_text = (EditText) findViewById(R.id.fundloan_ratio_text);
		price_edittext = (EditText) findViewById(R.id.price_edittext);
		area_edittext = (EditText) findViewById(R.id.area_edittext);
		loans_edittext = (EditText) findViewById(R.id.loans_edittext);
		match_interest_start_calculate = (Button) findViewById(R.id.match_interest_start_calculate);
		loan_type = (Spinner) findViewById(R.id.loan_type);
		ltv = (Spinner) findViewById(R.id.ltv);
		mortgage_year = (Spinner) findViewById(R.id.mortgage_year);
		interest_rate = (Spinner) findViewById(R.id.interest_rate);
		back_btn = (Button) this.findViewById(R.id.back);
		refresh_btn = (Button) this.findViewById(R.id.refresh);
		back_btn.setOnClickListener(back_btnListener);
		refresh_btn.setOnClickListener(refresh_btnListener);
		// No input type keeps the keyboard from opening on focus. The first touch switches the
		// field to numeric input.
		price_edittext.setInputType(InputType.TYPE_NULL);
		price_edittext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				price_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
				return false;
			}
		});
	}

	/**
	 * 设置参数
	 */
	private void setValue() {
		// Each static spinner takes its labels from a *_key resource array. Its listener maps the
		// selected position to the entry at the same index in the matching *_value array, so the
		// two arrays must have the same length and order.
		ArrayAdapter<CharSequence> adapter_loan_type = ArrayAdapter
				.createFromResource(this, R.array.loan_type_key,
						android.R.layout.simple_spinner_item);
		adapter_loan_type
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		loan_type.setAdapter(adapter_loan_type);
		adapter_loan_type.notifyDataSetChanged();
		loan_type.setOnItemSelectedListener(loan_typeListener);

		ArrayAdapter<CharSequence> adapter_ltv = ArrayAdapter
				.createFromResource(this, R.array.ltv_key,
						android.R.layout.simple_spinner_item);
		adapter_ltv
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ltv.setAdapter(adapter_ltv);
		adapter_ltv.notifyDataSetChanged();
		ltv.setOnItemSelectedListener(ltvListener);

		ArrayAdapter<CharSequence> adapter_mortgage_year = ArrayAdapter
				.createFromResource(this, R.array.mortgage_year_key,
						android.R.layout.simple_spinner_item);
		adapter_mortgage_year
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mortgage_year.setAdapter(adapter_mortgage_year);
		adapter_mortgage_year.notifyDataSetChanged();
		mortgage_year.setOnItemSelectedListener(mortgage_yearListener);

		// The rate spinner shows interesTrateStrArr, built from the loaded rate table; when
		// loading failed, this array is empty and no rate can be chosen.
		ArrayAdapter<String> adapter_interest_rate = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, interesTrateStrArr);
		adapter_interest_rate
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		interest_rate.setAdapter(adapter_interest_rate);
		adapter_interest_rate.notifyDataSetChanged();
		calculate_method_radiogroup
				.setOnCheckedChangeListener(calculate_method_radiogroupListener);
		interest_rate.setOnItemSelectedListener(interest_rateListener);
		// The calculate button is shown and given its listener only after all spinners are set up.
		match_interest_start_calculate.setVisibility(View.VISIBLE);
		match_interest_start_calculate.setOnClickListener(calculateListener);
	}

	/**
	 * Loading runs on a new thread so the main thread is not blocked. The outcome is posted to
	 * handler, so setValue and all view changes run on the main thread.
	 */
	private void initValueThread() {
		new Thread() {
			public void run() {
				initSpinnerValues();
				if (interesTrateStrMap != null) {
					handler.sendEmptyMessage(LOADISOK);
				} else {
					handler.sendEmptyMessage(LOADISERROR);
				}
			};
		}.start();
	}

	/**
	 * 初始化参数
	 */
	private void initSpinnerValues() {
		// The value arrays are kept in fields; the spinner listeners index them by selected
		// position.
		String[] loanTypeValues = getResources().getStringArray(
				R.array.loan_type_value);

		String[] mortgageYearValues = getResources().getStringArray(
				R.array.mortgage_year_value);

		String[] ltvValues = getResources().getStringArray(R.array.ltv_value);

		loanTypeValueArray = loanTypeValues;
		mortgageYearValueArray = mortgageYearValues;
		anjieValueArray = ltvValues;

		// getIntersetAllArray catches failures and returns a zero-length array rather than null,
		// so a failed load takes the else branch below.
		interesTrateArrArray = getIntersetAllArray("lilvall", dataisrefresh);

		if (interesTrateArrArray == null) {
			interesTrateArrArray = getIntersetAllArray("lilvall", dataisrefresh);
			String[][] interesTrateArr = interesTrateArrArray[0];
			interesTrateStrArr = new String[interesTrateArr.length];
			interesTrateValArr = new String[interesTrateArr.length];
			interesValArr = new String[interesTrateArr.length];
			int j = interesTrateArr.length - 1;
			for (int i = 0; i < interesTrateValArr.length; i++) {
				interesTrateStrArr[i] = interesTrateArrArray[0][i][0];
				interesTrateValArr[i] = interesTrateArrArray[0][i][1];
				interesValArr[i] = interesTrateArrArray[1][j][0];
				j--;
			}
		} else {
			// A failed request gives an empty array: no rates to choose from.
			String[][] interesTrateArr = interesTrateArrArray.length == 0 ? new String[0][]
					: interesTrateArrArray[0];
			interesTrateStrArr = new String[interesTrateArr.length];
			interesTrateValArr = new String[interesTrateArr.length];
			interesValArr = new String[interesTrateArr.length];
			// Row i of table 0 supplies the label and value. The rate JSON comes from table 1 in
			// reverse order: with 3 rows, item 0 pairs with [1][2], item 1 with [1][1] and item 2
			// with [1][0].
			int j = interesTrateArr.length - 1;
			for (int i = 0; i < interesTrateValArr.length; i++) {
				interesTrateStrArr[i] = interesTrateArrArray[0][i][0];
				interesTrateValArr[i] = interesTrateArrArray[0][i][1];
				interesValArr[i] = interesTrateArrArray[1][j][0];
				j--;
			}
		}

	}

	private AdapterView.OnItemSelectedListener loan_typeListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Loan type values are parsed as ints. Type 3 swaps in the commercial/provident amount
			// fields; any other type shows the area-or-total section, and calculateListener also
			// branches on type 3.
			loan_type_val = loanTypeValueArray[position];
			intLoanType = Integer.parseInt(loan_type_val);
			if (intLoanType == 3) {
				combined_ratio_layout.setVisibility(View.VISIBLE);
				calculatemodelayout.setVisibility(View.GONE);
			} else {
				calculatemodelayout.setVisibility(View.VISIBLE);
				combined_ratio_layout.setVisibility(View.GONE);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener ltvListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Parsed by getInputVal. getMoneyByLoan divides it by 10, so a value of 7 means 70% of
			// the house price is borrowed.
			ltvVal = anjieValueArray[position];
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener mortgage_yearListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			mortgage_yearval = mortgageYearValueArray[position];
			// The rates depend on the term: look them up again for the chosen rate item.
			if (interest_rate.getSelectedItemPosition() >= 0) {
				// With an empty rate list the selected position is -1, so the guard skips the
				// lookup. The rate listener does not use its view argument, so null is passed.
				interest_rateListener.onItemSelected(interest_rate, null,
						interest_rate.getSelectedItemPosition(), 0);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener interest_rateListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Both rates are looked up for the term selected at this moment. Changing the term
			// later looks them up again.
			interestrateVal = interesTrateValArr[position];
			// interesValArr holds the rate JSON for the same item. getIntersetVal picks type 1 or
			// 2 and the year key; while mortgage_yearval is still null, both lookups return null.
			String lilvJson = interesValArr[position];
			rateSyVal = getIntersetVal(1, lilvJson, "1",// 商贷 SY Commercial
					mortgage_yearval);
			rateGjjVal = getIntersetVal(2, lilvJson, "2",// 公积金 GJJ Provident
															// fund
					mortgage_yearval);

			showlilvlayout.setVisibility(View.GONE);
			showlilvstr1.setText(rateSyVal);
			showlilvstr2.setText(rateGjjVal);
			Log.d("onItemSelected", lilvJson + "选择第" + position + "个,商贷利率："
					+ rateSyVal + "公积金：" + rateGjjVal);

		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * 开始计算的方法点击
	 */
	private View.OnClickListener calculateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getInputVal refreshes every numeric field first. The checks below run in order, and
			// the first one that fails shows its toast and cancels the jump to the result screen.
			getInputVal();
			// rateSy stays 0 until a commercial rate string has been parsed, so this check also
			// covers a failed or empty rate load.
			if (rateSy == 0) {
				Toast.makeText(MatchCalculatorActivity.this, R.string.nolilv,
						Toast.LENGTH_SHORT).show();
				isSkip = false;
			} else if (intLoanType == 3
					&& (commercial_ratio_val > 10000 || fundloan_ratio_val > 1000)) {
				// Combined amounts are in units of 10000: at most 10000 commercial and 1000
				// provident. Larger entries are rejected here, and zero entries by the next check.
				Toast.makeText(MatchCalculatorActivity.this,
						R.string.nobignumber, Toast.LENGTH_SHORT).show();
				isSkip = false;
			} else if (intLoanType == 3
					&& (commercial_ratio_val == 0 || fundloan_ratio_val == 0)) {
				Toast.makeText(MatchCalculatorActivity.this,
						R.string.nodkcominfo, Toast.LENGTH_SHORT).show();
				isSkip = false;
			} else if (isArea && (price_edit_val == 0 || area_edit_val == 0)
					&& intLoanType != 3) {
				// Price and area are required only for non-combined loans in area mode.
				Toast.makeText(MatchCalculatorActivity.this,
						R.string.noareainfo, Toast.LENGTH_SHORT).show();
				isSkip = false;
			} else if (isArea
					&& (price_edit_val > 50000 || area_edit_val > 500)) {
				// With these bounds, price*area is at most 50000*500 = 25,000,000, well within int
				// range for getMoneyByLoan.
				Toast.makeText(MatchCalculatorActivity.this,
						R.string.nobignumber, Toast.LENGTH_SHORT).show();
				isSkip = false;
			} else if (!isArea && loans_edit_val == 0) {
				Toast.makeText(MatchCalculatorActivity.this, R.string.notoaldk,
						Toast.LENGTH_SHORT).show();
				isSkip = false;
			} else if (!isArea && loans_edit_val > 1000) {
				// The total loan is in units of 10000, so the cap gives at most 10,000,000 after
				// getMoneyByLoan multiplies by 10000.
				Toast.makeText(MatchCalculatorActivity.this,
						R.string.nobignumber, Toast.LENGTH_SHORT).show();
				isSkip = false;
			} else {
				// Validation passed. The combined path uses both amounts and both rates; the other
				// path uses price and area or the total loan, with one rate.
				if (intLoanType == 3) {
					getMoneyByCom();
				} else {
					getMoneyByLoan();
				}
				isSkip = true;
			}
			if (isSkip) {
				// Both repayment schemes' results go into the bundle, along with isBenxi, the term
				// in months and the per-period text.
				Intent intent = new Intent(MatchCalculatorActivity.this,
						MatchCalculatorResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isBenxi", isBenxi);
				bundle.putFloat("fangkuanTotal", fangkuanTotal);
				bundle.putFloat("daikuanTotal", daikuanTotal);
				bundle.putFloat("allTotal_bx", allTotal_bx);
				bundle.putFloat("interest_bx", interest_bx);
				bundle.putFloat("allTotal_bj", allTotal_bj);
				bundle.putFloat("interest_bj", interest_bj);
				bundle.putInt("intMonth", intMonth);
				bundle.putFloat("monthMoney", monthMoney);
				bundle.putString("monthMoneyStr", monthMoneyStr);
				bundle.putFloat("moneyfirst", money_first);
				intent.putExtras(bundle);
				MatchCalculatorActivity.this.startActivity(intent);
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener calculate_method_radiogroupListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {// 更改 组显示的方式
			// isArea selects which inputs the validation and getMoneyByLoan read. It starts true,
			// matching the area section.
			if (checkedId == total_loan_radio_button.getId()) {
				area_price_tablelayout.setVisibility(View.GONE);
				total_loan_linerlayout.setVisibility(View.VISIBLE);
				isArea = false;
			} else if (checkedId == area_price_radiobutton.getId()) {
				area_price_tablelayout.setVisibility(View.VISIBLE);
				total_loan_linerlayout.setVisibility(View.GONE);
				isArea = true;
			}
		}
	};

	/**
	 * 获取数值
	 */
	private String[][] getIntersetStrVal(String ctype, boolean refresh) {
		// Starts from an empty array, which is what comes back if the client call throws.
		String[][] interesTrateMap = new String[0][0];
		try {
			interesTrateMap = Client.getInstance(this).getInterestRateList(
					interesTrateMap, ctype, refresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return interesTrateMap;
	}

	// 获得刷新数据
	private View.OnClickListener refresh_btnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// This sets the flag so later loads ask the client for fresh data, then loads them off
			// the main thread and rebuilds the spinners, as the first load does.
			dataisrefresh = true;
			Toast.makeText(MatchCalculatorActivity.this, R.string.loading,
					Toast.LENGTH_SHORT).show();
			initValueThread();
		}
	};

	public String[][][] getIntersetAllArray(String ctype, boolean refresh) {
		// A failure returns this zero-length array, never null; initSpinnerValues relies on that.
		String[][][] info_List = new String[0][0][0];
		try {
			info_List = Client.getInstance(this).getInterestRateAllList(
					info_List, ctype, refresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info_List;
	}

	/**
	 * 获取不同的类型利率
	 * 
	 * @param lvtype
	 *            类型
	 * @param jsonstr
	 *            json串
	 * @param type
	 *            1为商贷 2为公积金
	 * @param year
	 *            年份
	 */
	private String getIntersetVal(int lvtype, String jsonstr, String type,
			String year) {
		// Returns null if type or year is not a number, the JSON cannot be parsed or a key is
		// missing.
		String v = null;
		try {
			int t = Integer.parseInt(type);
			int y = Integer.parseInt(year);
			// Terms are rounded up to the year keys looked up. Commercial (lvtype 1) keeps 1 year,
			// maps 2-3 to 3, 4-5 to 5 and longer terms to 10. Provident maps up to 5 years to 5
			// and longer terms to 10. For example, 4 years gives key "5" for commercial, and 20
			// years gives "10" for either type.
			if (lvtype == 1) {
				if (y > 1 && y <= 3) {
					y = 3;
				}
				if (y > 3 && y <= 5) {
					y = 5;
				}
				if (y > 5) {
					y = 10;
				}
			} else {
				if (y <= 5) {
					y = 5;
				} else {
					y = 10;
				}
			}
			String strT = String.valueOf(t);
			String strY = String.valueOf(y);
			System.out.println("类型：" + t + "年份：" + y);
			// The JSON is an object keyed by type ("1" or "2"), each holding an object keyed by
			// year, whose value is returned as a string.
			JSONObject jo = new JSONObject(jsonstr);
			JSONObject kdlx = jo.getJSONObject(strT);
			v = kdlx.getString(strY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * 本金方式还款 计算当期月供
	 * 
	 * @param lilv
	 *            利率
	 * @param total
	 *            贷款总额
	 * @param month
	 *            还款月数
	 * @param cur_month
	 *            当前期数
	 */
	private float getMonthBj(float lilv, float total, int month, int cur_month) {
		// 每月利率
		float lilv_month = lilv / 12;
		// 每月本金
		float benjin_money = total / month;
		// Equal principal: each period repays total/month plus interest on the balance left after
		// cur_month periods, with cur_month starting at 0. For example, with lilv 0.06, total
		// 120000 and month 12, period 0 pays 10000 + 120000*0.005 = 10600, and period 1 pays 10000
		// + 110000*0.005 = 10550.
		double result = benjin_money + (total - cur_month * benjin_money)
				* lilv_month;

		return converFloat(result);
	}

	/**
	 * 本息方式还款 计算月供
	 * 
	 * @param lilv
	 *            利率
	 * @param total
	 *            总额
	 * @param month
	 *            还款月数
	 */
	private float getMonthBx(float lilv, float total, int month) {
		// 月利率
		float lilv_month = lilv / 12;
		// Annuity formula P*r*(1+r)^n/((1+r)^n-1), with r the monthly rate, so lilv is an annual
		// fraction. For example, lilv 0.06, total 120000 and 12 months give r = 0.005, (1.005)^12
		// ≈ 1.06168 and a payment of about 10328.
		double result = total * lilv_month
				* (Math.pow(1 + lilv_month, month))
				/ ((Math.pow(1 + lilv_month, month)) - 1);
		return converFloat(result);
	}

	/**
	 * 将String类型转换为Int
	 */
	private int convertInt(String v) {
		// Empty, null or non-numeric text yields 0, which the validation treats as missing input.
		int result = 0;
		try {
			result = Integer.parseInt(v);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * 将double转换为保留两位小数的float
	 */
	private float converFloat(double d) {
		float f = 0.0f;
		try {
			// The "#.00" pattern keeps two decimals. DecimalFormat rounds half-even by default, so
			// values are not always rounded half-up. The decimal point is always ".", whatever the
			// device's locale, so that parseFloat reads the text back.
			DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
			// Values below 1 format without a leading zero, e.g. ".50", which parseFloat still
			// reads; any text that cannot be parsed leaves the result at 0.
			f = Float.parseFloat(df.format(d));
		} catch (NumberFormatException e) {
		}
		return f;
	}

	/**
	 * 获取输入框的内容值
	 */
	private void getInputVal() {
		// 组合贷的值
		commercial_ratio_val = convertInt(commercial_ratio_text.getText()
				.toString());
		fundloan_ratio_val = convertInt(fundloan_ratio_text.getText()
				.toString());
		// Combined amounts are entered in units of 10000; e.g. 30 becomes 300000.
		totalSyVal = commercial_ratio_val * 10000;
		totalGjjVal = fundloan_ratio_val * 10000;

		// 面积单价的值
		price_edit_val = convertInt(price_edittext.getText().toString());
		area_edit_val = convertInt(area_edittext.getText().toString());
		// 已贷借款的值
		loans_edit_val = convertInt(loans_edittext.getText().toString());
		// 其它的值
		intMonth = convertInt(mortgage_yearval) * 12;
		anJieVal = convertInt(ltvVal);

		// The rates are parsed only when both strings pass these checks; otherwise rateSy and
		// rateGjj keep their earlier values, starting at 0.
		if (rateSyVal != null && rateGjjVal != null && !"".equals(rateSyVal)
				&& !"".endsWith(rateGjjVal)) {
			try {
				rateSy = Float.valueOf(rateSyVal);
				rateGjj = Float.valueOf(rateGjjVal);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 计算组合型的月还款
	 */
	private void getMoneyByCom() {
		// 年限
		intMonth = Integer.parseInt(mortgage_yearval) * 12;
		// 贷款总额
		daikuanTotal = totalSyVal + totalGjjVal;
		// The equal-installment payment is the sum of the two loans' annuity payments over the
		// same term, and the totals below are derived from that sum.
		Log.d("getMoneyByCom", "组合型：" + daikuanTotal);
		// 月供额
		monthMoney = getMonthBx(rateSy, totalSyVal, intMonth)
				+ getMonthBx(rateGjj, totalGjjVal, intMonth);
		// 本息时总额
		allTotal_bx = monthMoney * intMonth;
		// 本息时的利息
		interest_bx = allTotal_bx - daikuanTotal;

		// Equal-principal part: each period's commercial and provident payments are computed
		// separately, summed and rounded again, then added to allTotal_bj, while monthMoneyStr
		// gains one line per period.
		monthMoneyVal = 0.0f;
		allTotal_bj = 0.0f;
		monthMoneyStr = "";

		for (int j = 0; j < intMonth; j++) {

			monthMoneyVal = converFloat(getMonthBj(rateSy, totalSyVal,
					intMonth, j)
					+ getMonthBj(rateGjj, totalGjjVal, intMonth, j));

			allTotal_bj += monthMoneyVal;

			monthMoneyStr = monthMoneyStr + "第" + (j + 1) + "期 " + monthMoneyVal
					+ "元\n";// 本金时每期的月供额
		}

		// 本金时的利息
		interest_bj = allTotal_bj - daikuanTotal;
	}

	/**
	 * 按照 面积单价 或 已贷借款 计算还款
	 */
	private void getMoneyByLoan() {

		if (isArea) {
			// For example, price 10000 per unit area, area 100 and anJieVal 7 give a house total
			// of 1,000,000, a loan of 700,000 and a down payment of 300,000.
			fangkuanTotal = price_edit_val * area_edit_val;// 房款总额
			// 按揭类型 按揭成数
			daikuanTotal = (float) (fangkuanTotal * (anJieVal / 10.0));
			money_first = fangkuanTotal - daikuanTotal;
		} else {
			// Total-loan mode takes the amount in units of 10000 and sets the down payment to 0.
			daikuanTotal = loans_edit_val * 10000;
			money_first = 0.0f;
		}
		// 当前利率
		if (intLoanType == 1) {
			// Only types 1 and 2 choose a rate here; any other type leaves rateCur as it was.
			rateCur = rateSy;
		} else if (intLoanType == 2) {
			rateCur = rateGjj;
		}

		// 月供额
		monthMoney = getMonthBx(rateCur, daikuanTotal, intMonth);
		// 本息时总额
		allTotal_bx = monthMoney * intMonth;
		// 本息时的利息
		interest_bx = allTotal_bx - daikuanTotal;

		monthMoneyVal = 0.0f;
		allTotal_bj = 0.0f;
		monthMoneyStr = "";

		for (int j = 0; j < intMonth; j++) {

			// Period j is zero-based, matching getMonthBj's cur_month, and each value comes back
			// already rounded to two decimals.
			monthMoneyVal = getMonthBj(rateCur, daikuanTotal, intMonth, j);

			allTotal_bj += monthMoneyVal;

			monthMoneyStr = monthMoneyStr + "第" + (j + 1) + "期 " + monthMoneyVal
					+ "元\n";// 本金时每期的月供额
		}

		// 本金时的利息
		interest_bj = allTotal_bj - daikuanTotal;
	}

	private Handler handler = new Handler() {
		// Runs on the main thread, where the handler is created along with the activity. Both
		// outcomes call setValue, so the spinners are built even when the rate list is empty.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADISOK:
				setValue();
				break;
			case LOADISERROR:
				setValue();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 返回按钮
	 */
	private View.OnClickListener back_btnListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

}

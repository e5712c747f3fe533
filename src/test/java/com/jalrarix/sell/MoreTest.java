/*
 * Tests the tools behind the More screen: the loan calculator, the tax calculator, feedback, the
 * about page and the update check. The loan screen is reached through two buttons that decide
 * which repayment mode the result shows. Its expected payments come from the formulas in
 * instalment and principalTotal, with tolerances for the app's float arithmetic. calculator()
 * waits for the rate tables to load, then picks a 20-year term and the older rate table, which
 * gives 5.15% commercial and 3.5% fund rates. tax() fills in and submits the tax form. The update
 * test starts a second stub server that reports an older version and puts the first server's
 * fields back afterwards.
 */
package com.jalrarix.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrarix.sell.activity.AboutUsActivity;
import com.jalrarix.sell.activity.MatchCalculatorActivity;
import com.jalrarix.sell.activity.MatchCalculatorResultActivity;
import com.jalrarix.sell.activity.MoreActivity;
import com.jalrarix.sell.activity.R;
import com.jalrarix.sell.activity.SuggestActivity;
import com.jalrarix.sell.activity.TaxCalculatorActivity;
import com.jalrarix.sell.activity.TaxCalculatorResultActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTestBase {
	private MoreActivity more() {
		// The Client is set up before the screen opens, so the rate tables and other reference
		// data can be read.
		Client.getInstance(RuntimeEnvironment.getApplication()).init();
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void select(Activity activity, int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		// Running the main looper delivers the spinner's selection callback, which is where a
		// chosen rate is looked up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Equal instalments: P r (1+r)^n / ((1+r)^n - 1), r the monthly rate. The app works in float,
	 * so its figures agree to about six digits.
	 */
	private static double instalment(double loan, double rate, int months) {
		// Here r is the monthly rate and k = (1 + r)^n. For 1400000 at 0.0515 over 240 months, r ≈
		// 0.0042917 and k ≈ 2.795, giving about 9356 a month.
		double r = rate / 12, k = Math.pow(1 + r, months);
		return loan * r * k / (k - 1);
	}

	/** Equal principal: the principal back in full, interest on what is still owed each month. */
	private static double principalTotal(double loan, double rate, int months) {
		// Total interest is P·r/12·(n+1)/2, the sum over the falling balances. For 1400000 at
		// 0.0515 over 240 months that is 6008.33 × 120.5 ≈ 724004, so the total is about 2124004.
		return loan + loan * rate / 12 * (months + 1) / 2;
	}

	private MatchCalculatorActivity calculator(boolean isbx) throws Exception {
		MoreActivity more = more();
		// Both buttons open the same calculator. isbx true leads to the equal-instalment result
		// layout, and false to the equal-principal one.
		more.findViewById(isbx ? R.id.match_calculate_btn : R.id.equal_calculator_btn).performClick();
		MatchCalculatorActivity activity = follow(more, MatchCalculatorActivity.class);
		// The start button becomes visible once the rate tables have arrived.
		await(() -> activity.findViewById(R.id.match_interest_start_calculate).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		// 20 years, then the rates of the older table (a rate is looked up when it is chosen)
		select(activity, R.id.mortgage_year, 6);
		select(activity, R.id.interest_rate, 1);
		assertEquals("0.0515", text(activity, R.id.showlilvstr1));
		assertEquals("0.035", text(activity, R.id.showlilvstr2));
		return activity;
	}

	@Test
	public void loanByPriceAndAreaInBothModes() throws Exception {
		for (boolean isbx : new boolean[] { true, false }) {
			MatchCalculatorActivity activity = calculator(isbx);
			((TextView) activity.findViewById(R.id.price_edittext)).setText("20000");
			((TextView) activity.findViewById(R.id.area_edittext)).setText("100");
			activity.findViewById(R.id.match_interest_start_calculate).performClick();
			MatchCalculatorResultActivity result = follow(activity, MatchCalculatorResultActivity.class);
			assertEquals(isbx ? View.VISIBLE : View.GONE, result.findViewById(R.id.calculator_layout_bx).getVisibility());
			assertEquals(isbx ? View.GONE : View.VISIBLE, result.findViewById(R.id.calculator_layout_bj).getVisibility());
			assertEquals("2000000.00", text(result, R.id.house_total_text));
			assertEquals("1400000.00", text(result, R.id.loan_total_text));
			assertEquals("600000.00", text(result, R.id.first_repayment_text));
			assertEquals("240", text(result, R.id.loan_months_etext));
			double month = instalment(1400000, 0.0515, 240);
			assertEquals(month, Double.parseDouble(text(result, R.id.month_repayment_text)), 0.1);
			// The allowed error of 24 is the 0.1 allowed per month times 240 months.
			assertEquals(month * 240, Double.parseDouble(text(result, R.id.repayment_total_text)), 24);
			assertEquals(principalTotal(1400000, 0.0515, 240),
					Double.parseDouble(text(result, R.id.repayment_total_etext)), 2);
			// the first month: 1400000 / 240 + 1400000 * 0.0515 / 12
			assertTrue(text(result, R.id.month_repayment_etext).startsWith("第1期 11841.67元\n第2期 "));
		}
	}

	@Test
	public void loanByTotalAndCombinedLoan() throws Exception {
		MatchCalculatorActivity activity = calculator(true);
		((RadioGroup) activity.findViewById(R.id.calculate_method_radiogroup)).check(R.id.total_loan_radio_button);
		((TextView) activity.findViewById(R.id.loans_edittext)).setText("100");
		activity.findViewById(R.id.match_interest_start_calculate).performClick();
		MatchCalculatorResultActivity result = follow(activity, MatchCalculatorResultActivity.class);
		assertEquals("略", text(result, R.id.house_total_text));
		assertEquals(View.GONE, result.findViewById(R.id.firstmoney_layout).getVisibility());
		assertEquals(instalment(1000000, 0.0515, 240), Double.parseDouble(text(result, R.id.month_repayment_text)), 0.1);

		// Option 2 is the combined loan, whose commercial and fund parts are given in ten
		// thousands: 50 + 30 gives a loan of 800000.
		select(activity, R.id.loan_type, 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.combined_ratio_layout).getVisibility());
		((TextView) activity.findViewById(R.id.commercial_ratio_text)).setText("50");
		((TextView) activity.findViewById(R.id.fundloan_ratio_text)).setText("30");
		activity.findViewById(R.id.match_interest_start_calculate).performClick();
		result = follow(activity, MatchCalculatorResultActivity.class);
		assertEquals("800000.00", text(result, R.id.loan_total_text));
		double month = instalment(500000, 0.0515, 240) + instalment(300000, 0.035, 240);
		assertEquals(month, Double.parseDouble(text(result, R.id.month_repayment_text)), 0.1);
		assertEquals(principalTotal(500000, 0.0515, 240) + principalTotal(300000, 0.035, 240),
				Double.parseDouble(text(result, R.id.repayment_total_etext)), 3);

		// tens of millions: plain figures with two decimals
		((TextView) activity.findViewById(R.id.commercial_ratio_text)).setText("5000");
		activity.findViewById(R.id.match_interest_start_calculate).performClick();
		result = follow(activity, MatchCalculatorResultActivity.class);
		// 5000 + 30 ten-thousands gives 50300000.
		assertEquals("50300000.00", text(result, R.id.loan_total_text));
		// The total has eight integer digits and two decimals, with no grouping and no exponent.
		assertTrue(text(result, R.id.repayment_total_text).matches("\\d{8}\\.\\d\\d"));
	}

	@Test
	public void changingTheTermLooksTheRatesUpAgain() throws Exception {
		MatchCalculatorActivity activity = calculator(true);
		// Option 0 is a 1-year term, and changing it makes the activity look the rates up again
		// for that term.
		select(activity, R.id.mortgage_year, 0);
		((RadioGroup) activity.findViewById(R.id.calculate_method_radiogroup)).check(R.id.total_loan_radio_button);
		((TextView) activity.findViewById(R.id.loans_edittext)).setText("100");
		activity.findViewById(R.id.match_interest_start_calculate).performClick();
		MatchCalculatorResultActivity result = follow(activity, MatchCalculatorResultActivity.class);
		// the 1-year rate of the older table; in float, (1 + r)^12 costs about a yuan
		assertEquals(instalment(1000000, 0.046, 12), Double.parseDouble(text(result, R.id.month_repayment_text)), 2);
	}

	@Test
	public void withoutTheServerNoRateIsOfferedUntilARefresh() throws Exception {
		// The server is unreachable while the calculator opens, so no rate tables arrive and the
		// rate spinner is empty.
		Global.server = "http://127.0.0.1:9/";
		MoreActivity more = more();
		more.findViewById(R.id.match_calculate_btn).performClick();
		MatchCalculatorActivity activity = follow(more, MatchCalculatorActivity.class);
		await(() -> activity.findViewById(R.id.match_interest_start_calculate).getVisibility() == View.VISIBLE);
		Spinner rates = activity.findViewById(R.id.interest_rate);
		assertEquals(0, rates.getAdapter().getCount());
		Global.server = address;
		// With the server address restored, refresh fetches the two tables again.
		activity.findViewById(R.id.refresh).performClick();
		await(() -> rates.getAdapter().getCount() == 2);
	}

	@Test
	public void aCommaLocaleKeepsTheFigures() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma, yet the tax figures and loan result must
		// still read with a dot.
		Locale.setDefault(Locale.GERMANY);
		try {
			TaxCalculatorResultActivity tax = follow(tax(0, "20000", "80", 0), TaxCalculatorResultActivity.class);
			assertEquals("240.0", text(tax, R.id.sell_gff_text));
			MatchCalculatorActivity activity = calculator(true);
			((TextView) activity.findViewById(R.id.price_edittext)).setText("20000");
			((TextView) activity.findViewById(R.id.area_edittext)).setText("100");
			activity.findViewById(R.id.match_interest_start_calculate).performClick();
			MatchCalculatorResultActivity result = follow(activity, MatchCalculatorResultActivity.class);
			assertEquals(instalment(1400000, 0.0515, 240), Double.parseDouble(text(result, R.id.month_repayment_text)), 0.1);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void anEmptyAreaIsRefused() throws Exception {
		MatchCalculatorActivity activity = calculator(true);
		((TextView) activity.findViewById(R.id.price_edittext)).setText("20000");
		activity.findViewById(R.id.match_interest_start_calculate).performClick();
		assertEquals(activity.getString(R.string.noareainfo), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Sets the house type and purchase-year index, types the unit price and area, then submits.
	 * The returned activity lets a test check a refusal or follow the result screen.
	 */
	private TaxCalculatorActivity tax(int type, String price, String area, int yearbuy) throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.pay_calculator_btn).performClick();
		TaxCalculatorActivity activity = follow(more, TaxCalculatorActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		select(activity, R.id.spinner_housetype, type);
		select(activity, R.id.spinner_yearbuy, yearbuy);
		((TextView) activity.findViewById(R.id.unit_price1)).setText(price);
		((TextView) activity.findViewById(R.id.area)).setText(area);
		activity.findViewById(R.id.tax_start_calculate).performClick();
		return activity;
	}

	@Test
	public void taxesForAnOrdinaryAndANonResidentialHome() throws Exception {
		TaxCalculatorResultActivity result = follow(tax(0, "20000", "80", 0), TaxCalculatorResultActivity.class);
		assertEquals("1600000", text(result, R.id.house_totalprice_text));
		assertEquals("普通住宅", text(result, R.id.house_type_text));
		// The sale costs for 1600000: 240 is 3 per square metre, 89600 is 5.6% and 16000 is 1%,
		// for a total of 105840. The buyer's deed tax is 1%, which is 16000.
		assertEquals("240.0", text(result, R.id.sell_gff_text));
		assertEquals("89600.0", text(result, R.id.sell_yys_text));
		assertEquals("16000.0", text(result, R.id.sell_grsd_text));
		assertEquals("105840.0", text(result, R.id.sell_total_text));
		assertEquals("16000.0", text(result, R.id.buy_qs_text));
		assertEquals("(全额1.0%)", text(result, R.id.buy_qs_text_right));
		assertEquals("16340.0", text(result, R.id.buy_total_text));

		result = follow(tax(1, "10000", "100", 1), TaxCalculatorResultActivity.class);
		assertEquals("非住宅", text(result, R.id.house_type_text));
		// For a price of 1000000: 500, 56000 (5.6%), 30000 (3%) and 200000 (20%) add up to 286500.
		assertEquals("500.0", text(result, R.id.sell_gff_text));
		assertEquals("56000.0", text(result, R.id.sell_yys_text));
		assertEquals("30000.0", text(result, R.id.sell_zzs_text));
		assertEquals("200000.0", text(result, R.id.sell_grsd_text));
		assertEquals("286500.0", text(result, R.id.sell_total_text));
		assertEquals("31140.0", text(result, R.id.buy_total_text));

		// a non-residential home never uses the loan balance, so none is asked for
		result = follow(tax(1, "10000", "150", 1), TaxCalculatorResultActivity.class);
		assertEquals("非住宅", text(result, R.id.house_type_text));
	}

	@Test
	public void anEmptyPriceIsRefused() throws Exception {
		// An empty price is refused with the same message as an empty area, and no result screen
		// opens.
		TaxCalculatorActivity activity = tax(0, "", "80", 0);
		assertEquals(activity.getString(R.string.noareainfo), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void feedbackNeedsContentThenIsPosted() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.feedback_btn).performClick();
		SuggestActivity activity = follow(more, SuggestActivity.class);
		activity.findViewById(R.id.commit_btn).performClick();
		// With nothing ticked and no remark the form is refused. A remark alone is enough, and the
		// four unticked flags reach the server as "0000".
		assertEquals("请勾选或者输入您想建议的内容", ShadowToast.getTextOfLatestToast());
		((TextView) activity.findViewById(R.id.remark)).setText("希望增加更多小区");
		activity.findViewById(R.id.commit_btn).performClick();
		await(() -> activity.isFinishing());
		assertEquals("反馈成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
		assertTrue(log().contains("feedback: items 0000, remark '希望增加更多小区'"));
	}

	@Test
	public void aboutPageShowsItsText() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.aboutus_btn).performClick();
		AboutUsActivity about = follow(more, AboutUsActivity.class);
		assertEquals(about.getString(R.string.about_us_str), text(about, R.id.about_us_txt));
	}

	@Test
	public void updateCheckOffersANewerVersionOrSaysTheAppIsCurrent() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.update_btn).performClick();
		// The stub server reports a newer version, 1.1, and the dialog names it. Its positive
		// button opens the download link under the server address.
		AlertDialog dialog = await(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(address + "download/sell-1.1.apk", download.getDataString());

		File current = File.createTempFile("data", ".json");
		// This copy of the stub data reports versionCode 1, so the installed app is current.
		Files.write(current.toPath(), new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")
				.replace("\"versionCode\": 2", "\"versionCode\": 1").getBytes("UTF-8"));
		// startServer replaces server, address and serverLog, so the first server's values are
		// kept here and restored in the finally block.
		Process first = server;
		String firstAddress = address;
		File firstLog = serverLog;
		startServer(current.getPath());
		try {
			// Global.server must point at the second server for the next check to read its data.
			Global.server = address;
			more.findViewById(R.id.update_btn).performClick();
			await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.destroy();
			server = first;
			address = firstAddress;
			serverLog = firstLog;
		}
	}
}

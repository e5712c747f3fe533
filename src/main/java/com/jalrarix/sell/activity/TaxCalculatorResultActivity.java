/*
 * Shows the result of a transaction tax calculation: the house total price and type, four seller
 * fee rows and four buyer fee rows with a rule label beside each, and a total for each side.
 * onCreate binds the views, reads every value from the launching Intent's extras into string
 * fields, then copies those fields into the views. The back button only finishes the activity.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/***
 * 交易税费计算器结果展示
 *
 */
public class TaxCalculatorResultActivity extends Activity {
	
	private Button back_btn;//返回按钮
	
	private TextView house_totalprice_text;//房屋总价
	private TextView house_type_text;//房屋类型
	
	private TextView sell_gff_text;//卖家个税税费
	private TextView sell_gff_text_right;//卖家个税税费规则
	
	private TextView sell_yys_text;//卖家营业税税费
	private TextView sell_yys_text_right;//卖家营业税税费规则
	
	private TextView sell_zzs_text;//土地增值税
	private TextView sell_zzs_text_right;//土地增值税规则
	
	private TextView sell_grsd_text;//个人所得税
	private TextView sell_grsd_text_right;//个人所得税规则
	
	private TextView sell_total_text;//卖家税费总计
	
	private TextView buy_gff_text;//买家个税税费
	private TextView buy_gff_text_right;//买家个税税费规则
	
	private TextView buy_qs_text;//契税
	private TextView buy_qs_text_right;//契税规则
	
	private TextView buy_djf_text;//登记费
	private TextView buy_djf_text_right;//登记费规则
	
	private TextView buy_gbf_text;//贵宾费
	private TextView buy_gbf_text_right;//贵宾费规则
	
	private TextView buy_total_text;//买家税费总计
	
	/**
	 * Display strings that getPostVal fills from the Intent extras and setTextVal writes to the
	 * views. The price is converted from an int and each fee from a float.
	 */
	private String houseTypeStr;
	private String totalPrice;
	private String gffValSell;
	private String yysValSell;
	private String tdzzsValSell;
	private String grsdsValSell;
	private String totalValSell;
	
	private String gffValBuy;
	private String qsValBuy;
	private String djfValBuy;
	private String gbfValBuy;
	private String totalValBuy;
	
	/**
	 * Rule labels for the seller rows. lab_s1 to lab_s4 go to the personal-tax, business-tax,
	 * land-value-added-tax and income-tax rows in that order. lab_b1 to lab_b4 below map the same
	 * way to the buyer personal-tax, deed-tax, registration-fee and VIP-fee rows.
	 */
	private String lab_s1;
	private String lab_s2;
	private String lab_s3;
	private String lab_s4;
	
	private String lab_b1;
	private String lab_b2;
	private String lab_b3;
	private String lab_b4;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tax_calculator_result);
        
        // findView must come first because setTextVal writes into the views it looks up.
        // getPostVal must run before setTextVal, or every view would be given a null field.
        findView(); 
        
        getPostVal();
        
        setTextVal();
        
    }
    
    /**
     * 初始化控件
     */
    private void findView(){
    	back_btn = (Button)findViewById(R.id.back);
    	// back_btnListener is a field initialiser, so it is already set when onCreate runs.
    	back_btn.setOnClickListener(back_btnListener);
    	
    	house_totalprice_text = (TextView)findViewById(R.id.house_totalprice_text);
    	house_type_text = (TextView)findViewById(R.id.house_type_text);
    	
    	sell_gff_text = (TextView)findViewById(R.id.sell_gff_text);
    	sell_gff_text_right = (TextView)findViewById(R.id.sell_gff_text_right);
    	
    	sell_yys_text = (TextView)findViewById(R.id.sell_yys_text);
    	sell_yys_text_right = (TextView)findViewById(R.id.sell_yys_text_right);
    	
    	sell_zzs_text = (TextView)findViewById(R.id.sell_zzs_text);
    	sell_zzs_text_right = (TextView)findViewById(R.id.sell_zzs_text_right);
    	
    	sell_grsd_text = (TextView)findViewById(R.id.sell_grsd_text);
    	sell_grsd_text_right = (TextView)findViewById(R.id.sell_grsd_text_right);
    	
    	sell_total_text = (TextView)findViewById(R.id.sell_total_text);
    	
    	buy_gff_text = (TextView)findViewById(R.id.buy_gff_text);
    	buy_gff_text_right = (TextView)findViewById(R.id.buy_gff_text_right);
    	
    	buy_qs_text = (TextView)findViewById(R.id.buy_qs_text);
    	buy_qs_text_right = (TextView)findViewById(R.id.buy_qs_text_right);
    	
    	buy_djf_text = (TextView)findViewById(R.id.buy_djf_text);
    	buy_djf_text_right = (TextView)findViewById(R.id.buy_djf_text_right);
    	
    	buy_gbf_text = (TextView)findViewById(R.id.buy_gbf_text);
    	buy_gbf_text_right = (TextView)findViewById(R.id.buy_gbf_text_right);
    	
    	buy_total_text = (TextView)findViewById(R.id.buy_total_text);
    }
    
    /**
     * 设置文本值
     */
    private void setTextVal(){
    	house_totalprice_text.setText(totalPrice);
    	house_type_text.setText(houseTypeStr);
    	
    	sell_gff_text.setText(gffValSell);
    	sell_gff_text_right.setText(lab_s1);
    	
    	sell_yys_text.setText(yysValSell);
    	sell_yys_text_right.setText(lab_s2);
    	
    	sell_zzs_text.setText(tdzzsValSell);
    	sell_zzs_text_right.setText(lab_s3);
    	
    	sell_grsd_text.setText(grsdsValSell);
    	sell_grsd_text_right.setText(lab_s4);
    	
    	sell_total_text.setText(totalValSell);
    	
    	buy_gff_text.setText(gffValBuy);
    	buy_gff_text_right.setText(lab_b1);
    	
    	buy_qs_text.setText(qsValBuy);
    	buy_qs_text_right.setText(lab_b2);
    	
    	buy_djf_text.setText(djfValBuy);
    	buy_djf_text_right.setText(lab_b3);
    	
    	buy_gbf_text.setText(gbfValBuy);
    	buy_gbf_text_right.setText(lab_b4);
    	
    	buy_total_text.setText(totalValBuy);
    }
    
    /**
     * 获取上页面的传递值
     */
    private void getPostVal(){
    	// getExtras() returns null when the Intent carries no extras, and the next line would then
    	// throw, so the launching screen must always put these values.
    	Bundle bundle = this.getIntent().getExtras();
    	
    	// A missing int key yields 0, shown as "0". houseType goes through String.valueOf(Object),
    	// so a missing key shows the literal text "null".
    	totalPrice = String.valueOf(bundle.getInt("totalPrice"));
    	houseTypeStr = String.valueOf(bundle.getString("houseType"));
    	
    	// Each fee is formatted by Float.toString, so 1234.5f shows as "1234.5" and 3000f as
    	// "3000.0". Values of 10,000,000 or more switch to scientific form, for example "1.2E7".
    	gffValSell = String.valueOf(bundle.getFloat("gffValSell"));
    	yysValSell = String.valueOf(bundle.getFloat("yysValSell"));
    	tdzzsValSell = String.valueOf(bundle.getFloat("tdzzsValSell"));
    	grsdsValSell = String.valueOf(bundle.getFloat("grsdsValSell"));
    	totalValSell = String.valueOf(bundle.getFloat("totalValSell"));
    	
    	gffValBuy = String.valueOf(bundle.getFloat("gffValBuy"));
    	qsValBuy = String.valueOf(bundle.getFloat("qsValBuy"));
    	djfValBuy = String.valueOf(bundle.getFloat("djfValBuy"));
    	gbfValBuy = String.valueOf(bundle.getFloat("gbfValBuy"));
    	totalValBuy = String.valueOf(bundle.getFloat("totalValBuy"));
    	
    	// Unlike the values above, the labels are not passed through String.valueOf, so a missing
    	// key leaves the field null.
    	lab_s1 = bundle.getString("lab_s1");
    	lab_s2 = bundle.getString("lab_s2");
    	lab_s3 = bundle.getString("lab_s3");
    	lab_s4 = bundle.getString("lab_s4");
    	
    	lab_b1 = bundle.getString("lab_b1");
    	lab_b2 = bundle.getString("lab_b2");
    	lab_b3 = bundle.getString("lab_b3");
    	lab_b4 = bundle.getString("lab_b4");
    }
    
	/**
	 * 返回按钮监听器
	 */
	private View.OnClickListener back_btnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}

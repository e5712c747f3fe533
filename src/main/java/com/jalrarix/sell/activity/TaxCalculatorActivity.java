/*
 * Implements a property-sale fee calculator screen. It reads unit price, area and loan balance
 * from text fields and three coded choices from spinners, works out seller and buyer fees, and
 * sends them with their rate labels to TaxCalculatorResultActivity. The spinner and focus
 * listeners store integer codes and the isNormal flag in fields as the user edits. The estimate
 * button's listener re-reads the text fields, validates them, and calls calculatorPost, which
 * rebuilds the rates, labels and fees from that shared state. isNormal changes only when the area
 * field gains or loses focus, so it reflects the house type chosen at that moment.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TaxCalculatorActivity extends Activity{
	private String unitPrice;   //单价
	private String houseArea;   //面积
	private String strBanlance; //贷款余额
	/**
	 * Set through convertInt, so it is 0 when the text is empty or not a plain integer; "12000.5"
	 * becomes 0.
	 */
	private int intUnitPrice;   //取整单价
	private int intTotalPrice;  //总价
	private int intHousearea;   //取整面积
	private int intBanlance;    //取整贷款余额
	private int house_type_val;  //住宅类型的值
	private int firstbuy_val;    //购房类型默认值
	private int yearbuy_val;     //默认年限值
	private float qf_val;        //契税费率--传递界面值
	/**
	 * Recomputed on every click and true only after calculatorPost has run.
	 */
	private boolean isSkip=true;//跳转判断  
	/**
	 * Turned false only in the area focus listener, when house_type_val is 1 and the area is at
	 * least MAXAREA.
	 */
	private boolean isNormal=true;//普通住宅/非普通住宅判断	
	private String houseTypeStr;
	//声明取值变量
	private float gffValSell;//规划费--卖方
	private float yysValSell;//印花税--卖方
	private float tdzzsValSell;//土地增值税--卖方
	private float grsdsValSell;//个人所得税--卖方
	private float totalValSell;//合计--卖方
	private float gffValBuy;//规划费--买方
	private float qsValBuy;//契税--买方
	private float djfValBuy;//登记费--买方
	private float gbfValBuy;//工本费--买方
	private float totalValBuy;//合计--买方
	private String lab_s1;
	private String lab_s2;
	private String lab_s3;
	private String lab_s4;
	private String lab_b1;
	private String lab_b2;
	private String lab_b3;
	private String lab_b4;
	//声明默认费率	
	private final int MINAREA=90;    //默认契税普通住宅面积标准1
	private final int MAXAREA=144;   //默认契税普通住宅面积标准2	
	private final float YYRATE=0.056f;//默认印花税普通住宅印花税率
	/**
	 * Charged per square metre; calculatorPost resets it to 3 first because the house_type_val 2
	 * branch raises it to 5.
	 */
	private int  ghfee_rate=3;      //默认规划费
	private float qsfee_rate=0.03f;     //默认契税费率	
	private int  djfee_rate;     // 登记费
	private int  gbfee_rate;    //工本费	
	private float zzfee_rate=0f;     //土地增值税
	private float yyfee_rate;   //印花税费率	
	private float gsfee_rate=0.01f;  //个人所得税费率
	//声明界面
	private Button tax_start_calculate;//estimation
	private Button back_btn;
	private EditText unit_price1;
	private EditText house_area;
	private EditText banlance;
	private Spinner house_type;
	private Spinner yearbuy;
	private Spinner firstbuy;
	private RelativeLayout banlance_layout;//贷款专用布局
	private String[] array_housetype;
	private String[] array_yearbuy;
	private String[] array_firstbuy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tax_calculator);
		findView();
		setSpinnerVal();
	}
	//查找页面的view
	private void findView(){	
		unit_price1=(EditText) findViewById(R.id.unit_price1);
		house_area=(EditText) findViewById(R.id.area);
		banlance=(EditText) findViewById(R.id.banlance);
		tax_start_calculate=(Button) findViewById(R.id.tax_start_calculate);
		back_btn=(Button) findViewById(R.id.back);
		banlance_layout=(RelativeLayout) findViewById(R.id.banlance_layout);
		house_type=(Spinner) findViewById(R.id.spinner_housetype);
		yearbuy=(Spinner) findViewById(R.id.spinner_yearbuy);
		firstbuy=(Spinner) findViewById(R.id.spinner_firstbuy);			
		back_btn.setOnClickListener(back_btnListener);
		tax_start_calculate.setOnClickListener(startalculateListener);
		// With TYPE_NULL the soft keyboard stays closed until the first touch switches the field
		// to numeric input.
		unit_price1.setInputType(InputType.TYPE_NULL);
		unit_price1.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				unit_price1.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Returning false lets the EditText still handle the touch itself, taking focus
				// and placing the cursor.
				return false;
			}			
		});
		house_area.setOnFocusChangeListener(house_area_Listener);
	}
	//设置下拉列表默认值
	private void setSpinnerVal(){
		// Each spinner position indexes these value arrays, so every value array must match its
		// key array in length and order.
		array_housetype=getResources().getStringArray(R.array.housetype_value);
		array_yearbuy=getResources().getStringArray(R.array.yearbuy_value);
		array_firstbuy=getResources().getStringArray(R.array.firstbuy_value);				
		ArrayAdapter<CharSequence> adapter_house_type=ArrayAdapter.createFromResource(this, R.array.housetype_key,android.R.layout.simple_spinner_item);		
		adapter_house_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		house_type.setAdapter(adapter_house_type);
		adapter_house_type.notifyDataSetChanged();
		house_type.setOnItemSelectedListener(house_type_Listener);
		
		ArrayAdapter<CharSequence> adapter_yearbuy=ArrayAdapter.createFromResource(this, R.array.yearbuy_key,android.R.layout.simple_spinner_item);		
		adapter_yearbuy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		yearbuy.setAdapter(adapter_yearbuy);	
		adapter_yearbuy.notifyDataSetChanged();
		yearbuy.setOnItemSelectedListener(yearbuy_Listener);
		
		ArrayAdapter<CharSequence> adapter_firstbuy=ArrayAdapter.createFromResource(this, R.array.firstbuy_key,android.R.layout.simple_spinner_item);		
		adapter_firstbuy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		firstbuy.setAdapter(adapter_firstbuy);	
		adapter_firstbuy.notifyDataSetChanged();
		firstbuy.setOnItemSelectedListener(firstbuy_Listener);
	}
	//房屋类型触发事件
	private AdapterView.OnItemSelectedListener house_type_Listener =new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int positon, long id) {			
			// A non-numeric array entry becomes code 0, which none of the calculation branches
			// test for.
			house_type_val=convertInt(array_housetype[positon]);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {					
		}	    	
    };
  //购房类型触发事件
 	private AdapterView.OnItemSelectedListener firstbuy_Listener =new AdapterView.OnItemSelectedListener(){
 		@Override
 		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
 			firstbuy_val=convertInt(array_firstbuy[position]);
 		}
 		@Override
 		public void onNothingSelected(AdapterView<?> parent) {					
 		}	    	
    };
    //拥有年限Spinner触发事件    
 	private AdapterView.OnItemSelectedListener yearbuy_Listener =new AdapterView.OnItemSelectedListener(){
 		@Override
 		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
 			yearbuy_val=convertInt(array_yearbuy[position]);
 		  // The balance layout is made visible here and never hidden again, so it stays shown
 		  // after later selections change.
 		  if(house_type_val==1&&yearbuy_val==2){
 			  banlance_layout.setVisibility(View.VISIBLE);
 		  }     		
 		}
 		@Override
 		public void onNothingSelected(AdapterView<?> parent) {					
 		}	    	
    };
    //面积录入触发事件
  	private OnFocusChangeListener house_area_Listener=new OnFocusChangeListener(){
 		@Override
 		public void onFocusChange(View v, boolean hasFocus) {
 			// Runs on both gaining and losing focus, so the area is re-read each time focus moves.
 			houseArea=house_area.getText().toString();
 			intHousearea=convertInt(houseArea);
 			if(house_type_val==1&&intHousearea>=MAXAREA){
 				isNormal=false;
 			}
 			else{
 				isNormal=true;
 			}
 			if(house_type_val==1&&intHousearea>=MAXAREA&&yearbuy_val==2){ 			  
  				  banlance_layout.setVisibility(View.VISIBLE);  				  
  			  }   		
 		}    	
    };
  //估价按钮触发事件
    private View.OnClickListener startalculateListener=new View.OnClickListener(){	
		@Override
		public void onClick(View v) {
			// The fields are read again here because the area listener may not have fired for the
			// latest edit.
			getInputVal();
			Log.d("startalculateListener", unitPrice+"==="+houseArea);
			intUnitPrice=convertInt(unitPrice);
			intHousearea=convertInt(houseArea);
			intBanlance=convertInt(strBanlance);
			// Multiplication of the truncated unit price and area, e.g. 20000 * 100 = 2000000, in
			// long, so that a product past the int range still fails the 10000000 cap below.
			intTotalPrice=(int)Math.min((long)intUnitPrice*intHousearea,Integer.MAX_VALUE);
			// Checks run in order; the first failure shows a toast and sets isSkip false, which
			// blocks navigation.
			if("".equals(unitPrice)||unitPrice==null||"".equals(houseArea)||houseArea==null){
				Toast.makeText(TaxCalculatorActivity.this, R.string.noareainfo, Toast.LENGTH_SHORT).show();
				isSkip=false;
			}
			else if(intTotalPrice==0){
				Toast.makeText(TaxCalculatorActivity.this, R.string.nonumber, Toast.LENGTH_SHORT).show();
				isSkip=false;
			}
			else if(intTotalPrice>10000000){
				Toast.makeText(TaxCalculatorActivity.this, R.string.nobignumber, Toast.LENGTH_SHORT).show();
				isSkip=false;
			}
			else if(house_type_val!=2&&intHousearea>=MAXAREA&&yearbuy_val==2&&intBanlance==0){
				Toast.makeText(TaxCalculatorActivity.this, R.string.nodkbanlance, Toast.LENGTH_SHORT).show();
				banlance_layout.setVisibility(View.VISIBLE);
				isSkip=false;
			}
			else{
				calculatorPost();
				isSkip=true;
			}
			if(isSkip){					
				// Packs the total, the type label, the ten fee values and the eight rate labels
				// for the result screen.
				Intent intent=new Intent(TaxCalculatorActivity.this,TaxCalculatorResultActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("totalPrice", intTotalPrice);
				bundle.putString("houseType",houseTypeStr );
				bundle.putFloat("gffValSell", gffValSell);
				bundle.putFloat("yysValSell", yysValSell);
				bundle.putFloat("tdzzsValSell", tdzzsValSell);
				bundle.putFloat("grsdsValSell", grsdsValSell);
				bundle.putFloat("totalValSell", totalValSell);
				bundle.putFloat("gffValBuy", gffValBuy);
				bundle.putFloat("qsValBuy", qsValBuy);
				bundle.putFloat("djfValBuy", djfValBuy);
				bundle.putFloat("gbfValBuy", gbfValBuy);
				bundle.putFloat("totalValBuy", totalValBuy);
				
				bundle.putString("lab_s1", lab_s1);
				bundle.putString("lab_s2", lab_s2);
				bundle.putString("lab_s3", lab_s3);
				bundle.putString("lab_s4", lab_s4);
				bundle.putString("lab_b1", lab_b1);
				bundle.putString("lab_b2", lab_b2);
				bundle.putString("lab_b3", lab_b3);
				bundle.putString("lab_b4", lab_b4);				
				intent.putExtras(bundle);
				startActivity(intent);
			}		
		}    	
    };
    //返回按钮
    private View.OnClickListener back_btnListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();				
		}    	
    };
   
  
    //获取输入
    private void getInputVal(){
    	unitPrice=unit_price1.getText().toString();
    	houseArea=house_area.getText().toString();
    	strBanlance=banlance.getText().toString();
    }	
    //取值保留两位小数
    private float  converFloat(double d){
 		float f=0f;
 		DecimalFormat df=null;
 		try {
			 // The "#.00" pattern formats 0.5 as ".50", which parseFloat still reads as 0.5. The
			 // decimal point is always ".", whatever the device's locale, so that parseFloat reads it.
			 df=new DecimalFormat("#.00",new DecimalFormatSymbols(Locale.US));
			f=Float.parseFloat(df.format(d));
		} catch (NumberFormatException e) {		
		}
 		return f;
 	}
    //String类型转换成整型
    private  int convertInt(String v){
    	// Integer.valueOf throws NumberFormatException for null, empty or out-of-range text, so
    	// all of these give 0; "-5" parses to -5.
    	int a=0;
    	try {
			a=Integer.valueOf(v);
		} catch (NumberFormatException e) { 		
		}
    	return a;
    }
    //提交计算
    private void  calculatorPost(){ 
    	//恢复非住宅计算时改过的默认费率
    	ghfee_rate=3;
    	gsfee_rate=0.01f;
    	// Deed-tax rate in the normal case: area 80 with firstbuy_val 1 gives 0.01, and area 80
    	// with firstbuy_val 2 gives 0.03. Area 100 with firstbuy_val 1 first gets 0.015, then the
    	// MINAREA check at 300 sets 0.03. With area 80 and any other code, the value from the
    	// previous call is kept.
    	if(isNormal==false){
    		qsfee_rate=0.03f;
    	}
    	else{
    		if(firstbuy_val==1&&intHousearea<MINAREA){
        		qsfee_rate=0.01f;
        	}
        	if(firstbuy_val==1&&intHousearea>=MINAREA&&intHousearea<MAXAREA){
        		qsfee_rate=0.015f;
        	}
        	if(intHousearea>=MINAREA){
        		qsfee_rate=0.03f;
        	}
        	if(firstbuy_val==2){
        		qsfee_rate=0.03f;
        	}
    	}
    	// For types 1 and 3 the first-buyer rates are applied again whatever isNormal says, so
    	// type 1, area 100, firstbuy_val 1 ends at 0.015.
    	if(house_type_val==1||house_type_val==3){
    		if(firstbuy_val==1&&intHousearea<MINAREA){
        		qsfee_rate=0.01f;
        	}
        	if(firstbuy_val==1&&intHousearea>=MINAREA&&intHousearea<MAXAREA){
        		qsfee_rate=0.015f;
        	}
    	}
    	
    	// Percent form used in lab_b2, so 0.03f shows as roughly 3.0.
    	qf_val=qsfee_rate*100;    	
    	
    	djfee_rate=80;
    	gbfee_rate=house_type_val==3?18:20; //工本费
    	
    	lab_s1=house_type_val==3?"(100元/套)":"(3元/平方米)";
		lab_s4="(全额1%)";		
    	lab_b1=house_type_val==3?"(100元/套)":"(3元/平方米)";
    	lab_b2="(全额"+qf_val+"%)";
    	lab_b3="("+djfee_rate+"元/套)";
    	lab_b4="("+gbfee_rate+"元)";
    	//拥有年限
    	if(yearbuy_val==1){
    		yyfee_rate=YYRATE;   //印花税费率
			zzfee_rate=0f;  //土地增值税费率
			lab_s2="(全额5.6%)";
			lab_s3="(暂不征收)";
			lab_s4="(全额1%)";
		}
		else {
			zzfee_rate=0f;  //土地增值税费率
			// At 144 square metres and up, the label becomes the balance-based one, which makes
			// the fee at 397 use intBanlance instead of intTotalPrice.
			if(intHousearea>=MAXAREA){
				yyfee_rate=YYRATE;   //印花税费率
				lab_s2="(差额5.6%)";
			}
			else{
				yyfee_rate=0f;   //印花税费率
				lab_s2="(暂不征收)";//印花税
			}			
			lab_s3="(暂不征收)";
			lab_s4="(全额1%)"; 
		}
		//住宅类型
		if(house_type_val==2){
			ghfee_rate=5;//规划费
			zzfee_rate=0.03f;
			qsfee_rate=0.03f;  //契税费率
			djfee_rate=550;     // 登记费
			gbfee_rate=90;    //工本费
			gsfee_rate=0.2f;	  //个人所得税费率
			
			lab_s1="(5元/平方米)";
			lab_s3="(全额3%)";
			lab_s4="(全额20%)";
			lab_b1="(5元/平方米)";
			lab_b2="(全额3%)";
	    	lab_b3="(550元/套)";
	    	lab_b4="("+gbfee_rate+"元)";
			//拥有年限
	    	if(yearbuy_val==1){
	    		yyfee_rate=YYRATE;   //印花税费率
				zzfee_rate=0.03f;  //土地增值税费率
				lab_s2="(全额5.6%)";
			}
			else {
				yyfee_rate=YYRATE;//印花税
				zzfee_rate=0.03f;
				lab_s2="(全额5.6%)";	
			}
		}
		
		if(house_type_val==3){
			houseTypeStr="房改房";
		}
		else if(house_type_val==2){
			houseTypeStr="非住宅";			
		}
		else if(house_type_val==1&&intHousearea>=MAXAREA){
			houseTypeStr="非普通住宅";
		}
		else{
			houseTypeStr="普通住宅";
		}
		// Type 3 pays a flat 100 per side; otherwise rate times area, so 3 times 100 square metres
		// gives 300.00.
		if(house_type_val==3){
			gffValSell=100f;
			gffValBuy=gffValSell;
		}
		else{
			gffValSell=converFloat(ghfee_rate*intHousearea);
			gffValBuy=gffValSell;
		}		
		// The choice of base depends on the exact label text, so editing that label string changes
		// the calculation.
		if(lab_s2.equals("(差额5.6%)")){
			yysValSell=converFloat(intBanlance*yyfee_rate);
		}
		else{
			yysValSell=converFloat(intTotalPrice*yyfee_rate);
		}
		// The land rate is 0 except for type 2, so this is 0 for other types; at 0.03 a total of
		// 2000000 gives 60000.00.
		tdzzsValSell=converFloat(intTotalPrice*zzfee_rate);
		if(lab_s4.equals("(全额20%)")){
			grsdsValSell=converFloat(intTotalPrice*gsfee_rate);
		}
		else{
			grsdsValSell=converFloat(intTotalPrice*gsfee_rate);
		}
		// Totals add the already rounded parts and are not rounded again.
		totalValSell=gffValSell+yysValSell+tdzzsValSell+grsdsValSell;
		
		// For example, 2000000 at 0.015 gives 30000.00.
		qsValBuy=converFloat(intTotalPrice*qsfee_rate);
		// Registration and certificate fees are fixed amounts per sale, not rates.
		djfValBuy=converFloat(djfee_rate);
		gbfValBuy=converFloat(gbfee_rate);
		totalValBuy=gffValBuy+qsValBuy+djfValBuy+gbfValBuy;
    }
}

/*
 * Reads one block record from a JSON object into string and double fields, and keeps the raw JSON
 * text for getJson. The constructor reads the keys in order. The first missing or mistyped key
 * prints its trace and leaves that field, every later one and the saved JSON unset. The averprice
 * value is kept in three forms: its whole part, that whole part with 元/平米, and a 万 figure with one
 * decimal made by getPriceText.
 */
package com.jalrarix.sell.bean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Block implements Serializable {
	private static final long serialVersionUID = -656003582581465453L;
	private String blockid;
	private String blockname;
	private String streetid;
	private String district;//区域
	private String intro;
	private String address;
	private String bus;
	private String img;
	private String sell_num;
	private String newhouseid;
	private String averprice;   //周边楼盘价格 - 元/平米
	private String averprice_w;   //周边楼盘价格 - 万
	private String aver_price;   //周边楼盘价格 - 整数部分
	private double ratio;
	private double map_x;
	private double map_y;
	

	public Block(JSONObject json) {
		try {
			blockid   = json.getString("blockid");
			blockname = json.getString("blockname");
			streetid  = json.getString("streetid");
			district  = json.getString("district");
			intro     = json.getString("intro");
			address   = json.getString("address");
			bus       = json.getString("bus");
			img       = json.getString("img");
			sell_num  = json.getString("sell_num");
			newhouseid= json.getString("newhouseid");
			// aver_price first holds the raw price for getPriceText and is cut to its whole part
			// only afterwards, so the 万 figure keeps the decimals; e.g. "15000.50" gives
			// averprice_w "1.5", aver_price "15000" and averprice "15000元/平米".
			aver_price= json.getString("averprice");
			averprice = json.getString("averprice");
			averprice_w = getPriceText(aver_price); //1.5万
			// The whole part of the price; a price without a decimal point is whole already.
			aver_price = averprice.indexOf(".") < 0 ? averprice : averprice.substring(0, averprice.indexOf("."));
			averprice = aver_price + "元/平米";
			ratio     = json.getDouble("ratio");
			map_x     = json.getDouble("map_x");
			map_y     = json.getDouble("map_y");
			
			// Set last, so it stays null whenever any key above fails to parse.
			this.json = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getBlockid() {
		return blockid;
	}

	public String getBlockname() {
		return blockname;
	}

	public String getStreetid() {
		return streetid;
	}

	public String getDistrict() {
		return district;
	}

	public String getIntro() {
		return intro;
	}

	public String getAddress() {
		return address;
	}

	public String getBus() {
		return bus;
	}

	public String getImg() {
		return img;
	}

	public String getSell_num() {
		return sell_num;
	}

	public String getNewhouseid() {
		return newhouseid;
	}

	public String getAverprice() {
		return averprice;
	}

	public double getRatio() {
		return ratio;
	}

	public double getMap_x() {
		return map_x;
	}

	public double getMap_y() {
		return map_y;
	}

	public String getAver_price() {
		return aver_price;
	}

	public void setAver_price(String averPrice) {
		aver_price = averPrice;
	}

	public String getAverprice_w() {
		return averprice_w;
	}

	public void setAverprice_w(String averpriceW) {
		averprice_w = averpriceW;
	}
	/**
	 * 周边楼盘地图模式 - 价格格式转换：万元 - 1.5万
	 * @param price
	 * @return
	 */
	public String getPriceText(String price) {
		// An empty or non-numeric price has no text in 万.
		float avePriceF;
		try {
			avePriceF = Float.parseFloat(price) / 10000;
		} catch (NumberFormatException e) {
			return "";
		}
		// The decimal point is always ".", whatever the device's locale, so that it parses back.
		DecimalFormat dp = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		// Formatting with one decimal and then parsing back adds the leading zero the pattern
		// drops: 8000 gives 0.8, is formatted as ".8" and is returned as "0.8".
		String priceText = String.valueOf(Float.parseFloat(dp.format(avePriceF)));
		
		return priceText;
	}

	
	/**
	 * Raw JSON text of the record, assigned at the end of the constructor.
	 */
	private String json;

	public String getJson() {
		return json;
	}
	
}

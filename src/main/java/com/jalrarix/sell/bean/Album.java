/*
 * Holds the "small" and "big" strings read from a JSON object; a missing key prints its trace and
 * leaves that field, and any after it, null.
 */
package com.jalrarix.sell.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边楼盘专辑类
 * 
 */
public class Album {
	private String small;
	private String big;
	
	public Album(JSONObject json){
		try {
			small   = json.getString("small");
			big =json.getString("big");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSmall() {
		return small;
	}

	public String getBig() {
		return big;
	}
	
}

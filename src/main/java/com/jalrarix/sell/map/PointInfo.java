/*
 * Holds one block's marker data: its map point, icon, id, name, price text and sale count, all set
 * in the constructor. MarkerItemOverlay keeps these parallel to its items and reads the price text
 * when drawing labels. markIcon is public and can be reassigned.
 */
package com.jalrarix.sell.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

public class PointInfo {

	public Drawable markIcon;
	private String bId;
	private String bName;
	private String bPrice;
	private String bSellNum;
	private GeoPoint bPoint;

	public PointInfo(GeoPoint point, Drawable icon, String bid, String bname, String bprice, String sellnum) {
		this.bPoint = point;
		this.markIcon = icon;
		this.bId = bid;
		this.bName = bname;
		this.bPrice = bprice;
		this.bSellNum = sellnum;
	}

	public Drawable getMarkIcon() {
		return markIcon;
	}

	public String getbId() {
		return bId;
	}

	public String getbName() {
		return bName;
	}

	public String getbPrice() {
		return bPrice;
	}

	public String getbSellNum() {
		return bSellNum;
	}

	public GeoPoint getbPoint() {
		return bPoint;
	}

}

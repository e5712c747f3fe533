package com.jalrarix.sell;

import android.location.Location;

import com.jalrarix.sell.bean.House;

import java.util.ArrayList;

/**
 * Values shared by the whole app: the favourites, the page size, the screen density, the last
 * location fix and the server's address.
 */
public class Global {
	// 收藏的房源
	public static ArrayList<House> favlist = new ArrayList<House>();
	// 每页条数
	public static int avgpage = 10;
	// 屏幕密度，启动时从DisplayMetrics取得
	public static float density = 1.0f;
	// 定位得到的位置
	public static Location location;
	// 服务器地址，默认指向本机
	public static String server = "http://127.0.0.1:8080/";
}

/*
 * Inflates the list header row that the list screens use to reload the first page.
 */
package com.jalrarix.sell.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalrarix.sell.activity.R;

/**
 * 列表头：点击重新载入第一页
 */
public class ListHeaderView extends LinearLayout {
	/**
	 * The layout is inflated straight into this LinearLayout, which is its parent.
	 */
	public ListHeaderView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_header, this);
	}
}

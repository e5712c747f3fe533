/*
 * Inflates the list footer row that the list screens use to load the next page.
 */
package com.jalrarix.sell.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalrarix.sell.activity.R;

/**
 * 列表尾：点击载入下一页
 */
public class ListFooterView extends LinearLayout {
	/**
	 * The layout is inflated straight into this LinearLayout, which is its parent.
	 */
	public ListFooterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_footer, this);
	}
}

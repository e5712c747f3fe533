/*
 * Displays the static nomap layout and holds no state or listeners.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.os.Bundle;


public class NoMapActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nomap);
	}
}

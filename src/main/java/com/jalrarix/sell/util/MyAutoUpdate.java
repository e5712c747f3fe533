/*
 * Checks in the background whether the server offers a newer build than the installed one. check
 * fetches the version JSON on a new thread and passes the result to show on the main looper. show
 * reports a network error or that the app is current, or else offers to open the download url.
 */
package com.jalrarix.sell.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalrarix.sell.Client;

import org.json.JSONObject;

/**
 * 检查更新：asks the server for the newest version and compares it with this app's versionCode.
 */
public class MyAutoUpdate {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MyAutoUpdate(Context context) {
		this.context = context;
	}

	public void check() {
		// The request runs off the main thread, since Android does not allow network calls there.
		new Thread() {
			public void run() {
				JSONObject version = null;
				try {
					version = Client.getInstance(context).getVersion();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = version;
				// The Toast and dialog must be created on the main thread; a null result signals
				// that the request failed.
				handler.post(new Runnable() {
					public void run() {
						show(result);
					}
				});
			}
		}.start();
	}

	private void show(JSONObject version) {
		if (version == null) {
			Toast.makeText(context, "网络错误，检查更新失败", Toast.LENGTH_SHORT).show();
			return;
		}
		int current;
		try {
			// If the package lookup fails, the current version is 0, so any positive server
			// versionCode counts as newer.
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			current = 0;
		}
		// A missing versionCode reads as 0 and is reported as up to date.
		if (version.optInt("versionCode") <= current) {
			Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			return;
		}
		final String url = version.optString("url");
		new AlertDialog.Builder(context).setTitle("软件更新")
				.setMessage("发现新版本" + version.optString("versionName") + "，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Hands the url to whichever app handles ACTION_VIEW; a missing "url"
						// gives an empty string.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}

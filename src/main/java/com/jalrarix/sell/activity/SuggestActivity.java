/*
 * Runs a feedback screen where the user toggles four suggestion buttons, each acting as a
 * checkbox, and may type a remark. Submitting sends both to Client.feedback on a worker thread and
 * shows a progress dialog meanwhile. The worker posts COMMIT_OK or COMMIT_ERROR to the handler,
 * which runs on the main thread, closes the dialog and either finishes the screen or reports the
 * error. The four flags are written by the click listeners and read by the worker thread.
 */
package com.jalrarix.sell.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrarix.sell.Client;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 
 * @描述: 反馈建议
 */
public class SuggestActivity extends Activity {
	private Button suggestitem1;
	private Button suggestitem2;
	private Button suggestitem3;
	private Button suggestitem4;
	private EditText remark;
	private Button commit;
	/**
	 * Each flag starts false and records whether its matching button is checked; its background
	 * image always mirrors it.
	 */
	private boolean suggestflag1;
	private boolean suggestflag2;
	private boolean suggestflag3;
	private boolean suggestflag4;
	private final static int COMMIT_OK = 1;
	private final static int COMMIT_ERROR = 2;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SuggestActivity.this.finish();
			}
			
		});
		suggestitem1 = (Button) findViewById(R.id.suggest_item1);
		suggestitem2 = (Button) findViewById(R.id.suggest_item2);
		suggestitem3 = (Button) findViewById(R.id.suggest_item3);
		suggestitem4 = (Button) findViewById(R.id.suggest_item4);
		suggestitem1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The old value decides the image before the flip, so a checked button goes back
				// to the plain image and the other way round.
				if (suggestflag1) {
					suggestitem1.setBackgroundResource(R.drawable.checkbox);
				} else {
					suggestitem1
							.setBackgroundResource(R.drawable.checkbox_checked);
				}
				suggestflag1 = !suggestflag1;
			}
		});
		suggestitem2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (suggestflag2) {
					suggestitem2.setBackgroundResource(R.drawable.checkbox);
				} else {
					suggestitem2
							.setBackgroundResource(R.drawable.checkbox_checked);
				}
				suggestflag2 = !suggestflag2;
			}
		});
		suggestitem3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (suggestflag3) {
					suggestitem3.setBackgroundResource(R.drawable.checkbox);
				} else {
					suggestitem3
							.setBackgroundResource(R.drawable.checkbox_checked);
				}
				suggestflag3 = !suggestflag3;
			}
		});
		suggestitem4.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (suggestflag4) {
					suggestitem4.setBackgroundResource(R.drawable.checkbox);
				} else {
					suggestitem4
							.setBackgroundResource(R.drawable.checkbox_checked);
				}
				suggestflag4 = !suggestflag4;
			}
		});
		remark = (EditText) findViewById(R.id.remark);
		commit = (Button) findViewById(R.id.commit_btn);
		commit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Submission is refused only when no box is checked and the trimmed remark is
				// empty. For example, one checked box with a blank remark passes, and a remark of
				// only spaces with no box checked is refused.
				if (!(suggestflag1 || suggestflag2 || suggestflag3 || suggestflag4)
						&& "".equals(remark.getText().toString().trim())) {
					Toast.makeText(SuggestActivity.this, "请勾选或者输入您想建议的内容",
							Toast.LENGTH_SHORT).show();
					return;
				}
				commit();
			}
		});
	}
	public void commit() {
		// The dialog has no cancel path here; only the handler dismisses it.
		pd = ProgressDialog.show(this, null, "正在提交...", true);
		new Thread() {
			public void run() {
				try {
					// The remark is sent untrimmed, and each flag is sent as "1" or "0" in button
					// order.
					Client.getInstance(SuggestActivity.this).feedback(
							remark.getText().toString(), bti(suggestflag1),
							bti(suggestflag2), bti(suggestflag3),
							bti(suggestflag4));
					SuggestActivity.this.handler.sendEmptyMessage(COMMIT_OK);
				} catch (ClientProtocolException e) {
					// Protocol and I/O failures both end in the same error message, so the dialog
					// is still closed.
					SuggestActivity.this.handler.sendEmptyMessage(COMMIT_ERROR);
					e.printStackTrace();
				} catch (IOException e) {
					SuggestActivity.this.handler.sendEmptyMessage(COMMIT_ERROR);
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * Turns a flag into the text form the feedback call takes: true gives "1", false gives "0".
	 */
	public String bti(boolean b) {
		return b ? "1" : "0";
	}

	/**
	 * Created while the activity is built on the main thread, so its messages run there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that arrives after the activity is destroyed is dropped without touching the
			// dialog or showing a toast.
			if (isDestroyed()) {
				return;
			}
			pd.dismiss();
			switch (msg.what) {
			case COMMIT_OK:
				Toast.makeText(SuggestActivity.this, "反馈成功，感谢您的宝贵意见",
						Toast.LENGTH_SHORT).show();
				SuggestActivity.this.finish();
				break;
			case COMMIT_ERROR:
				Toast.makeText(SuggestActivity.this, "网络错误，反馈失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};
	};
}

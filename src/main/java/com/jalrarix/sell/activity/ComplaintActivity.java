/*
 * Lets a user file a complaint about a house passed in as the "house" intent extra. Six toggle
 * buttons each flip a boolean flag and swap their checkbox drawable. The commit button needs at
 * least one flag set or a non-blank remark before it reveals the phone panel. Confirming that
 * panel with a number of at least 11 characters calls commit, which shows a progress dialog and
 * runs the Client calls on a background thread. That thread reports back through the handler,
 * which runs on the main thread, dismisses the dialog and either closes the screen or shows an
 * error toast.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalrarix.sell.Client;
import com.jalrarix.sell.bean.House;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class ComplaintActivity extends Activity {

	private Button complaintitem1, complaintitem2, complaintitem3, complaintitem4, complaintitem5, complaintitem6, commit, back, positive, negative;
	/**
	 * Each flag tracks whether its matching item button currently shows the checked drawable; all
	 * start false, so every item begins unchecked.
	 */
	private boolean complaintflag1, complaintflag2, complaintflag3, complaintflag4, complaintflag5, complaintflag6;
	private RelativeLayout phone;
	private EditText phonenum;
	private EditText remark;
	private House house;
	private final static int COMMIT_OK = 1;
	private final static int COMMIT_ERROR = 2;
	private ProgressDialog pd;
	/**
	 * Created on the main thread, so its messages are handled there and it may touch views even
	 * though commit posts to it from a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The worker thread can finish after the user has left; returning here keeps the
			// dialog and toasts away from a destroyed activity.
			if (isDestroyed()) {
				return;
			}
			// pd is assigned in commit before the thread that posts these messages is started.
			pd.dismiss();
			switch (msg.what) {
			case COMMIT_OK:
				Toast.makeText(ComplaintActivity.this, "投诉已受理", Toast.LENGTH_SHORT).show();
				ComplaintActivity.this.finish();
				break;
			// On failure the screen stays open with the inputs intact, so the user can confirm the
			// phone panel again.
			case COMMIT_ERROR:
				Toast.makeText(ComplaintActivity.this, "网络错误，提交失败", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.complaint);
		back = (Button)this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) {
            	ComplaintActivity.this.finish();
            }
        });
		house = (House) getIntent().getSerializableExtra("house");
		complaintitem1 = (Button) findViewById(R.id.complaint_item1);
		complaintitem2 = (Button) findViewById(R.id.complaint_item2);
		complaintitem3 = (Button) findViewById(R.id.complaint_item3);
		complaintitem4 = (Button) findViewById(R.id.complaint_item4);
		complaintitem5 = (Button) findViewById(R.id.complaint_item5);
		complaintitem6 = (Button) findViewById(R.id.complaint_item6);
		// Each click chooses the drawable from the old flag value and then flips it: false shows
		// checkbox_checked and becomes true, and the next click reverses both.
		complaintitem1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (complaintflag1)
					complaintitem1.setBackgroundResource(R.drawable.checkbox);
				else
					complaintitem1.setBackgroundResource(R.drawable.checkbox_checked);
				complaintflag1 = !complaintflag1;
			}
		});
		complaintitem2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (complaintflag2)
					complaintitem2.setBackgroundResource(R.drawable.checkbox);
				else
					complaintitem2.setBackgroundResource(R.drawable.checkbox_checked);
				complaintflag2 = !complaintflag2;
			}
		});
		complaintitem3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (complaintflag3)
					complaintitem3.setBackgroundResource(R.drawable.checkbox);
				else
					complaintitem3.setBackgroundResource(R.drawable.checkbox_checked);
				complaintflag3 = !complaintflag3;
			}
		});
		complaintitem4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (complaintflag4)
					complaintitem4.setBackgroundResource(R.drawable.checkbox);
				else
					complaintitem4.setBackgroundResource(R.drawable.checkbox_checked);
				complaintflag4 = !complaintflag4;
			}
		});
		complaintitem5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (complaintflag5)
					complaintitem5.setBackgroundResource(R.drawable.checkbox);
				else
					complaintitem5.setBackgroundResource(R.drawable.checkbox_checked);
				complaintflag5 = !complaintflag5;
			}
		});
		complaintitem6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (complaintflag6)
					complaintitem6.setBackgroundResource(R.drawable.checkbox);
				else
					complaintitem6.setBackgroundResource(R.drawable.checkbox_checked);
				complaintflag6 = !complaintflag6;
			}
		});
		remark = (EditText) findViewById(R.id.remark);
		phone = (RelativeLayout) findViewById(R.id.phone);
		phonenum = (EditText) findViewById(R.id.phonenum);
		// Prefills the number from Client, so a returning user can confirm without retyping.
		phonenum.setText(Client.getInstance(this).getphone());
		positive = (Button) findViewById(R.id.positive);
		positive.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the length is tested: "1380000000" (10 characters) is rejected, while any
				// text of 11 or more characters goes on to commit.
				if(phonenum.getText().length()<11)
				{
					Toast.makeText(ComplaintActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}else
				{
					ComplaintActivity.this.commit();
				}
			}
		});
		negative = (Button) findViewById(R.id.negative);
		negative.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancelling only hides the panel; flags and remark keep their values.
				phone.setVisibility(View.GONE);
			}
		});
		commit = (Button) findViewById(R.id.commit_btn);
		commit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Blocked only when all six flags are false and the remark is empty after
				// trimming; one checked item or any remark text is enough to show the phone panel.
				if (!complaintflag1 && !complaintflag2 && !complaintflag3 && !complaintflag4 && !complaintflag5 && !complaintflag6 && "".equals(remark.getText().toString().trim()))
					Toast.makeText(ComplaintActivity.this, "请勾选或者输入您想投诉的内容", Toast.LENGTH_SHORT).show();
				else
					phone.setVisibility(View.VISIBLE);
			}
		});
	}

	public void commit() {
		// The indeterminate dialog is kept in pd so the handler can dismiss it when the worker
		// thread reports.
		pd = ProgressDialog.show(ComplaintActivity.this, null, "正在提交...", true);
		new Thread() {
			public void run() {
				try {
					// Runs before the complaint call; if it throws, the complaint is not sent and
					// COMMIT_ERROR is posted instead.
					Client.getInstance(ComplaintActivity.this).updatephone(phonenum.getText().toString());
					// Each flag goes through bti, so items 1 to 6 are passed in order as "1" or
					// "0"; the remark is trimmed but the phone number is passed as typed.
					Client.getInstance(ComplaintActivity.this).complaint(house.getId(), phonenum.getText().toString(), remark.getText().toString().trim(), bti(complaintflag1), bti(complaintflag2), bti(complaintflag3), bti(complaintflag4), bti(complaintflag5), bti(complaintflag6));
					handler.sendEmptyMessage(COMMIT_OK);
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(COMMIT_ERROR);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(COMMIT_ERROR);
					e.printStackTrace();
				}
			};
		}.start();
	}

	// Converts a checkbox flag into the "1"/"0" form sent with the complaint
	public String bti(boolean b) {
		return b ? "1" : "0";
	};
}

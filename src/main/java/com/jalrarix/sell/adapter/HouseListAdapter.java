/*
 * Binds each House to a houselistitem row with image, name, price, layout and area, plus a call
 * button that asks for confirmation before dialling. Houses flagged "2" or "4" get a different
 * price background, a hidden call button and an invalid mark. In FavListActivity, rows also get a
 * delete button. There, a call first runs InvalidTask, which rechecks the house through Client,
 * saves the updated flag and reloads the list before offering the call. The clicked house is kept
 * in curhouse, which showCall and InvalidTask both read.
 */
package com.jalrarix.sell.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.sell.Client;
import com.jalrarix.sell.activity.FavListActivity;
import com.jalrarix.sell.activity.R;
import com.jalrarix.sell.bean.House;
import com.jalrarix.sell.util.ImageBuilder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 房源列表 adapter
 */
public class HouseListAdapter extends ArrayAdapter<House> {
	private Activity activity;
	private ProgressDialog pd;
	public HouseListAdapter(Activity activity, List<House> houses,ListView listView){
		super(activity, 0, houses);
		this.activity = activity;
	}

	/**
	 * The house whose call button was pressed last. The click handler sets it before showCall or
	 * InvalidTask runs, since neither takes the house as an argument.
	 */
	private House curhouse;
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.houselistitem, null);
		}
		 House house = getItem(position);
		 // The delete button is made visible only on the favourites screen, and it forwards the
		 // row position to FavListActivity.del.
		 if(activity instanceof FavListActivity){
			 final FavListActivity favactivity = (FavListActivity) activity;
				Button del = (Button) rowView.findViewById(R.id.del);
				del.setVisibility(View.VISIBLE);
				del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						favactivity.del(position);				
					}
				});
		 }
		
		//图片
		ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
		ImageBuilder.asyncImg(house.getPic(), imageView);
		
		//楼盘名称
		TextView village = (TextView) rowView.findViewById(R.id.village1);
		village.setText(Html.fromHtml(house.getVillage()));
		
		//总价格
		TextView price = (TextView) rowView.findViewById(R.id.price);
		price.setText("总价："+house.getPrice());
		
		//放入房屋相关内容
		TextView roomtype = (TextView) rowView.findViewById(R.id.roomtype);
		roomtype.setText("户型：" + house.getRoomtype());
		
		TextView buildarea = (TextView) rowView.findViewById(R.id.buildarea);
		buildarea.setText("面积：" + house.getBuildarea());
		
		//拨打电话
		final Button call = (Button) rowView.findViewById(R.id.call);
		call.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				curhouse = getItem(position);
				if(activity instanceof FavListActivity){
					new InvalidTask().execute();
				}else{
					showCall();
				}
			}
		});
		
		//房源是否失效，2或4表示失效
		ImageView invalid = (ImageView)rowView.findViewById(R.id.invalid);
		// getIsinvalid() must be non-null here. Any other value restores the normal background,
		// shows the call button and hides the mark on reused rows.
		if(house.getIsinvalid().equals("4") || house.getIsinvalid().equals("2") ){
			price.setBackgroundResource(R.drawable.fav_price_bg_invalid);
			call.setVisibility(View.GONE);
			invalid.setVisibility(View.VISIBLE);
		}else{
			price.setBackgroundResource(R.drawable.houselist_price_bg);
			call.setVisibility(View.VISIBLE);
			invalid.setVisibility(View.GONE);
		}
		
		return rowView;
	}
	
	public void showCall(){
		
		new AlertDialog.Builder(activity).setMessage(
				"确定拨打" + curhouse.getTelno() + "?").setTitle("Calling")
				.setIcon(android.R.drawable.ic_menu_help).setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// 启动拨打电话
								String num = curhouse.getTelno();
								// matches() requires the whole number to be digits. So "12345"
								// dials, while "010-1234", text with spaces or an empty string
								// shows the wrong-number toast.
								Pattern p = Pattern.compile("\\d+?");
								Matcher match = p.matcher(num);
								if (match.matches()) {
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri.parse("tel:"
													+ num));
									activity.startActivity(intent);
								} else {
									Toast.makeText(activity, "号码不对", Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton("否",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
									// 点击"否"按钮,什么也不做
							}
						}).show();
	}
	
	private class InvalidTask extends AsyncTask<Void ,Void, String>{
		protected void onPreExecute() {
			pd = ProgressDialog.show(activity, null, "正在验证房源是否失效...",true);
		}

		@Override
		protected String doInBackground(Void... params) {			
			// Runs off the UI thread; onPostExecute interprets the returned status string.
			return Client.getInstance(activity).isinvalid(curhouse.getId());
		}
		protected void onPostExecute(String result) {
			// Skips all UI work if the favourites screen was destroyed while the check ran.
			if (activity.isDestroyed()) {
				return;
			}
			pd.dismiss();
			
			// This cast holds because the task is started only from the call handler, and only
			// when the activity is a FavListActivity.
			FavListActivity favactivity = (FavListActivity) activity;
			// Both invalid codes are stored as "4" and any other result as "1". The favourites are
			// saved and the list reloaded either way, and only a valid house goes on to the call
			// dialog.
			if("4".equals(result) || "2".equals(result)){
				curhouse.setIsinvalid("4");
				Client.getInstance(activity).saveFav();
				favactivity.load();
			}else{
				curhouse.setIsinvalid("1");
				Client.getInstance(activity).saveFav();
				favactivity.load();
				showCall();
			}
			super.onPostExecute(result);
		}	
	}

}

/*
 * Binds each Block to a recycled blocklistitem row. The row shows average price, a change ratio
 * with an up or down arrow, an image loaded by ImageBuilder, name and address. An on-sale count
 * button opens HouseListActivity for that block, and an optional distance from Global.location is
 * shown. The adapter must be created by a BlockListActivity, because getView casts the stored
 * context to it to ask whether location is on.
 */
package com.jalrarix.sell.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.sell.Global;
import com.jalrarix.sell.activity.BlockListActivity;
import com.jalrarix.sell.activity.HouseListActivity;
import com.jalrarix.sell.activity.R;
import com.jalrarix.sell.bean.Block;
import com.jalrarix.sell.util.GeoUtils;
import com.jalrarix.sell.util.ImageBuilder;

import java.util.List;

/*
 * 楼盘列表 adapter
 */
public class BlockListAdapter extends ArrayAdapter<Block> {
    private   Context context;
    public BlockListAdapter(Activity activity, List<Block> blocks, ListView listView){    	
        // Resource id 0 is passed because getView inflates the row layout itself rather than
        // relying on ArrayAdapter's default view.
        super(activity, 0, blocks);
        this.context = activity;
    }
        
    public View getView(int position, View convertView, ViewGroup parent){
        Activity activity = (Activity)getContext();
        // A non-null convertView is a reused row, so the arrow, colour, button listener and
        // distance visibility are all set again below on every bind.
        View rowView = convertView;         
        if(rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.blocklistitem, null);
        }
        final Block block = getItem(position);
        //均价
        TextView averprice = (TextView)rowView.findViewById(R.id.averprice);
        averprice.setText(block.getAverprice());
        //环比
        ImageView arrow = (ImageView)rowView.findViewById(R.id.arrow);
        final TextView ratio = (TextView)rowView.findViewById(R.id.ratio);
        // Only a strictly positive ratio counts as rising. Zero or a negative value shows the down
        // arrow with the absolute value, so -3.5 is displayed as "3.5%" in the down colour.
        if(block.getRatio()>0){
            arrow.setImageResource(R.drawable.blocklist_up);
            ratio.setText(block.getRatio()+"%");
            ratio.setTextColor(activity.getResources().getColor(R.color.blocklist_up));
        }else{
            arrow.setImageResource(R.drawable.blocklist_down);  
            ratio.setText(Math.abs(block.getRatio())+"%");
            ratio.setTextColor(activity.getResources().getColor(R.color.blocklist_down));
        }
        //小图片
        ImageView img = (ImageView)rowView.findViewById(R.id.img);
        ImageBuilder.asyncImg(block.getImg(), img);   
        //楼盘名称
        TextView blockname = (TextView)rowView.findViewById(R.id.blockname);
        blockname.setText(block.getBlockname());        
        //楼盘地址
        TextView address = (TextView)rowView.findViewById(R.id.address);
        address.setText(block.getAddress());        
        //在售
        Button insale = (Button)rowView.findViewById(R.id.insale_btn);
        insale.setText(block.getSell_num()+"套");
        insale.setOnClickListener(new View.OnClickListener() {    			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HouseListActivity.class);
				intent.putExtra("block", block);
				context.startActivity(intent);
			}
		});
        TextView distance = (TextView)rowView.findViewById(R.id.distance);
		// The distance, in metres, appears only when the activity reports location enabled and a
		// location is known. The else branch hides it again on rows reused from an earlier bind.
		if(((BlockListActivity)context).isLocation() && Global.location!=null){					
			distance.setVisibility(View.VISIBLE);
			distance.setText(GeoUtils.distanceOfTwoPoints(Global.location.getLatitude(), Global.location.getLongitude(), block.getMap_x(), block.getMap_y())+"米");
		}else{
			distance.setVisibility(View.GONE);
		}        
        return rowView;
    }
}

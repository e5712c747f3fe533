/*
 * Inflates one album thumbnail and loads its picture in the background.
 */
package com.jalrarix.sell.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrarix.sell.activity.R;
import com.jalrarix.sell.bean.Album;
import com.jalrarix.sell.util.ImageBuilder;

/**
 * 房源相册中的一张图片
 */
public class HouseAlbumItemView extends LinearLayout {
	private final ImageView img;

	public HouseAlbumItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.housealbumitem, this);
		img = (ImageView) findViewById(R.id.img);
	}

	public void setImageView(Album album) {
		// Uses the album's small picture; ImageBuilder tags the view with this url, so a late load
		// for an older url does not replace it.
		ImageBuilder.asyncImg(album.getSmall(), img);
	}
}

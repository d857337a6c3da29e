/*
 * Header bar laid out as one vertically centred row: the back image is child 0 and the title is
 * child 1, an order the tests rely on when they look the two up by index.
 */
package com.elvario.charge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Screen header: a back image and a title.
 */
public class HeadCustomeView extends LinearLayout {

	private final ImageView img_left;
	private final TextView txt_title;

	public HeadCustomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		img_left = new ImageView(context);
		txt_title = new TextView(context);
		txt_title.setTextSize(18);
		addView(img_left);
		addView(txt_title);
	}

	public void setTitle(String title) {
		txt_title.setText(title);
	}

	/**
	 * Until this is called, the image has no picture and no click listener.
	 */
	public void setLeftImageClick(int resId, OnClickListener listener) {
		img_left.setImageResource(resId);
		img_left.setOnClickListener(listener);
	}
}

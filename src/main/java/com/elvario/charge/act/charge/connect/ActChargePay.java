/*
 * Shows the pile number it was started with, taken from the "QRcode" extra, in a single TextView
 * that is the whole content.
 */
package com.elvario.charge.act.charge.connect;

import android.os.Bundle;
import android.widget.TextView;

import com.elvario.charge.act.common.ActBase;

/**
 * Pay screen, reached with the pile number in the "QRcode" extra.
 */
public class ActChargePay extends ActBase {

	@Override
	protected void create(Bundle savedInstanceState) {
		TextView txt_code = new TextView(this);
		// A missing extra shows as "桩编号: null", because string concatenation turns null into
		// "null".
		txt_code.setText("桩编号: " + getIntent().getStringExtra("QRcode"));
		setContentView(txt_code);
	}

	@Override
	protected String getPageName() {
		return "充电支付";
	}
}

/*
 * Base of the app's screens: it wires listeners once the superclass onCreate has returned, reports
 * each screen's start and end to Umeng analytics under getPageName, and turns load errors into an
 * alert.
 */
package com.elvario.charge.act.common;

import android.os.Bundle;
import android.text.TextUtils;

import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.tasks.MException;
import com.umeng.analytics.MobclickAgent;
import com.elvario.charge.utils.LogUtils;
import com.elvario.charge.widget.message.XMessage;

public abstract class ActBase extends MActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewsListener();
	}

	protected void setViewsListener() {
	}

	/**
	 * Both analytics calls use this name, so it has to be the same on resume and on pause for the
	 * two calls to pair up.
	 */
	protected abstract String getPageName();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getPageName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getPageName());
	}

	@Override
	public void showError(MException me) {
		// Code 98, or a null or empty message, shows the fixed network text; any other error shows
		// its own message.
		XMessage.alert(this, me.getCode() == 98 || TextUtils.isEmpty(me.getMessage())
				? "网络不给力,无法连接到服务器" : me.getMessage());
		LogUtils.d("actbase error " + me.getCode());
	}
}

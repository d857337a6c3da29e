/*
 * Home screen opened at launch. create injects the views, titles the header and sends one "latest"
 * request; its reply reaches disposeMessage, which parses it as a VersionInfo and opens
 * FirDialogUpdate when the reply's version number is above the installed versionCode. The scan
 * button, wired by setViewsListener, opens ActChargeQRcode for a pile code, so btn_scan must be
 * injected before that method runs.
 */
package com.elvario.charge.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.view.View;

import com.ihidea.frame.utils.JSONUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.liji.fir_autoupdate.VersionInfo;
import com.mdx.mobile.http.Son;
import com.mdx.mobile.http.Updateone;
import com.mdx.mobile.http.json.Updateone2json;
import com.elvario.charge.R;
import com.elvario.charge.act.charge.connect.ActChargeQRcode;
import com.elvario.charge.act.common.ActBase;
import com.elvario.charge.firupdate.FirDialogUpdate;
import com.elvario.charge.widget.HeadCustomeView;

/**
 * Launcher: the home screen with the scan entry and the coupon part. It asks the update server for the
 * latest version and offers it when it is newer than this one.
 */
@ContentView(R.layout.act_main)
public class ActMain extends ActBase {

	@ViewInject(R.id.headview)
	private HeadCustomeView headview;
	@ViewInject(R.id.btn_scan)
	private Button btn_scan;

	@Override
	protected void create(Bundle savedInstanceState) {
		// Sets the layout named by @ContentView and fills headview and btn_scan, which stay null
		// until this call.
		ViewUtils.inject(this);
		headview.setTitle("首页");
		loadData(new Updateone[] { new Updateone2json("latest", new String[0][]) });
	}

	@Override
	protected void setViewsListener() {
		btn_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActMain.this, ActChargeQRcode.class);
				// 0 asks for the charging scan; FragRechargeCoupon sends 1 for a coupon scan.
				intent.putExtra("back_target", 0);
				startActivity(intent);
			}
		});
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		// The whole reply text is read as the version record; a parse error or a failed package
		// lookup is thrown to the caller.
		VersionInfo versionInfo = JSONUtils.deserialize(son.build.toString(), VersionInfo.class);
		// Only a strictly larger number offers the update, so a reply equal to the installed
		// versionCode shows nothing.
		if (versionInfo.getVersion() > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
			new FirDialogUpdate(versionInfo, this).show();
		}
	}

	@Override
	protected String getPageName() {
		return "首页";
	}
}

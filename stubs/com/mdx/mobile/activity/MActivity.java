// Stand-in for the mdx framework's MActivity: lifecycle hooks, and loadData, which asks the server named by the
// manifest's meta-data mdx.server on a background thread and hands the reply to disposeMessage on the main thread.
package com.mdx.mobile.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mdx.mobile.http.Son;
import com.mdx.mobile.http.Updateone;
import com.mdx.mobile.tasks.MException;

import java.io.IOException;

public abstract class MActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		create(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
	}

	@Override
	protected void onDestroy() {
		destroy();
		super.onDestroy();
	}

	protected abstract void create(Bundle savedInstanceState);

	protected void resume() {
	}

	protected void pause() {
	}

	public void destroy() {
	}

	public void dataLoad(int[] what) {
	}

	public void disposeMessage(Son son) throws Exception {
	}

	public void showError(MException me) {
	}

	public void loadData(Updateone[] updateones) {
		final String base;
		try {
			base = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("mdx.server");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (Updateone updateone : updateones) {
			new Thread(() -> {
				Son son = new Son();
				son.mgetmethod = updateone.method;
				try {
					son.build = updateone.load(base);
				} catch (IOException e) {
					runOnUiThread(() -> showError(new MException(98, e.getMessage())));
					return;
				}
				runOnUiThread(() -> {
					try {
						disposeMessage(son);
					} catch (Exception e) {
						showError(new MException(99, e.getMessage()));
					}
				});
			}).start();
		}
	}
}

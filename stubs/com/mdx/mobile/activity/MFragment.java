// Stand-in for the mdx framework's MFragment: a Fragment that is a Frame.HANDLES handle from creation to destruction.
package com.mdx.mobile.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.mdx.mobile.Frame;
import com.mdx.mobile.tasks.MException;

public abstract class MFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Frame.HANDLES.add(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		pause();
	}

	@Override
	public void onDestroy() {
		Frame.HANDLES.remove(this);
		super.onDestroy();
	}

	protected void resume() {
	}

	protected void pause() {
	}

	public String getHId() {
		return getClass().getName();
	}

	public void disMsg(int type, Object obj) {
	}

	public void showError(MException me) {
	}
}

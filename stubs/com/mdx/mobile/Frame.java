// Stand-in for the mdx framework's Frame: its HANDLES registry of live fragments, each under its getHId().
package com.mdx.mobile;

import com.mdx.mobile.activity.MFragment;

import java.util.ArrayList;
import java.util.List;

public class Frame {
	public static final Frame HANDLES = new Frame();
	private final List<MFragment> handles = new ArrayList<MFragment>();

	public void add(MFragment handle) {
		handles.add(handle);
	}

	public void remove(MFragment handle) {
		handles.remove(handle);
	}

	/** Calls disMsg(type, obj) on every live handle whose id is id. */
	public void sentAll(String id, int type, Object obj) {
		for (MFragment handle : new ArrayList<MFragment>(handles)) {
			if (handle.getHId().equals(id)) {
				handle.disMsg(type, obj);
			}
		}
	}
}

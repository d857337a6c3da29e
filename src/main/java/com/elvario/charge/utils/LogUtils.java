/*
 * Writes to the Android log under one tag; e logs String.valueOf(who), so a null caller shows as
 * "null", together with the stack trace.
 */
package com.elvario.charge.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "charge";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(Object who, Exception e) {
		Log.e(TAG, String.valueOf(who), e);
	}
}

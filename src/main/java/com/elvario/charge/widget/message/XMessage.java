/*
 * Shows the message in an alert whose single button only closes it, because its listener is null.
 */
package com.elvario.charge.widget.message;

import android.app.AlertDialog;
import android.content.Context;

public class XMessage {
	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}
}

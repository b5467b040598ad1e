/*
 * Logging and dialog helpers used by the Alipay classes.
 */
package org.belvaren.PayManager.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class BaseHelper {

	public static void log(String tag, String info) {
		Log.i(tag, info);
	}

	/**
	 * A message with one "确定" button; onOk may be null.
	 */
	public static void showDialog(Activity context, String title, String message, DialogInterface.OnClickListener onOk) {
		// A null onOk still shows the button, which then only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("确定", onOk).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		// Returns the dialog already shown; dismissing it is the caller's job.
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}

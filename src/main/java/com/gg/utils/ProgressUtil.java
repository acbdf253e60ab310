package com.gg.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
	/**
	 * Shows an indeterminate progress dialog; it can be cancelled only when a listener is given.
	 */
	public static ProgressDialog show(Context context, int titleRes, int messageRes, DialogInterface.OnCancelListener listener) {
		return ProgressDialog.show(context, context.getString(titleRes), context.getString(messageRes), true,
				listener != null, listener);
	}
}

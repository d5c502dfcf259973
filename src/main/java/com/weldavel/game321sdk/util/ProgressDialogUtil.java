package com.weldavel.game321sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

/**
 * Progress and hint dialogs used by the screens.
 */
public class ProgressDialogUtil
{
	/**
	 * Shows a progress dialog with the given message. The caller dismisses it.
	 */
	public static ProgressDialog showProgressView(Activity activity, int msgId)
	{
		return ProgressDialog.show(activity, null, activity.getString(msgId));
	}

	/**
	 * Shows a hint with a single confirm button, which closes the dialog.
	 */
	public static void showDialog(Activity activity, int titleId, String message, int confirmId)
	{
		new AlertDialog.Builder(activity).setTitle(titleId).setMessage(message).setPositiveButton(confirmId, null)
				.show();
	}
}

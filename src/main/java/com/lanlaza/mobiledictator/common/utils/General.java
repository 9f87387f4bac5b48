package com.lanlaza.mobiledictator.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class General {

	/**
	 * isOnline() is true when the active network is connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * show_message() shows the message with the positive button, which closes it; the title only where
	 * it is not empty, and the negative button only where showNegative is true.
	 */
	public static void show_message(Context context, String title, String message, String positive, String negative,
			boolean showNegative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positive, null);
		if (!title.equals("")) {
			builder.setTitle(title);
		}
		if (showNegative) {
			builder.setNegativeButton(negative, null);
		}
		builder.show();
	}
}

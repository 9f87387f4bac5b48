package com.lanlaza.mobiledictator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CustomPreference_iMedDoc {

	/**
	 * On the Settings screen, the iMedDoc row shows the server name when iMedDoc is enabled, else "Disable".
	 */
	public static void CustomPreference_iMedDoc(Context context) {
		showServer(context, R.string.pref_k_imeddoc, R.string.pref_k_imeddoc_serverinfo, R.string.pref_k_imeddoc_ServerName);
	}

	/**
	 * Shared by the three servers. Any other screen does nothing: Settings calls again in onStart.
	 */
	static void showServer(Context context, int rowKey, int enabledKey, int serverNameKey) {
		if (context instanceof Settings) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			((Settings) context).findPreference(context.getString(rowKey)).setSummary(
					sharedPreferences.getBoolean(context.getString(enabledKey), false)
							? sharedPreferences.getString(context.getString(serverNameKey), "") : "Disable");
		}
	}
}

package com.lanlaza.mobiledictator;

import android.content.Context;

public class CustomPreference_FTP {

	/**
	 * On the Settings screen, the FTP row shows the server name when FTP is enabled, else "Disable".
	 */
	public static void CustomPreference_FTP(Context context) {
		CustomPreference_iMedDoc.showServer(context, R.string.pref_k_ftp, R.string.pref_k_ftp_serverinfo, R.string.pref_k_ftp_ServerName);
	}
}

package com.lanlaza.mobiledictator;

import android.content.Context;

public class CustomPreference_SFTP {

	/**
	 * On the Settings screen, the SFTP row shows the server name when SFTP is enabled, else "Disable".
	 */
	public static void CustomPreference_SFTP(Context context) {
		CustomPreference_iMedDoc.showServer(context, R.string.pref_k_sftp, R.string.pref_k_sftp_serverinfo, R.string.pref_k_sftp_ServerName);
	}
}

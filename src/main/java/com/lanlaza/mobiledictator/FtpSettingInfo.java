package com.lanlaza.mobiledictator;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Window;

import com.lanlaza.mobiledictator.common.utils.General;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FtpSettingInfo: This FtpSettingInfo is used for display the FTP Credential information.
 *This FtpSettingInfo will help to conect with FTP server.
 * while the user change FTP credential this FtpsettingInfor is updated.
 * 
 *  
 */

public class FtpSettingInfo extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	Preference Pref_ftp_destination_test;

	private ProgressDialog mProgressDialog;
	private Context mContext;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor = null;
	FTPClient ftpClient = new FTPClient();

	boolean login_status = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
	
		mContext = this;
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(Html.fromHtml("<font color=#ffffff>Mobile Dictator</font>"));

		/* Add a preferences from xml resource for FTP configuration Information. */

		addPreferencesFromResource(R.xml.ftpsettinginfo);
       
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		/** pref_k_ftp_ServerName is used to store value of ServerName in preference */

		EditTextPreference pref_ftp_ServerName = (EditTextPreference) findPreference(getString(R.string.pref_k_ftp_ServerName));
		pref_ftp_ServerName.setSummary(sharedPreferences.getString(getString(R.string.pref_k_ftp_ServerName), ""));

		/** pref_k_ftp_portNumber is used to store value of portNumber in preference */

		EditTextPreference pref_ftp_portNumber = (EditTextPreference) findPreference(getString(R.string.pref_k_ftp_portNumber));
		pref_ftp_portNumber.setSummary(sharedPreferences.getString(getString(R.string.pref_k_ftp_portNumber), "21"));

		/** pref_k_ftp_userName is used to store value of userName in preference */

		EditTextPreference pref_ftp_userName = (EditTextPreference) findPreference(getString(R.string.pref_k_ftp_userName));
		pref_ftp_userName.setSummary(sharedPreferences.getString(getString(R.string.pref_k_ftp_userName), ""));

		/** pref_k_ftp_directory is used to store value of FTP Directory in preference */
		EditTextPreference pref_ftp_directory = (EditTextPreference) findPreference(getString(R.string.pref_k_ftp_directory));
		pref_ftp_directory.setSummary(sharedPreferences.getString(getString(R.string.pref_k_ftp_directory), ""));

		/**add connectiontest  so user  can conect FTP server with respective  FTP information*/
		Pref_ftp_destination_test = findPreference(getString(R.string.pref_k_ftp_test_destination));
		Pref_ftp_destination_test.setSummary(sharedPreferences.getString(getString(R.string.key_ftp_connection_test), ""));
		Pref_ftp_destination_test.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				if (General.isOnline(mContext)) {
					if (sharedPreferences.getString(getString(R.string.pref_k_ftp_ServerName), "").equals("")
							|| sharedPreferences.getString(getString(R.string.pref_k_ftp_portNumber), "").equals("")
							|| sharedPreferences.getString(getString(R.string.pref_k_ftp_userName), "").equals("")
							|| sharedPreferences.getString(getString(R.string.pref_k_ftp_password), "").equals("")) {
						General.show_message(mContext, "", "Please fill all FTP details.", getString(R.string.OK), getString(R.string.CANCEL), false);

					} else {
						mProgressDialog = new ProgressDialog(mContext, R.style.MyTheme);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						new FTP_ConnectionTask().execute("");
					}

				} else {
					General.show_message(mContext, "", getString(R.string.internet_Failure_Msg), getString(R.string.OK), getString(R.string.CANCEL), false);									
				
				}
				return true;
			}
		});
	}
	/**
	 * 
	 * onResume()  method call backs when FtpsettingInfo activity becomes visible to user. 
	 */

	@Override
	protected void onResume() {
		super.onResume();
		/** Register the listener whenever a key changes. */
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
/**
 * onPause() method called when activity is no longer focused.
 */
	@Override
	protected void onPause() {
		super.onPause();
		/** Unregister the listener whenever a key changes. */
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Preference connectionPref = findPreference(key);

		if (key.equals(getString(R.string.pref_k_ftp_serverinfo)) || key.equals(getString(R.string.pref_k_ftp_ServerName))) {
			CustomPreference_FTP.CustomPreference_FTP(mContext);
		}
		/** update connection for connectionPref summary text for user. */
		if (key.equals(getString(R.string.pref_k_ftp_ServerName)) || key.equals(getString(R.string.pref_k_ftp_portNumber)) || key.equals(getString(R.string.pref_k_ftp_userName))
				|| key.equals(getString(R.string.pref_k_ftp_directory))) {

			connectionPref.setSummary(((EditTextPreference) connectionPref).getText());

			editor = sharedPreferences.edit();
			editor.putString(getString(R.string.key_ftp_connection_test), "");
			editor.commit();
			Pref_ftp_destination_test.setSummary(sharedPreferences.getString(getString(R.string.key_ftp_connection_test), ""));
		}

	}
		/**
		 * FTP_ConnectionTask called  to check connection with FTP Server.if connection success update the connection test summary,
		 *  otherwise show fail message.
		 */

	private class FTP_ConnectionTask extends AsyncTask<String, Integer, Boolean> {

		private Exception exceptionToBeThrown = null;
		boolean connect_status = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

					mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... condition) {

			try {
				connect_status = FTPConnect();
				FTPDisconnect();

			} catch (Exception e1) {
			
				exceptionToBeThrown = e1;
			}
			return connect_status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			if (exceptionToBeThrown == null) {

				if (result) {
					updatePreferenceConnectionSuccess();
				} else {
					General.show_message(mContext, "", "Failed to connect FTP server.Please check FTP configurations.", getString(R.string.OK), getString(R.string.CANCEL), false);
					updatePreferenceConnectionFail();					
				}
			} else {
				General.show_message(mContext, "", "Failed to connect FTP server.Please check FTP configurations.", getString(R.string.OK), getString(R.string.CANCEL), false);				
				updatePreferenceConnectionFail();
			}

		}

	}
	/**
	 * FTPConnect() method connects to the FTP server and, when the server replies positively,
	 *  logs in with the stored user name and password. Exceptions are printed and not rethrown.
	 * @return login status
	 */

	public boolean FTPConnect() {

		login_status = false;
		try {

			ftpClient.connect(sharedPreferences.getString(getString(R.string.pref_k_ftp_ServerName), "").trim(),
					Integer.parseInt(sharedPreferences.getString(getString(R.string.pref_k_ftp_portNumber), "21")));

			if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				login_status = ftpClient.login(sharedPreferences.getString(getString(R.string.pref_k_ftp_userName), ""),
						sharedPreferences.getString(getString(R.string.pref_k_ftp_password), ""));

				/**  Set File Transfer Mode. */
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();				
			
			}
		} catch (Exception exception) {
			/*To Print Exception Occurred In Log Cat*/
			System.out.println(exception.toString());
			exception.printStackTrace();
		  
			

		}
		return login_status;
	}
	/**
	 * FTPDisconnect()method is used to disconnect the connection from FTP server.
	 * @return boolean true if disconnect otherwise false.
	 */
	public boolean FTPDisconnect() {

		try {
			if (ftpClient.isConnected()) {
				ftpClient.logout();
				ftpClient.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 *  updatePreferenceConnectionFail() method updates  the preference of  connection test with text message
	 */

	private void updatePreferenceConnectionFail() {
		Pref_ftp_destination_test.setSummary(getString(R.string.Connection_fail));
		editor = sharedPreferences.edit();
		editor.putString(getString(R.string.key_ftp_connection_test), getString(R.string.Connection_fail));
		editor.commit();
	}
/**
 * updatePreferenceConnectionSuccess() method updates  the preference of  connection test with text message.

 */
	private void updatePreferenceConnectionSuccess() {
		Pref_ftp_destination_test.setSummary(getString(R.string.Connection_success));
		editor = sharedPreferences.edit();
		editor.putString(getString(R.string.key_ftp_connection_test), getString(R.string.Connection_success));
		editor.commit();
	}

	

}

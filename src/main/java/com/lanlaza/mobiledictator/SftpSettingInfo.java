/*
 * Shows the SFTP settings screen, fills each setting's summary from the default shared
 * preferences, and lets the user test the configured server. Tapping the test preference checks
 * that the device is online and the required fields are filled, then runs SFTP_ConnectionTask,
 * which opens a JSch session and sftp channel off the UI thread, stats the configured directory
 * and reports back through onPostExecute. The test outcome is stored under
 * key_sftp_connection_test and shown as the test preference's summary. onSharedPreferenceChanged
 * clears that stored outcome when server name, port, user name or directory changes, and it is
 * registered only between onResume and onPause.
 */
package com.lanlaza.mobiledictator;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Window;

import com.lanlaza.mobiledictator.common.utils.General;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.util.Properties;

public class SftpSettingInfo extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	private Context mContext;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor = null;

	Preference PrefSftp_destination_test;

	/**
	 * Set from session.isConnected() in the background task and returned as its result; it is an
	 * activity field, so it keeps its value from one test run to the next within this activity
	 * instance.
	 */
	boolean conStatus = false;
	private ProgressDialog mProgressDialog;

	/**
	 * Assigned by the background task rather than held locally, and the session is disconnected in
	 * that task's finally block.
	 */
	Session session = null;
	Channel channel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features have to be requested before content is added, so this comes before
		// super.onCreate and addPreferencesFromResource.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		mContext = this;
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_background));
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		// Html.fromHtml lets the title carry its own white font colour instead of the theme's
		// title colour.
		getActionBar().setTitle(
				Html.fromHtml("<font color=#ffffff>Mobile Dictator</font>"));

		// Must run before the findPreference calls below, which look up preferences inflated from
		// this resource.
		addPreferencesFromResource(R.xml.sftpsettinginfo);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// Shows active server name
		Preference sftp_setting_info_Pref_sftp_ServerName = (EditTextPreference) findPreference(getString(R.string.pref_k_sftp_ServerName));
		sftp_setting_info_Pref_sftp_ServerName
				.setSummary(sharedPreferences.getString(
						getString(R.string.pref_k_sftp_ServerName), ""));

		// SFTP port Info
		Preference sftp_setting_info_Pref_sftp_portNumber = (EditTextPreference) findPreference(getString(R.string.pref_k_sftp_portNumber));
		// "22" is shown when no port is saved, the same default that the click check and
		// doInBackground use.
		sftp_setting_info_Pref_sftp_portNumber.setSummary(sharedPreferences
				.getString(getString(R.string.pref_k_sftp_portNumber), "22"));

		// SFTP UserName
		Preference sftp_setting_info_Pref_sftp_userName = (EditTextPreference) findPreference(getString(R.string.pref_k_sftp_userName));
		sftp_setting_info_Pref_sftp_userName.setSummary(sharedPreferences
				.getString(getString(R.string.pref_k_sftp_userName), ""));

		// SFTP Directory
		Preference sftp_setting_info_Pref_sftp_directory = (EditTextPreference) findPreference(getString(R.string.pref_k_sftp_directory));
		// "imeddoc" is the same default that doInBackground uses to build the directory path, so
		// the summary matches what is tested.
		sftp_setting_info_Pref_sftp_directory.setSummary(sharedPreferences
				.getString(getString(R.string.pref_k_sftp_directory), "imeddoc"));

		// SFTP Connection Test
		PrefSftp_destination_test = findPreference(getString(R.string.pref_k_sftp_test_destination));
		// Shows the last stored test result, which is empty until a test runs and is cleared again
		// after any destination change.
		PrefSftp_destination_test.setSummary(sharedPreferences.getString(
				getString(R.string.key_sftp_connection_test), ""));
		PrefSftp_destination_test
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The port check uses the default "22", so an unset port passes and only a
						// port explicitly saved as empty fails; the password is required here
						// although it has no summary on this screen.
						if (General.isOnline(mContext)) {
							// Make sure server name, port, user name and password are not empty
							if (!sharedPreferences
									.getString(
											getString(R.string.pref_k_sftp_ServerName),
											"").equals("")
									&& !sharedPreferences
											.getString(
													getString(R.string.pref_k_sftp_portNumber),
													"22").equals("")
									&& !sharedPreferences
											.getString(
													getString(R.string.pref_k_sftp_userName),
													"").equals("")
									&& !sharedPreferences
											.getString(
													getString(R.string.pref_k_sftp_password),
													"").equals("")) {

								// The dialog is only built here; onPreExecute shows it and
								// onPostExecute dismisses it, and making it non-cancelable keeps
								// the user on it until the task finishes.
								mProgressDialog = new ProgressDialog(mContext,
										R.style.MyTheme);
								mProgressDialog.setCancelable(false);
								mProgressDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								// The string argument is never read by doInBackground, which takes
								// every value from sharedPreferences.
								new SFTP_ConnectionTask().execute("");

							} else {
								General.show_message(
										mContext,
										"",
										"Please fill all SFTP details",
										getString(R.string.OK),
										getString(R.string.CANCEL), false);
							}

						} else {
							General.show_message(mContext, "",
									getString(R.string.internet_Failure_Msg),
									getString(R.string.OK),
									getString(R.string.CANCEL), false);
						}

						return true;
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and removed on pause, so summary updates only happen while this
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Pref can be null for keys that are not on this screen, but it is only used in the
		// summary branch below, whose four keys are all EditTextPreferences found in onCreate.
		Preference Pref = findPreference(key);
		// Custom preference calling
		if (key.equals(getString(R.string.pref_k_sftp_serverinfo))
				|| key.equals(getString(R.string.pref_k_sftp_ServerName))) {
			CustomPreference_SFTP.CustomPreference_SFTP(mContext);
		}

		// Updates Summary
		if (key.equals(getString(R.string.pref_k_sftp_ServerName))
				|| key.equals(getString(R.string.pref_k_sftp_portNumber))
				|| key.equals(getString(R.string.pref_k_sftp_userName))
				|| key.equals(getString(R.string.pref_k_sftp_directory))) {
			// getText gives the value just saved, so the summary follows the edit immediately.
			Pref.setSummary(((EditTextPreference) Pref).getText());
			// Any change in SFTP server destination has to revert previous
			// destination test result
			editor = sharedPreferences.edit();
			// This commit calls the listener again with key_sftp_connection_test, which matches
			// neither branch, so it does not loop.
			editor.putString(getString(R.string.key_sftp_connection_test), "");
			editor.commit();
			PrefSftp_destination_test.setSummary(sharedPreferences.getString(
					getString(R.string.key_sftp_connection_test), ""));
		}
	}

	/**
	 * Runs the connection test off the UI thread; its results reach onPostExecute through the
	 * returned conStatus and the two exception fields.
	 */
	private class SFTP_ConnectionTask extends
			AsyncTask<String, Integer, Boolean> {

		/**
		 * Kept apart so onPostExecute can tell a failed connection (JSchException) from a missing
		 * directory (SftpException).
		 */
		private Exception exceptionToBeThrown = null;
		private Exception exceptionNoDirectory = null;
		ChannelSftp sftp;
		boolean connect_status = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			Properties config = new Properties();
			// With this setting JSch connects without checking the host key against a known_hosts
			// list.
			config.put("StrictHostKeyChecking", "no");
			try {
				JSch jsch = new JSch();

				// Create and connect session.
				session = jsch.getSession(
						sharedPreferences.getString(
								getString(R.string.pref_k_sftp_userName), ""),
						sharedPreferences.getString(
								getString(R.string.pref_k_sftp_ServerName), ""),
						Integer.parseInt(sharedPreferences.getString(
								getString(R.string.pref_k_sftp_portNumber),
								"22")));

				session.setPassword(sharedPreferences.getString(
						getString(R.string.pref_k_sftp_password), ""));

				session.setConfig(config);
				// Throws JSchException on network or authentication failure, which skips the rest
				// of the try and leaves conStatus at whatever value it already had.
				session.connect();

				conStatus = session.isConnected();

				// Create and connect channel.
				channel = session.openChannel("sftp");
				channel.connect();
				sftp = (ChannelSftp) channel;
				// Check that the configured directory exists
				String path = "/"
						+ sharedPreferences.getString(
								getString(R.string.pref_k_sftp_directory),
								"imeddoc");
				// stat throws SftpException when the path is missing; for example a saved
				// directory "docs" is checked as "/docs", from the server root.
				sftp.stat(path);
			} catch (JSchException e) {
				e.printStackTrace();
				exceptionToBeThrown = e;
			} catch (SftpException e) {
				e.printStackTrace();
				exceptionNoDirectory = e;
			} finally {
				if (session != null) {
					// Runs on every path, including after either exception, so the test does not
					// leave the session open.
					session.disconnect();
				}
			}
			return conStatus;
		}

		@Override
		protected void onPostExecute(Boolean connect_status) {
			super.onPostExecute(connect_status);
			mProgressDialog.dismiss();
			// Outcomes in order: any JSchException fails; connected with no SftpException
			// succeeds; connected with a failed stat reports a missing directory; otherwise it
			// reports a connection failure.
			if (exceptionToBeThrown == null) {
				if (connect_status) {
					if (exceptionNoDirectory == null) {
						updatePreferenceConnectionSuccess();
					} else {
						General.show_message(mContext, "",
								"Sftp Directory name does not exists.",
								getString(R.string.OK),
								getString(R.string.CANCEL), false);
						updatePreferenceConnectionFail();
					}
				} else {
					General.show_message(mContext, "",
							"Failed to connect SFTP server.Please check SFTP configurations.",
							getString(R.string.OK),
							getString(R.string.CANCEL), false);
					updatePreferenceConnectionFail();
				}
			} else {
				General.show_message(mContext, "",
						"Failed to connect SFTP server.Please check SFTP configurations.",
						getString(R.string.OK), getString(R.string.CANCEL),
						false);
				updatePreferenceConnectionFail();
			}
		}

		/**
		 * Saves the failure text as well as showing it, so onCreate shows it as the summary the
		 * next time this screen opens.
		 */
		private void updatePreferenceConnectionFail() {
			PrefSftp_destination_test
					.setSummary(getString(R.string.Connection_fail));
			editor = sharedPreferences.edit();
			editor.putString(getString(R.string.key_sftp_connection_test),
					getString(R.string.Connection_fail));
			editor.commit();
		}

		/**
		 * Same as the failure path but with the success text; the commit fires
		 * onSharedPreferenceChanged, which ignores this key.
		 */
		private void updatePreferenceConnectionSuccess() {
			PrefSftp_destination_test
					.setSummary(getString(R.string.Connection_success));
			editor = sharedPreferences.edit();
			editor.putString(getString(R.string.key_sftp_connection_test),
					getString(R.string.Connection_success));
			editor.commit();
		}

	}

}

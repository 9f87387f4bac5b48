/*
 * Uploads the recordings passed in "k_Upload" over SFTP, FTP or HTTP, chosen by the
 * "Upload_Server" extra, behind a spinner that cannot be cancelled. Server details come from
 * default SharedPreferences through pref(). The work runs in an AsyncTask: doInBackground picks
 * the method and turns any exception into false, and onPostExecute hides the spinner, shows the
 * result and finishes the activity. Each method returns true only when every file in the list was
 * sent.
 */
package com.lanlaza.mobiledictator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.Toast;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Upload: sends the chosen recordings ("k_Upload") to the server named by "Upload_Server", then says
 * whether all were uploaded and returns to the list.
 */
public class Upload extends Activity {

	private Context mContext;
	SharedPreferences sharedPreferences = null;
	ArrayList<Dictation_Listitem> mUploadList = null;
	String mServer;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Unchecked cast of the Serializable extra. When it is missing, the null list makes the
		// upload loop throw, which doInBackground reports as a failed upload.
		mUploadList = (ArrayList<Dictation_Listitem>) getIntent().getSerializableExtra("k_Upload");
		mServer = getIntent().getStringExtra("Upload_Server");

		mProgressDialog = new ProgressDialog(mContext, R.style.MyTheme);
		// Back cannot dismiss the spinner, so only onPostExecute closes it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The "" argument is not read by doInBackground.
		new UploadTask().execute("");
	}

	/**
	 * Keys are string resources, so the name is resolved before the lookup.
	 */
	private String pref(int key, String defaultValue) {
		return sharedPreferences.getString(getString(key), defaultValue);
	}

	private class UploadTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// "SFTP" is compared as a literal and FTP against a string resource; any other
				// value falls through to the HTTP upload. A missing extra makes equals throw,
				// which ends as false.
				if (mServer.equals("SFTP")) {
					return uploadSftp();
				} else if (mServer.equals(getString(R.string.ftp_server))) {
					return uploadFtp();
				}
				return uploadImedDoc();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean uploaded) {
			super.onPostExecute(uploaded);
			mProgressDialog.dismiss();
			Toast.makeText(mContext, uploaded ? "All recordings uploaded." : "Upload failed.", Toast.LENGTH_SHORT).show();
			// Finishes on success and on failure alike, returning to the screen that started it.
			Upload.this.finish();
		}
	}

	/** Connects as SftpSettingInfo does and puts each file into /<directory>. */
	private boolean uploadSftp() throws Exception {
		Properties config = new Properties();
		config.put("StrictHostKeyChecking", "no");
		// The port defaults to 22 when unset; a non-numeric value makes parseInt throw.
		Session session = new JSch().getSession(pref(R.string.pref_k_sftp_userName, ""), pref(R.string.pref_k_sftp_ServerName, ""),
				Integer.parseInt(pref(R.string.pref_k_sftp_portNumber, "22")));
		session.setPassword(pref(R.string.pref_k_sftp_password, ""));
		session.setConfig(config);
		session.connect();
		ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
		try {
			sftp.connect();
			for (Dictation_Listitem item : mUploadList) {
				// Example: directory "imeddoc" and file Visit_4.wav give /imeddoc/Visit_4.wav,
				// uploaded from the item's local path.
				sftp.put(item.path, "/" + pref(R.string.pref_k_sftp_directory, "imeddoc") + "/" + item.name);
			}
		} finally {
			// The channel and the session are closed even when a put throws; the exception still
			// reaches doInBackground.
			sftp.disconnect();
			session.disconnect();
		}
		return true;
	}

	/** Connects as FtpSettingInfo does (binary, passive) and stores each file in the directory. */
	private boolean uploadFtp() throws Exception {
		FTPClient ftpClient = new FTPClient();
		ftpClient.connect(pref(R.string.pref_k_ftp_ServerName, "").trim(), Integer.parseInt(pref(R.string.pref_k_ftp_portNumber, "21")));
		String directory = pref(R.string.pref_k_ftp_directory, "");
		// && short-circuits, so a failed login skips the directory change; an empty directory
		// keeps the login directory.
		boolean uploaded = ftpClient.login(pref(R.string.pref_k_ftp_userName, ""), pref(R.string.pref_k_ftp_password, ""))
				&& (directory.equals("") || ftpClient.changeWorkingDirectory(directory));
		// Binary type keeps the WAV bytes unchanged, and passive mode makes the client open the
		// data connections.
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		ftpClient.enterLocalPassiveMode();
		// Stops at the first file storeFile refuses and returns false; after a failed login no
		// file is sent.
		for (int i = 0; uploaded && i < mUploadList.size(); i++) {
			try (InputStream in = new FileInputStream(mUploadList.get(i).path)) {
				uploaded = ftpClient.storeFile(mUploadList.get(i).name, in);
			}
		}
		ftpClient.disconnect();
		return uploaded;
	}

	/** POSTs each file's bytes to http://<server>/upload/<file name> with Basic authentication. */
	private boolean uploadImedDoc() throws Exception {
		// "user:password" is Base64-encoded for the Basic header; NO_WRAP keeps the value on one
		// line with no trailing newline.
		String credentials = pref(R.string.pref_k_imeddoc_userName, "") + ":" + pref(R.string.pref_k_imeddoc_password, "");
		for (Dictation_Listitem item : mUploadList) {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + pref(R.string.pref_k_imeddoc_ServerName, "")
					+ "/upload/" + item.name).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			// Needed before getOutputStream so the file bytes go out as the POST body.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				Files.copy(Paths.get(item.path), out);
			}
			int responseCode = connection.getResponseCode();
			connection.disconnect();
			// Integer division keeps the status class: 201 gives 2 and passes, 401 gives 4 and
			// stops with false, leaving files already sent on the server.
			if (responseCode / 100 != 2) {
				return false;
			}
		}
		return true;
	}
}

/*
 * Offers a choice of upload destination for a list of dictations passed in by the caller. Only
 * destinations enabled in preferences get a visible button. Each button checks that its required
 * settings are non-empty and that the device is online, then starts Upload with the same list, the
 * caller flag and a server label, and finishes this screen. Missing settings show a Toast, and
 * being offline opens a dialog while this screen stays open so the user can retry.
 */
package com.lanlaza.mobiledictator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.mobiledictator.common.utils.General;

import java.util.ArrayList;

public class UploadMenu extends Activity {

	private Context mContext;
	SharedPreferences sharedPreferences = null;
	SharedPreferences.Editor editor = null;
	TextView btn_imeddoc, btn_sftp, btn_ftp, btn_general_dictation,
			btn_patient_dictation;
	TextView lbl_imeddoc_seperator, lbl_sftp_seperator;
	Intent intent;
	/**
	 * Received under "k_Upload" and passed unchanged to Upload under the same key.
	 */
	ArrayList<Dictation_Listitem> mSelectionList = null;

	int mFromRecordingList;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.upload_dialog);
		mContext = this;
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		mSelectionList = (ArrayList<Dictation_Listitem>) getIntent()
				.getSerializableExtra("k_Upload");
		// Bundle.getInt returns 0 when the key is absent; the value is only forwarded to Upload
		// under "k_FromRecordingList".
		mFromRecordingList = getIntent().getExtras().getInt("k_FromRecordingList");

		btn_imeddoc = (TextView) findViewById(R.id.btn_imeddoc);
		btn_sftp = (TextView) findViewById(R.id.btn_sftp);
		btn_ftp = (TextView) findViewById(R.id.btn_ftp);
		lbl_imeddoc_seperator = (TextView) findViewById(R.id.lbl_imeddoc_seperator);
		lbl_sftp_seperator = (TextView) findViewById(R.id.lbl_sftp_seperator);

		// Each separator is hidden together with the button it belongs to, so a disabled
		// destination leaves no stray divider.
		if (!sharedPreferences.getBoolean(
				getString(R.string.pref_k_imeddoc_serverinfo), false)) {
			btn_imeddoc.setVisibility(View.GONE);
			lbl_imeddoc_seperator.setVisibility(View.GONE);
		}
		if (!sharedPreferences.getBoolean(
				getString(R.string.pref_k_sftp_serverinfo), false)) {
			lbl_sftp_seperator.setVisibility(View.GONE);
			btn_sftp.setVisibility(View.GONE);
		}
		// FTP has no separator of its own, so only its button is hidden.
		if (!(sharedPreferences.getBoolean(
				getString(R.string.pref_k_ftp_serverinfo), false))) {
			btn_ftp.setVisibility(View.GONE);
		}

		btn_imeddoc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// "pref_k_imeddoc_ServerName" edit text field
				if (sharedPreferences.getString(
						getString(R.string.pref_k_imeddoc_ServerName), "")
						.equals("")) {
					// For iMedDoc only the server name is required; port, user name and password
					// are not checked here.
					Toast.makeText(mContext,
							"Please fill iMedDoc server details in settings.",
							Toast.LENGTH_SHORT).show();
				} else {
					if (General.isOnline(mContext)) {
						Intent intent = new Intent(mContext, Upload.class);
						intent.putExtra("k_Upload", mSelectionList);
						// "Upload_Server" carries the destination label: "iMedDoc" here, "SFTP"
						// for SFTP and the ftp_server string resource for FTP.
						intent.putExtra("Upload_Server", "iMedDoc");
						intent.putExtra("k_FromRecordingList", mFromRecordingList);
						startActivity(intent);
						// Finishing here means Back from Upload does not return to this menu.
						UploadMenu.this.finish();
					} else {
						internetDialog();
					}
				}
			}
		});

		btn_sftp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks the same four fields as the SFTP settings test, with the same "22" port
				// default, so an unset port still passes.
				if (sharedPreferences.getString(
						getString(R.string.pref_k_sftp_ServerName), "")
						.equals("")
						|| sharedPreferences.getString(
								getString(R.string.pref_k_sftp_portNumber),
								"22").equals("")
						|| sharedPreferences.getString(
								getString(R.string.pref_k_sftp_userName), "")
								.equals("")
						|| sharedPreferences.getString(
								getString(R.string.pref_k_sftp_password), "")
								.equals("")) {
					Toast.makeText(mContext,
							"Please fill all SFTP details in settings.",
							Toast.LENGTH_SHORT).show();
				} else {
					if (General.isOnline(mContext)) {
						Intent intent = new Intent(mContext, Upload.class);
						intent.putExtra("k_Upload", mSelectionList);
						intent.putExtra("Upload_Server", "SFTP");
						intent.putExtra("k_FromRecordingList", mFromRecordingList);
						startActivity(intent);
						UploadMenu.this.finish();
					} else {
						internetDialog();
					}
					
				}
			}
		});

		btn_ftp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The FTP port defaults to "", so unlike SFTP an unset FTP port blocks the upload.
				if (sharedPreferences.getString(
						getString(R.string.pref_k_ftp_ServerName), "").equals("")
						|| sharedPreferences.getString(
								getString(R.string.pref_k_ftp_portNumber), "")
								.equals("")
						|| sharedPreferences.getString(
								getString(R.string.pref_k_ftp_userName), "")
								.equals("")
						|| sharedPreferences.getString(
								getString(R.string.pref_k_ftp_password), "")
								.equals("")) {
					Toast.makeText(mContext,
							"Please fill all FTP details in settings.",
							Toast.LENGTH_SHORT).show();
				} else {
					if (General.isOnline(mContext)) {
						Intent intent = new Intent(mContext, Upload.class);
						intent.putExtra("k_Upload", mSelectionList);
						intent.putExtra("Upload_Server", getString(R.string.ftp_server));
						intent.putExtra("k_FromRecordingList", mFromRecordingList);
						startActivity(intent);
						UploadMenu.this.finish();
					} else {
						internetDialog();
					}
				}
			}
		});

		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UploadMenu.this.finish();
			}
		});
	}

	/**
	 * Neither Back nor a touch outside closes this dialog, so the user has to press OK; this
	 * screen stays open so the upload can be tried again.
	 */
	public void internetDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(UploadMenu.this)
				.create();
		alertDialog.setTitle("Information");
		alertDialog.setMessage("The Internet connection appears to be offline.");
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}

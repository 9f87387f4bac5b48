/*
 * Main settings screen. onCreate loads preferences.xml, calls the three CustomPreference helpers
 * with the context, and fills in summaries for sort order, recording name and recording-file path.
 * It also wires the iMedDoc, SFTP and FTP rows to open their own detail activities. onStart
 * repeats the helper calls and refreshes summaries each time the screen becomes visible again, for
 * example after returning from a server screen. The recording name follows one rule throughout: an
 * empty name or an empty summary is replaced by the default "Recording", both in storage and on
 * screen. Back sets a result and finishes.
 */
package com.lanlaza.mobiledictator;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	Preference prefServer_imeddoc;
	Preference prefServer_sftp;
	Preference prefServer_ftp;
	Preference pref_recordingfile_path;

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor = null;

	TextView lbl_recording_file_preferences;
	
	View preference_Category;
	EditTextPreference editTextPref_RecordingName;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		
		mContext = this; 
		
		//Set title, home display and background of ActionBar
		 ActionBar action_bar = getActionBar();
		 action_bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
		 action_bar.setDisplayHomeAsUpEnabled(false);
		 action_bar.setDisplayShowHomeEnabled(false);
		 action_bar.setDisplayShowTitleEnabled(true);
		 action_bar.setTitle(Html.fromHtml("<font color=#ffffff>Mobile Dictator</font>"));
		 	 
		 addPreferencesFromResource(R.xml.preferences);
			
			// These run before sharedPreferences is assigned and receive only the context.
			CustomPreference_iMedDoc.CustomPreference_iMedDoc(mContext);
			CustomPreference_SFTP.CustomPreference_SFTP(mContext);
			CustomPreference_FTP.CustomPreference_FTP(mContext);

			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

			ListPreference listPref_SortRecordingList = (ListPreference) findPreference(getString(R.string.pref_k_sortRecordingList));
			// getEntry gives the readable label of the selected choice, not the stored value.
			listPref_SortRecordingList.setSummary(listPref_SortRecordingList.getEntry());

			editTextPref_RecordingName = (EditTextPreference) findPreference(getString(R.string.pref_k_recordingName));
			editTextPref_RecordingName.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							
						public boolean onPreferenceClick(Preference preference) {
							// Either an empty text or an empty summary resets the name. Otherwise
							// the summary is re-read from storage, with "Recording" as the
							// fallback if the key is missing.
							if (editTextPref_RecordingName.getText().equals("") || editTextPref_RecordingName.getSummary().equals("")) {							
							
								setDefaultRecordingName();

							}
							else {
								editTextPref_RecordingName.setSummary(sharedPreferences.getString(getString(R.string.pref_k_recordingName), "Recording"));
							}
							
							return true;
						}
					});

			prefServer_imeddoc = findPreference(getString(R.string.pref_k_imeddoc));
			// Each of the three server rows opens its own activity. Returning true marks the click
			// as handled.
			prefServer_imeddoc.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						
						public boolean onPreferenceClick(Preference preference) {
							
							Intent intent = new Intent(mContext, ServerDetailsWithPatientInfo.class);
							startActivity(intent);
							
							return true;
							
						}
					});
			
			prefServer_sftp = findPreference(getString(R.string.pref_k_sftp));
			prefServer_sftp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						
						public boolean onPreferenceClick(Preference preference) {
							
							Intent intent = new Intent(mContext, SftpSettingInfo.class);
							startActivity(intent);
							
							return true;
							
						}
					});

			prefServer_ftp = findPreference(getString(R.string.pref_k_ftp));
			prefServer_ftp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						
						public boolean onPreferenceClick(Preference preference) {
							
							Intent intent = new Intent(mContext, FtpSettingInfo.class);
							startActivity(intent);
							
							return true;
							
						}
					});

			
			
			pref_recordingfile_path = findPreference(getString(R.string.pref_k_recordingfile_path));

			// Shown as stored, with "" as the fallback when no path is saved.
			pref_recordingfile_path.setSummary(sharedPreferences.getString(getString(R.string.pref_k_recordingfile_path), ""));
			
					
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		//Remove the kprefscreen preference from the screen
   	  	PreferenceScreen preferenceScreen = getPreferenceScreen();
	   	// This runs on every start, and the null check makes later starts harmless once the row
	   	// has been removed.
	   	Preference preference = preferenceScreen.findPreference("kprefscreen");	   
	   	if(preference != null) {
	   		preferenceScreen.removePreference(preference);
	   	}
	
	   	// Repeated on every start, not only in onCreate, so the helpers run again after returning
	   	// from the server detail screens.
	   	CustomPreference_iMedDoc.CustomPreference_iMedDoc(mContext);
		CustomPreference_SFTP.CustomPreference_SFTP(mContext);
		CustomPreference_FTP.CustomPreference_FTP(mContext);
		
		// For FTP, the summary is the stored server name when the FTP switch is on and "Disable"
		// otherwise. For example, with the switch off the row reads "Disable" even if a server
		// name is saved.
		if(sharedPreferences.getBoolean(getString(R.string.pref_k_ftp_serverinfo), false)){

		   prefServer_ftp.setSummary(sharedPreferences.getString(getString(R.string.pref_k_ftp_ServerName), ""));
		}else{
		   prefServer_ftp.setSummary("Disable");
		}
   	   	
	   	// Same rule as the click handler. The check runs here too, so a blank name is corrected as
	   	// soon as the screen is shown, not only when the row is tapped.
	   	if (editTextPref_RecordingName.getText().equals("") || editTextPref_RecordingName.getSummary().equals("")) {
		    setDefaultRecordingName();
		    
		} else {
			editTextPref_RecordingName.setSummary(sharedPreferences.getString(getString(R.string.pref_k_recordingName), "Recording"));
		}	
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so edits trigger summary updates only while this
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		Preference pref = findPreference(key);

		if (key.equals(getString(R.string.pref_k_recordingName))) {
			EditTextPreference recordingNamePref_EditText = (EditTextPreference) pref;
			String string_Recording_Text_value = recordingNamePref_EditText.getText();
			CharSequence string_Recording_Summary_value = recordingNamePref_EditText.getSummary();
			// For an empty entry, setText puts "Recording" back into the field and the
			// EditTextPreference stores it. setDefaultRecordingName then commits the same value
			// and sets the summary.
			if (string_Recording_Text_value.equals("") || string_Recording_Summary_value.equals("")) {
				editTextPref_RecordingName.setText("Recording");
			    setDefaultRecordingName();
			} else {
				editTextPref_RecordingName.setSummary(recordingNamePref_EditText.getText());
			}
		} else if (key.equals(getString(R.string.pref_k_sftp_ServerName))
				|| key.equals(getString(R.string.pref_k_sftp_portNumber))
				|| key.equals(getString(R.string.pref_k_sftp_userName))
				|| key.equals(getString(R.string.pref_k_sftp_directory))) {
			// All four SFTP text keys share one rule: the summary shows the text just entered.
			pref.setSummary(((EditTextPreference) pref).getText());

		} else if (key.equals(getString(R.string.pref_k_recordingCount))) {
		
		} else if (key.equals(getString(R.string.pref_k_sortRecordingList))) {
			// The sort-order summary shows the entry label for the new choice. Recording-count and
			// ascending-order changes are matched above but change nothing on screen.
			pref.setSummary(((ListPreference) pref).getEntry());
		} else if (key.equals(getString(R.string.pref_k_sortByAscending))) {
			
		} else if (key.equals(getString(R.string.pref_k_imeddoc_ServerName))) {
			pref.setSummary(((EditTextPreference) pref).getText());
		}
	}
	
	
    //Reset the recording name to the default "Recording"
    private void setDefaultRecordingName() {
		// The default is committed synchronously and copied into the summary. The field's text is
		// not touched here, which is why the change listener also calls setText.
		editor = sharedPreferences.edit();
		editor.putString(getString(R.string.pref_k_recordingName), "Recording");				
		editor.commit();
		editTextPref_RecordingName.setSummary("Recording");	
    }


	@Override
	public void onBackPressed() {
		
		// The result code is RESULT_FIRST_USER+1, which is 2. super.onBackPressed is not called,
		// so finish here is what closes the screen.
		this.setResult(RESULT_FIRST_USER+1, new Intent(mContext, RecordingList.class));
		finish();
	}
}

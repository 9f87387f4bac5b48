/*
 * Settings screen for the iMedDoc server, built from the serverdetailswithpatientinfo XML.
 * onCreate styles the action bar, loads the preferences and shows the stored server name and user
 * name as their summaries. While the screen is in the foreground, between onResume and onPause, it
 * listens for preference changes. A change to the server-info switch or the server name calls
 * CustomPreference_iMedDoc with this context. A change to the server name or user name refreshes
 * that row's summary with the new text.
 */
package com.lanlaza.mobiledictator;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.Html;
import android.view.Window;

public class ServerDetailsWithPatientInfo extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor = null;
	private Context mContext;

	EditTextPreference editTextPref_UserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate adds any content; requesting
		// them later makes the framework throw.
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
		
		
		addPreferencesFromResource(R.xml.serverdetailswithpatientinfo);
		
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
 
		SwitchPreference switchPref = (SwitchPreference) findPreference(getString(R.string.pref_k_imeddoc_serverinfo));
		
		EditTextPreference editTextPref_ServerName = (EditTextPreference) findPreference(getString(R.string.pref_k_imeddoc_ServerName));
		// Summaries are seeded from storage with "" as the fallback, so an unset server name shows
		// an empty summary.
		editTextPref_ServerName.setSummary(defaultSharedPreferences.getString(getString(R.string.pref_k_imeddoc_ServerName), ""));

		editTextPref_UserName = (EditTextPreference) findPreference(getString(R.string.pref_k_imeddoc_userName));
		editTextPref_UserName.setSummary(defaultSharedPreferences.getString(getString(R.string.pref_k_imeddoc_userName), ""));
		
		EditTextPreference editTextPref_Password = (EditTextPreference) findPreference(getString(R.string.pref_k_imeddoc_password));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so change callbacks only arrive while this
		// screen is visible.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		Preference pref = findPreference(key);

		// These are two separate ifs, not else-if, so a server-name change runs both the helper
		// call and the summary refresh below.
		if (key.equals(getString(R.string.pref_k_imeddoc_serverinfo))
				|| key.equals(getString(R.string.pref_k_imeddoc_ServerName))) {
			CustomPreference_iMedDoc.CustomPreference_iMedDoc(mContext);
		}

		if (key.equals(getString(R.string.pref_k_imeddoc_ServerName))
				|| key.equals(getString(R.string.pref_k_imeddoc_userName))) {
			// The cast holds because only the server-name and user-name keys reach this line, and
			// both are looked up as EditTextPreference in onCreate.
			pref.setSummary(((EditTextPreference) pref).getText());
		} 
	}
}

/*
 * Exercises the Settings preference screen and its iMedDoc details screen through their rows and
 * stored preferences. Row summaries must follow edited values. A server row shows Disable until
 * its serverinfo flag is set and then shows the server name, and a stop and start refreshes those
 * summaries. Clicking the iMedDoc, SFTP and FTP rows starts their detail screens. A further test
 * checks that the reset row puts the stored recording count back to one and shows a toast.
 */
package com.lanlaza.mobiledictator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings, the iMedDoc details and the auto number reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsRowsWork() {
		// An empty recording name is stored first, so the test can check that the screen turns it
		// back into the default Recording.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_k_recordingName", "").putString("pref_k_ftp_ServerName", "ftp.local").commit();
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		EditTextPreference name = (EditTextPreference) settings.findPreference("pref_k_recordingName");
		assertEquals("Recording", TestSupport.pref(R.string.pref_k_recordingName));
		assertEquals("Recording", name.getSummary());
		name.setText("Ward round");
		assertEquals("Ward round", name.getSummary());
		// Clearing the text must restore the default rather than leave an empty name.
		name.setText("");
		assertEquals("Recording", name.getText());
		assertEquals("Recording", name.getSummary());

		((ListPreference) settings.findPreference("pref_k_sortRecordingList")).setValue("name");
		assertEquals("Name", settings.findPreference("pref_k_sortRecordingList").getSummary());

		assertEquals("Disable", settings.findPreference("pref_k_ftp").getSummary());
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("pref_k_ftp_serverinfo", true).commit();
		// The flag was written straight to the preferences, so the FTP summary is checked only
		// after the screen stops and starts again.
		controller.pause().stop().start();
		assertEquals("ftp.local", settings.findPreference("pref_k_ftp").getSummary());

		String[][] rows = { { "pref_k_imeddoc", ServerDetailsWithPatientInfo.class.getName() },
				{ "pref_k_sftp", SftpSettingInfo.class.getName() }, { "pref_k_ftp", FtpSettingInfo.class.getName() } };
		for (String[] row : rows) {
			TestSupport.clickRow(settings, Preference.class, row[0]);
			assertEquals(row[1], shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}

		settings.onBackPressed();
		// Back must finish with RESULT_FIRST_USER + 1, the code that RecordingList receives, since
		// it starts Settings for a result.
		assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(settings).getResultCode());
	}

	@Test
	public void imedDocNamesFollowEditsAndShowInSettings() {
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		assertEquals("Disable", settings.get().findPreference("pref_k_imeddoc").getSummary());
		// Settings is paused, not destroyed, so the later stop and start can show whether its
		// iMedDoc summary picked up the edits.
		settings.pause();
		ServerDetailsWithPatientInfo details = Robolectric.buildActivity(ServerDetailsWithPatientInfo.class).setup().get();
		for (String key : new String[] { "pref_k_imeddoc_ServerName", "pref_k_imeddoc_userName" }) {
			((EditTextPreference) details.findPreference(key)).setText("typed " + key);
			assertEquals("typed " + key, details.findPreference(key).getSummary());
		}
		// The serverinfo row is clicked so that the Settings summary turns from Disable into the
		// typed server name.
		TestSupport.clickRow(details, Preference.class, "pref_k_imeddoc_serverinfo");
		settings.stop().start();
		assertEquals("typed pref_k_imeddoc_ServerName", settings.get().findPreference("pref_k_imeddoc").getSummary());
	}

	@Test
	public void resetSetsAutoNumberBackToOne() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("pref_k_recordingCount", 9).commit();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// A null key matches the first row of type ResetAutoNumberPreference.
		TestSupport.clickRow(settings, ResetAutoNumberPreference.class, null);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(settings).getInt("pref_k_recordingCount", 0));
		assertEquals("Reset Done.", ShadowToast.getTextOfLatestToast());
	}
}

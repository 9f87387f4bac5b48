/*
 * Tests the start-up through Splash under Robolectric. start() builds Splash, waits until it
 * finishes, checks that it opened RecordingList, and then requires tbVersion to hold exactly one
 * row, returning its version. One test begins with a stored dictation choice and a CURRENTDATE
 * preference, expects both to be empty afterwards, and starts twice. The other seeds an older
 * version row first.
 */
package com.lanlaza.mobiledictator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash clears the dictation choice, creates or upgrades the database and opens the list. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private static int start() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		TestSupport.waitFor(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(RecordingList.class.getName(), next.getComponent().getClassName());
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.openDataBase();
		Cursor cursor = db.selectRecordsFromDB("select dbversion from tbVersion", null);
		int versions = cursor.getCount();
		cursor.moveToFirst();
		int version = cursor.getInt(0);
		cursor.close();
		db.close();
		// Exactly one row: upgradeDB deletes before it inserts, so repeated starts must not add
		// rows.
		assertEquals(1, versions);
		return version;
	}

	@Test
	public void newDatabaseIsCreatedAndUpgraded() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_RecordingOption", "Patient Dictation").putString("CURRENTDATE", "2026-12-17").commit();
		assertEquals(DBAdapter.CURRENT_DB_VERSION, start());
		assertEquals("", TestSupport.pref(R.string.key_RecordingOption));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("CURRENTDATE", null));
		// A second start reads the current version and leaves it.
		assertEquals(DBAdapter.CURRENT_DB_VERSION, start());
	}

	@Test
	public void olderDatabaseIsUpgraded() throws Exception {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.openDataBase();
		// openDataBase creates tbVersion through onCreate; inserting 2 leaves an older database
		// for Splash to bring to CURRENT_DB_VERSION.
		db.getWritableDatabase().execSQL("insert into tbVersion (dbversion) values (?)", new Object[] { 2 });
		db.close();
		assertEquals(DBAdapter.CURRENT_DB_VERSION, start());
	}
}

/*
 * Clears two stored values for this run, prepares the app database, reads its version from
 * tbVersion, then hands off to RecordingList, upgrading the database first for certain versions.
 * The version is read on the UI thread; the upgrade and the hand-off run on a new background
 * thread.
 */
package com.lanlaza.mobiledictator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

	private Context mContext;
	SharedPreferences sharedPreferences = null;
	SharedPreferences.Editor editor = null;
	int dbversion = 0;
	DBAdapter dbAdapter = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash);

		mContext = this;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = sharedPreferences.edit();
		editor.putString(getString(R.string.key_RecordingOption), "");
		editor.putString("CURRENTDATE", "");
		editor.commit();

		dbAdapter = new DBAdapter(mContext);
		try {
			// Any exception from createDataBase is printed and startup carries on to open the
			// database anyway.
			dbAdapter.createDataBase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		dbAdapter.close();
		dbAdapter.getReadableDatabase();
		dbAdapter.openDataBase();

		String query = "select dbversion from tbVersion";
		Cursor mCursor = dbAdapter.selectRecordsFromDB(query, null);
		// An empty tbVersion leaves dbversion at 0, which sends startup down the upgrade path.
		if (mCursor.moveToFirst()) {
			dbversion = mCursor.getInt(mCursor.
						getColumnIndex("dbversion"));
		}
		mCursor.close();
		dbAdapter.close();

		Thread thread = new Thread() {
			public void run() {
				// Only versions 0 and 2 are upgraded; any other value goes straight to the
				// recording list.
				if(dbversion == 0 || dbversion == 2){
					call_dbupgrade();
				} else {
					openRecordingList();
				}
			}
		};

		thread.start();
	}

	private void call_dbupgrade() {
		// Reopens the database because onCreate closed it after reading the version.
		dbAdapter.openDataBase();
		dbAdapter.upgradeDB(dbversion);
		dbAdapter.close();
		openRecordingList();
	}

	private void openRecordingList () {
		Intent intent = new Intent(mContext, RecordingList.class);
		startActivity(intent);
		finish();
	}
}

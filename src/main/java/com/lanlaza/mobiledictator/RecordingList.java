/*
 * Lists the files of the app's private Recordings folder as checkable rows, and leads to a new
 * dictation, to upload and to settings. onCreate creates the folder and stores its path under
 * pref_k_recordingfile_path, where MainActivity reads it to place new files. onResume rebuilds the
 * list from disk each time the screen returns, so a new recording or a changed sort choice shows
 * without other signalling. Upload passes the checked rows as serializable Dictation_Listitem
 * objects.
 */
package com.lanlaza.mobiledictator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * RecordingList: the recordings in the recordings folder, checkable, in the order the settings choose.
 */
public class RecordingList extends Activity {

	private Context mContext;
	SharedPreferences sharedPreferences = null;
	ListView list_recordings;
	ArrayList<Dictation_Listitem> mRecordings = new ArrayList<Dictation_Listitem>();
	File recordingFolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_list);

		mContext = this;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		recordingFolder = new File(getFilesDir(), "Recordings");
		// Does nothing when the folder already exists; listFiles in onResume returns null for a
		// missing directory, so the folder must exist first.
		recordingFolder.mkdirs();
		sharedPreferences.edit().putString(getString(R.string.pref_k_recordingfile_path), recordingFolder.getPath()).commit();

		list_recordings = (ListView) findViewById(R.id.list_recordings);
		// Multiple choice makes getCheckedItemPositions keep a flag for each row.
		list_recordings.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		findViewById(R.id.btn_new_dictation).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mContext, Recording_Option_Menu.class));
			}
		});

		findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<Dictation_Listitem> selection = new ArrayList<Dictation_Listitem>();
				// Positions never touched read as false; indexes match mRecordings because the
				// adapter shows that list in the same order.
				SparseBooleanArray checked = list_recordings.getCheckedItemPositions();
				for (int i = 0; i < mRecordings.size(); i++) {
					if (checked.get(i)) {
						selection.add(mRecordings.get(i));
					}
				}
				Intent intent = new Intent(mContext, UploadMenu.class);
				intent.putExtra("k_Upload", selection);
				intent.putExtra("k_FromRecordingList", 1);
				startActivity(intent);
			}
		});

		// Settings answers RESULT_FIRST_USER+1 on Back; onResume reloads the list for any change.
		findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext, Settings.class), 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		File[] files = recordingFolder.listFiles();
		// "name" sorts by file name; any other value, including the default "date", sorts by
		// last-modified time.
		Comparator<File> order = sharedPreferences.getString(getString(R.string.pref_k_sortRecordingList), "date").equals("name")
				? Comparator.comparing(File::getName) : Comparator.comparingLong(File::lastModified);
		Arrays.sort(files, order);
		mRecordings.clear();
		for (File file : files) {
			mRecordings.add(new Dictation_Listitem(file.getName(), file.getPath()));
		}
		// Both comparators are ascending, so unless pref_k_sortByAscending is true the list is
		// reversed: files modified at times 10 and 20 show as 20 first, then 10.
		if (!sharedPreferences.getBoolean(getString(R.string.pref_k_sortByAscending), false)) {
			Collections.reverse(mRecordings);
		}
		list_recordings.setAdapter(new ArrayAdapter<Dictation_Listitem>(mContext, android.R.layout.simple_list_item_multiple_choice, mRecordings));
	}
}

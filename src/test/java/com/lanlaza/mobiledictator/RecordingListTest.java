/*
 * Drives the RecordingList screen over three empty .wav files in the folder named by the recording
 * path preference. It checks how the sort preferences order the list, and which screens and extras
 * its buttons start. The files get modification times one minute apart in an order unlike their
 * names, so name order and date order differ. Each check writes both sort preferences, then pauses
 * and resumes the activity before reading the list.
 */
package com.lanlaza.mobiledictator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The recordings in the chosen order, and the way from the list to the other screens. */
@RunWith(RobolectricTestRunner.class)
public class RecordingListTest {

	private ActivityController<RecordingList> controller;

	@Before
	public void recordings() throws Exception {
		// The activity is built before the files exist, so the tests rely on a later pause and
		// resume to list them.
		controller = Robolectric.buildActivity(RecordingList.class).setup();
		// The recording path preference must already name an existing folder, or createNewFile
		// throws an IOException.
		File folder = new File(TestSupport.pref(R.string.pref_k_recordingfile_path));
		long time = 1_700_000_000_000L;
		for (String name : new String[] { "b.wav", "c.wav", "a.wav" }) {
			File file = new File(folder, name);
			file.createNewFile();
			// The += gives b, c and a the base time plus one, two and three minutes. Ascending
			// date order is therefore b, c, a, and descending is a, c, b.
			file.setLastModified(time += 60_000);
		}
	}

	private List<String> shownAfterReturn(String sortBy, boolean ascending) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_k_sortRecordingList", sortBy).putBoolean("pref_k_sortByAscending", ascending).commit();
		// The list is read only after a resume, as the screen is expected to re-sort when the user
		// comes back to it.
		controller.pause().resume();
		ListView list = controller.get().findViewById(R.id.list_recordings);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add(list.getAdapter().getItem(i).toString());
		}
		return shown;
	}

	@Test
	public void listsRecordingsInTheChosenOrder() {
		assertEquals(List.of("a.wav", "b.wav", "c.wav"), shownAfterReturn("name", true));
		assertEquals(List.of("c.wav", "b.wav", "a.wav"), shownAfterReturn("name", false));
		assertEquals(List.of("b.wav", "c.wav", "a.wav"), shownAfterReturn("date", true));
		assertEquals(List.of("a.wav", "c.wav", "b.wav"), shownAfterReturn("date", false));
	}

	@Test
	public void buttonsOpenTheirScreens() {
		shownAfterReturn("name", true);
		RecordingList activity = controller.get();
		ShadowActivity shadow = shadowOf(activity);
		ListView list = activity.findViewById(R.id.list_recordings);
		// Under ascending name order, rows 0 and 2 are a.wav and c.wav, and the upload intent must
		// carry them in that order with c.wav's full path.
		list.setItemChecked(0, true);
		list.setItemChecked(2, true);

		activity.findViewById(R.id.btn_upload).performClick();
		Intent upload = shadow.getNextStartedActivity();
		assertEquals(UploadMenu.class.getName(), upload.getComponent().getClassName());
		assertEquals(1, upload.getIntExtra("k_FromRecordingList", 0));
		List<Dictation_Listitem> chosen = (List<Dictation_Listitem>) upload.getSerializableExtra("k_Upload");
		assertEquals("[a.wav, c.wav]", chosen.toString());
		assertEquals(new File(TestSupport.pref(R.string.pref_k_recordingfile_path), "c.wav").getPath(), chosen.get(1).path);

		activity.findViewById(R.id.btn_new_dictation).performClick();
		assertEquals(Recording_Option_Menu.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.btn_settings).performClick();
		// Settings is started for a result, unlike the other two screens, so it is looked up with
		// getNextStartedActivityForResult.
		assertEquals(Settings.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}

/*
 * Tests the dictation flow under Robolectric. The option menu's two buttons must each open
 * MainActivity showing the chosen label, and Cancel must open nothing. A recording from a fake
 * audio source must produce an exact WAV file, raise the counter, and show in the list.
 * WaveformView must scroll by dragging only once its lines are wider than the view. The fake
 * source hands out eight samples at most three per read, and the test stops recording once all of
 * them are consumed.
 */
package com.lanlaza.mobiledictator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The dictation choice, a recording, and scrolling its waveform. */
@RunWith(RobolectricTestRunner.class)
public class DictationTest {

	@Test
	public void choiceIsStoredAndDictationOpens() {
		for (int button : new int[] { R.id.btn_patient_dictation, R.id.btn_general_dictation }) {
			Recording_Option_Menu menu = Robolectric.buildActivity(Recording_Option_Menu.class).setup().get();
			menu.findViewById(button).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(menu.isFinishing());
			MainActivity dictation = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			// MainActivity shows key_RecordingOption, so the menu must have stored the clicked
			// button's text.
			assertEquals(((TextView) menu.findViewById(button)).getText(),
					((TextView) dictation.findViewById(R.id.lbl_dictation_type)).getText());
		}
		Recording_Option_Menu menu = Robolectric.buildActivity(Recording_Option_Menu.class).setup().get();
		menu.findViewById(R.id.btn_cancel).performClick();
		assertTrue(menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void recordsIntoNamedNumberedWaveFile() throws Exception {
		// The extremes 32767 and -32768 check that the full range and the sign survive the
		// little-endian write.
		short[] samples = { 100, -2000, 32767, -32768, 5, 0, 1234, -1 };
		int[] fed = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// Gives 3, 3, 2 and then 0 samples; a 0 makes MainActivity's loop skip and read
				// again until the flag clears.
				int count = Math.min(Math.min(size, 3), samples.length - fed[0]);
				System.arraycopy(samples, fed[0], buffer, offset, count);
				fed[0] += count;
				return count;
			}
		});
		// Granted ahead, so startRecording records instead of asking for the permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// RecordingList comes first so that the folder exists and its path is stored before
		// MainActivity builds the file name.
		ActivityController<RecordingList> controller = Robolectric.buildActivity(RecordingList.class).setup();
		RecordingList list = controller.get();
		// With "Visit" and 4 the file must be Visit_4.wav.
		PreferenceManager.getDefaultSharedPreferences(list).edit().putString("pref_k_recordingName", "Visit")
				.putInt("pref_k_recordingCount", 4).commit();

		MainActivity dictation = Robolectric.buildActivity(MainActivity.class).setup().get();
		dictation.findViewById(R.id.btn_record).performClick();
		// The last buffer may still be written, but stopRecording joins the thread before the
		// header is rewritten.
		TestSupport.waitFor(() -> fed[0] == samples.length);
		dictation.findViewById(R.id.btn_record).performClick();
		assertTrue(dictation.isFinishing());

		File wav = new File(TestSupport.pref(R.string.pref_k_recordingfile_path), "Visit_4.wav");
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// 8 samples of 2 bytes give 16 data bytes after the 44-byte header; offset 4 holds the
		// RIFF size 36 + 16 and offset 40 the data size.
		assertEquals(44 + 16, bytes.limit());
		assertEquals(36 + 16, bytes.getInt(4));
		assertEquals(16, bytes.getInt(40));
		short[] recorded = new short[samples.length];
		((ByteBuffer) bytes.position(44)).asShortBuffer().get(recorded);
		assertArrayEquals(samples, recorded);
		// The counter moved from 4 to 5.
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(list).getInt("pref_k_recordingCount", 0));

		// pause and resume rerun onResume, which rereads the folder; the only file there is the
		// new one.
		controller.pause().resume();
		assertEquals("Visit_4.wav", ((ListView) list.findViewById(R.id.list_recordings)).getAdapter().getItem(0).toString());
	}

	/**
	 * Down, one move and up at the same height, so the gesture covers toX - fromX pixels.
	 */
	private static void drag(WaveformView view, float fromX, float toX) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void dragScrollsOnlyAWaveformWiderThanItsView() {
		WaveformView waveform = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.waveform);
		waveform.addPeak(1000);
		// One line is 4 pixels wide, which fits in the view, so no scrolling is possible.
		assertFalse(waveform.getScrollStatus());
		drag(waveform, 50, 250);
		assertEquals(0, waveform.getScrollX());

		// width peaks at 4 pixels each take four times the width, and addPeak keeps the view
		// scrolled to the newest end.
		for (int i = 0; i < waveform.getWidth(); i++) {
			waveform.addPeak(i * 30);
		}
		assertTrue(waveform.getScrollStatus());
		int end = waveform.getScrollX();
		assertTrue(end > 0);
		drag(waveform, 50, 250);
		// A 200-pixel drag to the right is expected to lower scrollX by 200, towards older lines.
		assertEquals(end - 200, waveform.getScrollX());
		// Drags longer than the scroll range are clamped: first at 0, then at the newest end.
		drag(waveform, 10, 10 + 2 * end);
		assertEquals(0, waveform.getScrollX());
		drag(waveform, 2 * end, 0);
		assertEquals(end, waveform.getScrollX());
	}
}

/*
 * Records 16-bit mono microphone audio into a WAV file on a background thread, draws one waveform
 * line per buffer, and on the second tap completes the file and closes the screen. The record
 * button toggles on isRecording. startRecording first asks for RECORD_AUDIO if needed, and
 * onRequestPermissionsResult calls it again once the permission is granted. The worker thread
 * writes a header with a zero data size and then appends samples. stopRecording must join that
 * thread before it rewrites the header with the real size. The folder path is read from
 * pref_k_recordingfile_path, which RecordingList stores.
 */
package com.lanlaza.mobiledictator;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * MainActivity: the dictation screen. Records 16-bit mono PCM from the microphone into
 * <recording name>_<auto number>.wav in the recordings folder, and shows its waveform.
 */
public class MainActivity extends Activity {

	/**
	 * Used by wavHeader both as the sample rate and, times 2 bytes per mono 16-bit sample, as the
	 * byte rate of 32000.
	 */
	private static final int SAMPLE_RATE = 16000;

	SharedPreferences sharedPreferences = null;
	WaveformView waveform;
	Button btn_record;
	AudioRecord audioRecord;
	Thread recordingThread;
	/**
	 * Volatile because the UI thread clears it while the recording thread tests it in its loop;
	 * without that the loop might not see the change and the join in stopRecording could wait
	 * forever.
	 */
	volatile boolean isRecording = false;
	File recordingFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		((TextView) findViewById(R.id.lbl_dictation_type)).setText(sharedPreferences.getString(getString(R.string.key_RecordingOption), ""));
		waveform = (WaveformView) findViewById(R.id.waveform);
		btn_record = (Button) findViewById(R.id.btn_record);
		btn_record.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isRecording) {
					stopRecording();
				} else {
					startRecording();
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array or a denial leaves the screen idle; the request code is not
		// checked.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startRecording();
		}
	}

	private void startRecording() {
		// Returns at once after asking; recording starts only through onRequestPermissionsResult.
		if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 1);
			return;
		}
		// Example: name "Visit" and count 4 give Visit_4.wav; with nothing stored the defaults
		// give Recording_1.wav in the folder named by the path preference.
		recordingFile = new File(sharedPreferences.getString(getString(R.string.pref_k_recordingfile_path), ""),
				sharedPreferences.getString(getString(R.string.pref_k_recordingName), "Recording") + "_"
						+ sharedPreferences.getInt(getString(R.string.pref_k_recordingCount), 1) + ".wav");
		// getMinBufferSize answers in bytes, so the thread's short buffer of bufferSize / 2 holds
		// exactly that many bytes of samples.
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		audioRecord.startRecording();
		isRecording = true;
		btn_record.setText("Stop");

		recordingThread = new Thread() {
			public void run() {
				short[] buffer = new short[bufferSize / 2];
				try (FileOutputStream out = new FileOutputStream(recordingFile)) {
					// Placeholder header whose sizes are 0; stopRecording overwrites these 44
					// bytes once the data length is known.
					out.write(wavHeader(0));
					while (isRecording) {
						int read = audioRecord.read(buffer, 0, buffer.length);
						// Zero or an error code from read writes nothing; the loop re-checks
						// isRecording and reads again.
						if (read <= 0) {
							continue;
						}
						// ByteBuffer is big-endian by default, while WAV PCM is little-endian;
						// each sample takes 2 bytes.
						ByteBuffer bytes = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN);
						int peak = 0;
						for (int i = 0; i < read; i++) {
							bytes.putShort(buffer[i]);
							// The short is widened to int before Math.abs, so -32768 gives 32768,
							// the top of the range WaveformView expects.
							peak = Math.max(peak, Math.abs(buffer[i]));
						}
						out.write(bytes.array());
						final int bufferPeak = peak;
						// Views may only be changed on the UI thread, so the peak is posted there;
						// bufferPeak is a final copy for the Runnable.
						waveform.post(new Runnable() {
							public void run() {
								waveform.addPeak(bufferPeak);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		recordingThread.start();
	}

	/** Ends the recording, writes the WAV sizes, moves the auto number on and returns to the list. */
	private void stopRecording() {
		// The loop ends after its current read; join then waits until every buffer is written and
		// the stream is closed, so the header rewrite sees the final length.
		isRecording = false;
		try {
			recordingThread.join();
			audioRecord.stop();
			audioRecord.release();
			try (RandomAccessFile wav = new RandomAccessFile(recordingFile, "rw")) {
				// RandomAccessFile starts at position 0, so this overwrites the placeholder.
				// Example: 8 samples make a 60-byte file, giving a data size of 16.
				wav.write(wavHeader((int) wav.length() - 44));
			}
		} catch (InterruptedException | IOException e) {
			e.printStackTrace();
		}
		// Raised only after a recording, so 4 becomes 5 and the next file is Visit_5.wav.
		sharedPreferences.edit().putInt(getString(R.string.pref_k_recordingCount),
				sharedPreferences.getInt(getString(R.string.pref_k_recordingCount), 1) + 1).commit();
		finish();
	}

	/**
	 * Builds the 44-byte PCM header: a RIFF size of 36 + dataSize (the file length minus 8), a
	 * 16-byte fmt chunk with format 1, 1 channel, 16000 Hz, byte rate 32000, block align 2 and 16
	 * bits, then the data size.
	 */
	private static byte[] wavHeader(int dataSize) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16);
		header.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
		header.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
		return header.array();
	}
}

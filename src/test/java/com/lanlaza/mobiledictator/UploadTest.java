/*
 * Tests the UploadMenu and Upload screens against real SFTP, FTP and HTTP servers bound to
 * 127.0.0.1. The menu test checks which server buttons show, the toast for missing details, the
 * dialog when no network is active, and the extras passed on to Upload. The upload test points the
 * preferences at the three servers and uploads two small files to each, comparing the bytes that
 * land. It then sets wrong passwords and expects every upload to fail. Each Upload run is awaited
 * by idling the main looper until the activity finishes.
 */
package com.lanlaza.mobiledictator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import imeddoc.ImedDocServer;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

/** Choosing the upload server, and uploading to servers on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/**
	 * Holds the recordings and each server's folder, and JUnit deletes it after every test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	/**
	 * Filled by intent(), which appends two entries on every call, so each test calls it only
	 * once.
	 */
	private final ArrayList<Dictation_Listitem> recordings = new ArrayList<>();

	private Intent intent(Class<?> screen) throws Exception {
		for (String name : new String[] { "Recording_1.wav", "Recording_2.wav" }) {
			Path file = folder.getRoot().toPath().resolve(name);
			// Each file gets distinct content, RIFF plus its name, so the byte comparison can tell
			// the two apart.
			Files.write(file, ("RIFF " + name).getBytes());
			recordings.add(new Dictation_Listitem(name, file.toString()));
		}
		// These extras match what RecordingList puts on its upload intent in RecordingListTest.
		return new Intent(context, screen).putExtra("k_Upload", recordings).putExtra("k_FromRecordingList", 1);
	}

	@Test
	public void menuShowsEnabledServersAndStartsUpload() throws Exception {
		preferences.edit().putBoolean("pref_k_sftp_serverinfo", true).commit();
		UploadMenu menu = Robolectric.buildActivity(UploadMenu.class, intent(UploadMenu.class)).setup().get();
		assertEquals(View.GONE, menu.findViewById(R.id.btn_imeddoc).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_sftp).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btn_ftp).getVisibility());

		menu.findViewById(R.id.btn_sftp).performClick();
		assertEquals("Please fill all SFTP details in settings.", ShadowToast.getTextOfLatestToast());

		preferences.edit().putString("pref_k_sftp_ServerName", "127.0.0.1").putString("pref_k_sftp_userName", "u")
				.putString("pref_k_sftp_password", "p").commit();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the click must open the Information dialog instead of starting
		// Upload. The saved NetworkInfo is put back afterwards.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		menu.findViewById(R.id.btn_sftp).performClick();
		assertEquals("Information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		menu.findViewById(R.id.btn_sftp).performClick();
		Intent upload = shadowOf(menu).getNextStartedActivity();
		assertEquals(Upload.class.getName(), upload.getComponent().getClassName());
		assertEquals("SFTP", upload.getStringExtra("Upload_Server"));
		assertEquals(1, upload.getIntExtra("k_FromRecordingList", 0));
		assertEquals(recordings.toString(), upload.getSerializableExtra("k_Upload").toString());
		assertTrue(menu.isFinishing());
	}

	private String upload(Intent intent, String server) throws Exception {
		// Copying the intent keeps the shared one free of each run's Upload_Server extra.
		Upload upload = Robolectric.buildActivity(Upload.class, new Intent(intent).putExtra("Upload_Server", server)).setup().get();
		// The latest toast is taken as the outcome, so the result depends on Upload showing its
		// toast before it finishes.
		TestSupport.waitFor(upload::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void uploadsRecordingsToEachServer() throws Exception {
		Path sftpRoot = folder.newFolder().toPath(), ftpHome = folder.newFolder().toPath(), imeddocFolder = folder.newFolder().toPath();
		// SFTP files are expected under imeddoc in the root, and FTP files under the configured
		// directory, in. Both folders must exist beforehand.
		Files.createDirectory(sftpRoot.resolve("imeddoc"));
		Files.createDirectory(ftpHome.resolve("in"));
		SshServer sftp = TestSupport.sftpServer(sftpRoot);
		FtpServer[] ftp = new FtpServer[1];
		int ftpPort = TestSupport.ftpServer(ftpHome, ftp);
		// Port 0 lets the system pick a free port, which is read back through getAddress for the
		// iMedDoc preference.
		HttpServer imeddoc = ImedDocServer.start(0, TestSupport.USER, TestSupport.PASSWORD, imeddocFolder);
		try {
			SharedPreferences.Editor editor = preferences.edit();
			for (String kind : new String[] { "sftp", "ftp", "imeddoc" }) {
				editor.putString("pref_k_" + kind + "_userName", TestSupport.USER).putString("pref_k_" + kind + "_password", TestSupport.PASSWORD);
			}
			// The iMedDoc server name carries host and port together, while SFTP and FTP each have
			// a separate port preference.
			editor.putString("pref_k_sftp_ServerName", "127.0.0.1").putString("pref_k_sftp_portNumber", String.valueOf(sftp.getPort()))
					.putString("pref_k_ftp_ServerName", "127.0.0.1").putString("pref_k_ftp_portNumber", String.valueOf(ftpPort))
					.putString("pref_k_ftp_directory", "in")
					.putString("pref_k_imeddoc_ServerName", "127.0.0.1:" + imeddoc.getAddress().getPort()).commit();

			Intent intent = intent(Upload.class);
			Path[] landings = { sftpRoot.resolve("imeddoc"), ftpHome.resolve("in"), imeddocFolder };
			String[] servers = { "SFTP", "FTP", "iMedDoc" };
			for (int i = 0; i < servers.length; i++) {
				assertEquals(servers[i], "All recordings uploaded.", upload(intent, servers[i]));
				for (Dictation_Listitem recording : recordings) {
					// Each landing folder must hold a byte-for-byte copy of every recording under
					// its file name.
					assertArrayEquals(Files.readAllBytes(Path.of(recording.path)), Files.readAllBytes(landings[i].resolve(recording.name)));
				}
			}

			for (String kind : new String[] { "sftp", "ftp", "imeddoc" }) {
				// All three servers check the password: the SFTP authenticator, the FTP user
				// manager, and the HTTP handler, which answers 401.
				preferences.edit().putString("pref_k_" + kind + "_password", "wrong").commit();
			}
			for (String server : servers) {
				assertEquals(server, "Upload failed.", upload(intent, server));
			}
		} finally {
			// The servers are stopped even when an assertion fails, which frees their ports and
			// threads.
			sftp.stop();
			ftp[0].stop();
			imeddoc.stop(0);
		}
	}
}

/*
 * Drives the SFTP and FTP settings screens against servers on this machine, built by TestSupport,
 * and checks the Test row's summary and the alert message for each outcome. checkConnectionTest
 * fills in server, port, user and password and expects success. It then tries, one at a time, a
 * closed port, a missing SFTP directory, a wrong password, an empty password and no active
 * network, restoring each field before the next. test() clicks the row and waits only when that
 * click opened a new ProgressDialog.
 */
package com.lanlaza.mobiledictator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

/** The connection tests of the SFTP and FTP screens, against servers on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void type(PreferenceActivity screen, String kind, String field, String value) {
		((EditTextPreference) screen.findPreference("pref_k_" + kind + "_" + field)).setText(value);
	}

	/** Clicks Test and answers the row's summary once the test has ended. */
	private static String test(PreferenceActivity screen, String kind) throws InterruptedException {
		// Remembered so that a dialog left from an earlier click is not taken for this click's
		// progress.
		Dialog before = ShadowDialog.getLatestDialog();
		TestSupport.clickRow(screen, Preference.class, "pref_k_" + kind + "_test_destination");
		Dialog progress = ShadowDialog.getLatestDialog();
		// When no new ProgressDialog appeared, the summary is read at once.
		if (progress != before && progress instanceof ProgressDialog) {
			TestSupport.waitFor(() -> !progress.isShowing());
		}
		return String.valueOf(screen.findPreference("pref_k_" + kind + "_test_destination").getSummary());
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static int closedPort() {
		// Port 0 lets the system pick a free port; the socket is closed on leaving the try, so
		// nothing listens there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Success, a wrong password, missing details and no network, on the screen of the kind. */
	private static void checkConnectionTest(Class<? extends PreferenceActivity> type, String kind, int port)
			throws InterruptedException {
		PreferenceActivity screen = Robolectric.buildActivity(type).setup().get();
		type(screen, kind, "ServerName", "127.0.0.1");
		type(screen, kind, "portNumber", String.valueOf(port));
		type(screen, kind, "userName", TestSupport.USER);
		type(screen, kind, "password", TestSupport.PASSWORD);
		assertEquals("Connection success", test(screen, kind));

		// After a success, a port where nothing listens fails
		type(screen, kind, "portNumber", String.valueOf(closedPort()));
		assertEquals("Connection failed", test(screen, kind));
		type(screen, kind, "portNumber", String.valueOf(port));

		// Only the SFTP screen checks a directory; "imeddoc" is created under the server root in
		// sftpConnectionTest and "missing" is not.
		if (kind.equals("sftp")) {
			type(screen, kind, "directory", "missing");
			assertEquals("Connection failed", test(screen, kind));
			assertEquals("Sftp Directory name does not exists.", message());
			type(screen, kind, "directory", "imeddoc");
		}

		type(screen, kind, "password", "wrong");
		assertEquals("Connection failed", test(screen, kind));
		// The message is built from the kind, for "ftp": "Failed to connect FTP server.Please
		// check FTP configurations."
		assertEquals("Failed to connect " + kind.toUpperCase() + " server.Please check " + kind.toUpperCase() + " configurations.", message());

		type(screen, kind, "password", "");
		test(screen, kind);
		// Only the start of the message is fixed here, so it is checked as a prefix.
		assertTrue(message().startsWith("Please fill all " + kind.toUpperCase() + " details"));

		type(screen, kind, "password", TestSupport.PASSWORD);
		// With no active network the screen is expected to show internet_Failure_Msg.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		test(screen, kind);
		assertEquals(screen.getString(R.string.internet_Failure_Msg), message());
	}

	@Test
	public void sftpConnectionTest() throws Exception {
		Path root = folder.newFolder().toPath();
		Files.createDirectory(root.resolve("imeddoc"));
		SshServer server = TestSupport.sftpServer(root);
		try {
			// Sessions end on the server side after the client disconnects, so the check polls
			// until none is left.
			checkConnectionTest(SftpSettingInfo.class, "sftp", server.getPort());
			// Each test closed its session
			TestSupport.waitFor(() -> server.getActiveSessions().isEmpty());
		} finally {
			server.stop();
		}
	}

	@Test
	public void ftpConnectionTest() throws Exception {
		// A one-element array lets TestSupport.ftpServer hand back the started server while it
		// returns the port.
		FtpServer[] server = new FtpServer[1];
		int port = TestSupport.ftpServer(folder.newFolder().toPath(), server);
		try {
			checkConnectionTest(FtpSettingInfo.class, "ftp", port);
		} finally {
			server[0].stop();
		}
	}
}

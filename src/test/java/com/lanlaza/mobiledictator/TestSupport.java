package com.lanlaza.mobiledictator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Waiting under the paused main looper, clicking a preference row, and the SFTP and FTP servers that the tests run on 127.0.0.1. */
class TestSupport {

	static final String USER = "dictator";
	static final String PASSWORD = "secret";

	/** Runs the main looper until the background work has brought the condition about. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int waited = 0; !condition.getAsBoolean() && waited < 15000; waited += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static String pref(int key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(RuntimeEnvironment.getApplication().getString(key), null);
	}

	/** Clicks the row as the user does: the list binds its view, then takes the click. */
	static void clickRow(PreferenceActivity screen, Class<?> rowType, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference row = (Preference) adapter.getItem(i);
			if (rowType.isInstance(row) && (key == null || key.equals(row.getKey()))) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** An SFTP server whose root is the folder; answers the port. */
	static SshServer sftpServer(Path root) throws Exception {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.start();
		return server;
	}

	/** Starts an FTP server whose home is the folder; answers its port. */
	static int ftpServer(Path home, FtpServer[] started) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		Listener listener = listenerFactory.createListener();
		factory.addListener("default", listener);
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.toString());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		userManager.save(user);
		factory.setUserManager(userManager);
		started[0] = factory.createServer();
		started[0].start();
		return listener.getPort();
	}
}

/*
 * Runs the program end to end against HatenaStub. The stub is started on a free port with the
 * account alice, reached through the JVM's http and https proxy properties, and trusted through
 * its own keystore. Tests seed entries through HatenaHTTPMethod directly, then log in through the
 * Password dialog or the saved settings. They check the editor fields, the settings file, the
 * categories box and the error dialogs.
 */
package ixreNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import hatena.HatenaStub;

/** Logs in to the Hatena stand-in from stubs/ and posts to it, reached as the JVM's HTTP and HTTPS proxy. */
public class HatenaTest extends GuiTest {

	/**
	 * The password contains &, =, + and %, which delimit or escape form-encoded bodies, so logins
	 * succeed only if it reaches the stub unchanged.
	 */
	private static final String PASSWORD = "s&e=c+r%et";

	private HatenaStub stub;

	@Before
	public void startStub() throws Exception {
		// Port 0 lets the stub take any free port, which port() then reports for the proxy
		// settings.
		stub = HatenaStub.start(0, "alice:" + PASSWORD);
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(stub.port()));
		}
		System.setProperty("javax.net.ssl.trustStore", HatenaStub.KEYSTORE);
		System.setProperty("javax.net.ssl.trustStorePassword", HatenaStub.STOREPASS);
	}

	@After
	public void stopStub() throws Exception {
		stub.stop();
	}

	/** Saves an entry as alice, in a session of its own. */
	private static void seed(String title, String body) throws Exception {
		// A fresh cookie manager gives the seeding a session of its own, separate from the one the
		// program later uses.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		// The object is discarded: the constructor is called only so that the session logs in
		// before the edit page is fetched.
		new HatenaHTTPMethod("alice", PASSWORD);
		HatenaHTTPMethod hm = new HatenaHTTPMethod("alice");
		hm.makeEntityBody();
		hm.setValueTitle(title);
		hm.setBodyString(body);
		hm.submit();
	}

	/** Answers the Password dialog and presses OK; gives its OK button. */
	private static JButton login(String password) throws Exception {
		Frame pf = frame("Password");
		JButton ok = field(pf, "okButton");
		edt(() -> {
			((JTextField) field(pf, "idField")).setText("alice");
			((JPasswordField) field(pf, "passwordField")).setText(password);
			ok.doClick();
		});
		// The button is returned so that callers can wait for it to become enabled again.
		return ok;
	}

	private static String text(SwingGUI gui, String name) throws Exception {
		return get(((JTextComponent) field(gui, name))::getText);
	}

	private static List<String> categories(SwingGUI gui) {
		JComboBox<?> box = field(gui, "categoryBox");
		List<String> items = new ArrayList<>();
		for (int i = 0; i < box.getItemCount(); i++) {
			items.add(box.getItemAt(i).toString());
		}
		return items;
	}

	private static Properties loggedIn() throws Exception {
		// Polls until the settings file has an Rkm entry, then reads the file again, because the
		// polled copy is not kept.
		waitFor(() -> properties(PasswordFrame.fileName).getProperty("Rkm") != null);
		return properties(PasswordFrame.fileName);
	}

	@Test
	public void loginThroughPasswordDialogFillsTheEditor() throws Exception {
		seed("Sunday", "*[mikan]tea & <b>cake</b>\nsecond line");
		SwingGUI gui = open();
		List<String> offEventThread = new CopyOnWriteArrayList<>();
		// This repaint manager records every component marked dirty off the event thread. The
		// empty list asserted below means the login updates the GUI only from the event thread.
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (!SwingUtilities.isEventDispatchThread()) {
					offEventThread.add(c.getClass().getSimpleName());
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		login(PASSWORD);
		Properties prop = loggedIn();
		// Passing null restores the default repaint manager before the later assertions and tests.
		RepaintManager.setCurrentManager(null);
		assertEquals(List.of(), offEventThread);
		// The settings file is expected to be readable and writable by its owner alone.
		assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(Path.of(PasswordFrame.fileName)));
		assertEquals("alice", prop.getProperty("ID"));
		assertEquals("false", prop.getProperty("notagain"));
		assertEquals("1", prop.getProperty("Dummy"));
		assertNotNull(prop.getProperty("Timestamp"));
		LocalDate today = LocalDate.now();
		assertEquals(today.toString().replace("-", ""), prop.getProperty("Date"));
		assertEquals(String.valueOf(today.getYear()), text(gui, "yearField"));
		assertEquals(String.format("%02d", today.getMonthValue()), text(gui, "monthField"));
		assertEquals(String.format("%02d", today.getDayOfMonth()), text(gui, "dayField"));
		assertEquals("Sunday", text(gui, "titleField"));
		assertEquals("*[mikan]tea & <b>cake</b>\nsecond line", text(gui, "postPane"));
		assertEquals(List.of("mikan"), categories(gui));
	}

	@Test
	public void loginByItselfAtStartWhenNotAgain() throws Exception {
		seed("saved", "body");
		PassWordProperties pp = new PassWordProperties();
		pp.setID("alice");
		pp.setPassword(PASSWORD);
		// With notagain set to true in a settings file written beforehand, the program is expected
		// to log in by itself at start, without showing the Password dialog.
		pp.setNotAgain("true");
		pp.makeProperties();
		SwingGUI gui = open();
		loggedIn();
		JButton sendButton = field(gui, "sendButton");
		waitFor(() -> sendButton.isEnabled() && sendButton.getText().equals("send"));
		assertEquals("saved", text(gui, "titleField"));
		assertEquals("body", text(gui, "postPane"));
		for (Frame f : Frame.getFrames()) {
			assertTrue(!f.isVisible() || !f.getTitle().equals("Password"));
		}
	}

	private static void send(SwingGUI gui, String day, String title, String body) throws Exception {
		JButton sendButton = field(gui, "sendButton");
		edt(() -> {
			((JTextField) field(gui, "dayField")).setText(day);
			((JTextField) field(gui, "titleField")).setText(title);
			((MouseClickedTextPane) field(gui, "postPane")).setText(body);
			sendButton.doClick();
		});
		// Waiting for the button to go back to send keeps the next call from starting before this
		// post completes.
		waitFor(() -> sendButton.isEnabled() && sendButton.getText().equals("send"));
	}

	@Test
	public void sendStoresTheEntryAndTheNextLoginShowsIt() throws Exception {
		SwingGUI gui = open();
		login(PASSWORD);
		loggedIn();
		send(gui, "1", "first", "*[udon]plain text");
		// Japanese text, markup, an ampersand, quotes and a newline check that the body survives
		// the round trip through encoding and unescaping.
		send(gui, "2", "二日目", "*[katuo]日本語の<del>本文</del> & \"引用\"\n二行目");
		// Clearing the title first shows that the values checked below come from the new login,
		// not from what the fields still held.
		edt(() -> ((JTextField) field(gui, "titleField")).setText(""));
		edt(((JMenuItem) field(gui, "loginItem"))::doClick);
		JButton ok = login(PASSWORD);
		waitFor(() -> ok.isEnabled());
		// The entry for day 2 is the one loaded, and its day comes back zero-padded as 02.
		assertEquals("02", text(gui, "dayField"));
		assertEquals("二日目", text(gui, "titleField"));
		assertEquals("*[katuo]日本語の<del>本文</del> & \"引用\"\n二行目", text(gui, "postPane"));
		assertEquals(List.of("udon", "katuo"), categories(gui));
	}

	@Test
	public void wrongPasswordLeavesTheFieldsEmpty() throws Exception {
		SwingGUI gui = open();
		JButton ok = login("wrong");
		assertTrue(error().contains("403"));
		waitFor(() -> ok.isEnabled() && ok.getText().equals("OK"));
		assertEquals("", text(gui, "yearField"));
		assertEquals("", text(gui, "titleField"));
		assertEquals("", text(gui, "postPane"));
		assertTrue(((MouseClickedTextPane) field(gui, "postPane")).isEditable());
	}

	@Test
	public void sendBeforeLoginShowsTheError() throws Exception {
		SwingGUI gui = open();
		// Without a login, the stub refuses the post with 403, which the program is expected to
		// report in an error dialog.
		edt(((JButton) field(gui, "sendButton"))::doClick);
		assertTrue(error().contains("403"));
	}
}

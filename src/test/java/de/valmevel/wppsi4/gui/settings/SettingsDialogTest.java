/*
 * Opens SettingsDialog from the event thread and drives it with the Components helpers. The tests
 * check what OK writes to the shared TestLabel.PREFS: both tabs' values, with serverChange raised
 * by one and written last. A password is stored hashed and is kept when left unchanged, and
 * nothing is written when the password check fails. Further tests cover the data-server warning
 * shown for location 1, and ConnectionTest's answers for good and bad URLs. Tests that set a
 * password put "pswd" back to empty.
 */
package de.valmevel.wppsi4.gui.settings;

import static de.valmevel.wppsi4.Components.button;
import static de.valmevel.wppsi4.Components.click;
import static de.valmevel.wppsi4.Components.find;
import static de.valmevel.wppsi4.Components.onEdt;
import static de.valmevel.wppsi4.Components.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi4.Dialogs;
import de.valmevel.wppsi4.data.TestLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.PreferenceChangeListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SettingsDialogTest {

	private static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/test?user=root";

	private JDialog dialog;

	private void open(String password) {
		// a database system, so that the database tab shows DatastorePanelDBMS
		TestLabel.PREFS.putInt("location", 2);
		TestLabel.PREFS.put("dbconnection", "jdbc:h2:tcp://localhost/~/test");
		TestLabel.PREFS.putInt("viewer", 0);
		TestLabel.PREFS.put("pswd", password);
		// Created through invokeLater, so this thread stays free to wait for the dialog with
		// showing().
		SwingUtilities.invokeLater(() -> new SettingsDialog(null, TestLabel.PREFS, TestLabel.REGISTRY_PORT, false));
		dialog = showing("Einstellungen");
	}

	/**
	 * A snapshot of every preference key and its value, compared before and after a cancelled
	 * dialog.
	 */
	private static Map<String, String> settings() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String key : TestLabel.PREFS.keys()) {
			map.put(key, TestLabel.PREFS.get(key, null));
		}
		return map;
	}

	@Test
	public void okWritesTheSettingsOfBothTabsServerChangeLast() throws Exception {
		final long serverChange = TestLabel.PREFS.getLong("serverChange", 0);
		final List<String> written = new ArrayList<String>();
		// Preference change events can arrive on another thread, so the list is only touched under
		// its lock.
		PreferenceChangeListener listener = e -> {
			synchronized (written) {
				written.add(e.getKey());
			}
		};
		open("");
		// Added only after open(), so the preferences open() writes are not recorded.
		TestLabel.PREFS.addPreferenceChangeListener(listener);
		try {
			onEdt(() -> {
				// The first combo box sets "viewer" to 1, and the first text field holds the
				// database URL.
				find(dialog, JComboBox.class).get(0).setSelectedIndex(1);
				find(dialog, JTextField.class).get(0).setText(MARIADB);
				button(dialog, "OK").doClick();
			});
			assertTrue(!dialog.isShowing());
			assertEquals(1, TestLabel.PREFS.getInt("viewer", 0));
			assertEquals(MARIADB, TestLabel.PREFS.get("dbconnection", ""));
			assertEquals(2, TestLabel.PREFS.getInt("location", 0));
			assertEquals(serverChange + 1, TestLabel.PREFS.getLong("serverChange", 0));
			// Change events may come after the values are readable, so it waits up to 50 × 100 ms
			// for serverChange's event.
			for (int i = 0; i < 50 && !written.contains("serverChange"); i++) {
				Dialogs.pause(100);
			}
			synchronized (written) {
				assertTrue(written.toString(), written.contains("viewer") && written.contains("dbconnection"));
				assertEquals("serverChange", written.get(written.size() - 1));
			}
		} finally {
			TestLabel.PREFS.removePreferenceChangeListener(listener);
		}
	}

	@Test
	public void aFailedCheckWritesNone() throws Exception {
		open("alt");
		Map<String, String> before = settings();
		// The stored password "alt" makes the dialog show the "password set" label exactly once.
		assertEquals(1, find(dialog, JLabel.class).stream().filter(l -> "Es ist ein Passwort gesetzt.".equals(l.getText())).count());
		onEdt(() -> {
			find(dialog, JComboBox.class).get(0).setSelectedIndex(1);
			find(dialog, JTextField.class).get(0).setText(MARIADB);
			// The two password fields differ ("eins" and "zwei"), so the check on OK fails.
			find(dialog, JPasswordField.class).get(0).setText("eins");
			find(dialog, JPasswordField.class).get(1).setText("zwei");
		});
		// click() is used instead of doClick() on the event thread, because the "Passwort" message
		// would block that call.
		click(button(dialog, "OK"));
		JDialog message = showing("Passwort");
		onEdt(() -> button(message, "OK").doClick());
		assertTrue(dialog.isShowing());
		onEdt(() -> button(dialog, "Abbrechen").doClick());
		// After the message the settings dialog stays open, and cancelling it must leave every
		// preference as it was.
		assertEquals(before, settings());
		TestLabel.PREFS.put("pswd", "");
	}

	@Test
	public void okStoresThePasswordHashedAndKeepsItWhenUnchanged() throws Exception {
		open("");
		onEdt(() -> {
			find(dialog, JTextField.class).get(0).setText(MARIADB);
			find(dialog, JPasswordField.class).get(0).setText("geheim");
			find(dialog, JPasswordField.class).get(1).setText("geheim");
			button(dialog, "OK").doClick();
		});
		final String stored = TestLabel.PREFS.get("pswd", "");
		// The stored value must be non-empty and must not contain the plain password.
		assertTrue(stored, !stored.isEmpty() && !stored.contains("geheim"));
		// Reopened with the stored value, OK with the password fields left empty must keep it
		// unchanged.
		open(stored);
		onEdt(() -> {
			find(dialog, JTextField.class).get(0).setText(MARIADB);
			button(dialog, "OK").doClick();
		});
		assertEquals(stored, TestLabel.PREFS.get("pswd", ""));
		TestLabel.PREFS.put("pswd", "");
	}

	@Test
	public void theDataServerWarningShowsOnceAsTheDialogOpens() throws Exception {
		// Location 1 makes the "Datenserver veraltet" warning show before the settings dialog, and
		// it must be confirmed first.
		TestLabel.PREFS.putInt("location", 1);
		SwingUtilities.invokeLater(() -> new SettingsDialog(null, TestLabel.PREFS, TestLabel.REGISTRY_PORT, false));
		JDialog warning = showing("Datenserver veraltet");
		onEdt(() -> button(warning, "OK").doClick());
		dialog = showing("Einstellungen");
		onEdt(() -> button(dialog, "Abbrechen").doClick());
	}

	@Test
	public void connectionTestAcceptsAGoodUrlAndAnswersABadPrefix() {
		// ConnectionTest returns an empty string on success and a message otherwise; an Oracle URL
		// gets the invalid-URL message.
		assertEquals("", ConnectionTest.test(MARIADB, "", ""));
		assertTrue(ConnectionTest.test("jdbc:oracle:thin:@localhost:1521:test", "", "").startsWith("<html>Die Datenbank-URL ist ung"));
		// a database user with no password, who is not the user logged in
		final String user = System.getProperty("user.name");
		System.setProperty("user.name", "anna");
		try {
			assertEquals("", ConnectionTest.test("jdbc:mariadb://127.0.0.1:3306/test", "root", ""));
		} finally {
			// Restored in finally, so later tests see the real user name even if the assertion
			// fails.
			System.setProperty("user.name", user);
		}
	}
}

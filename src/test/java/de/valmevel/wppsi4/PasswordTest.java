/*
 * Drives the start-up password prompt from a background thread. The test first stores a password
 * through the settings panel, then starts a helper thread that types a wrong password and then the
 * right one into whichever showing dialog holds a password field, answering OK after each. The
 * program is built on the event thread meanwhile, and the test expects exactly two answered
 * dialogs and a frame.
 */
package de.valmevel.wppsi4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.gui.settings.BasicSettingsPanel;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PasswordTest {

	/**
	 * Polls up to 200 times at 100 ms, about 20 s, for a showing dialog whose first password field
	 * is still empty; that check keeps the second call from typing into the field the first one
	 * filled.
	 */
	private static void typePassword(String password) {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				List<JPasswordField> field = window instanceof JDialog && window.isShowing() ? Components.find(window, JPasswordField.class) : new ArrayList<JPasswordField>();
				if (!field.isEmpty() && field.get(0).getPassword().length == 0) {
					field.get(0).setText(password);
					Dialogs.answer("OK");
					Dialogs.pause(500);
					return;
				}
			}
			Dialogs.pause(100);
		}
	}

	@Test
	public void aWrongPasswordAsksAgain() throws Exception {
		TestLabel.PREFS.putBoolean("license", true);
		// the password as the settings store it
		TestLabel.PREFS.put("pswd", "");
		BasicSettingsPanel settings = new BasicSettingsPanel(TestLabel.PREFS);
		for (JPasswordField field : Components.find(settings, JPasswordField.class)) {
			field.setText("geheim");
		}
		// The panel turns the typed text into its stored form, which the program then expects at
		// start.
		TestLabel.PREFS.put("pswd", settings.getSettings().get("pswd"));
		Thread user = new Thread(() -> {
			typePassword("falsch");
			typePassword("geheim");
		});
		user.start();
		final WPPSI4[] program = new WPPSI4[1];
		SwingUtilities.invokeAndWait(() -> program[0] = new WPPSI4());
		user.join(20000);
		// Clears the password so later tests start without a prompt.
		TestLabel.PREFS.put("pswd", "");
		assertEquals(2, Dialogs.SEEN.size());
		assertNotNull(program[0].getFrame());
	}
}

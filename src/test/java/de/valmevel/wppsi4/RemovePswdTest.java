/*
 * Stores a password, runs RemovePswd with an OK answerer already waiting for its dialog, and
 * expects an empty stored password.
 */
package de.valmevel.wppsi4;

import static org.junit.Assert.assertEquals;

import de.valmevel.wppsi4.data.TestLabel;

import org.junit.Test;

public class RemovePswdTest {

	@Test
	public void removesThePasswordThatTheSettingsSet() throws Exception {
		TestLabel.PREFS.put("pswd", "geheim");
		Thread answer = Dialogs.answer("OK");
		RemovePswd.main(new String[0]);
		answer.join(20000);
		assertEquals("", TestLabel.PREFS.get("pswd", null));
	}
}

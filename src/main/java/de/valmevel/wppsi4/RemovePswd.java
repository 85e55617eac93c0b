/*
 * Standalone tool that, on the Swing event thread, sets the "pswd" preference to an empty string
 * and reports success or the error text in a dialog.
 */
package de.valmevel.wppsi4;

import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class RemovePswd {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager.setLookAndFeel(
							    UIManager.getSystemLookAndFeelClassName());
					
					// userNodeForPackage keys the node by package, so this is the same node any
					// class in de.valmevel.wppsi4 gets the same way.
					Preferences prefs = Preferences.userNodeForPackage(RemovePswd.class);
					prefs.put("pswd", "");
					
					JOptionPane.showMessageDialog(null, 
							"Das Passwort wurde entfernt.", "Passwort", JOptionPane.INFORMATION_MESSAGE);
		             
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, 
							"Es ist ein Fehler aufgetreten:\n" + e.getMessage(), "Fehler", JOptionPane.INFORMATION_MESSAGE);
					e.printStackTrace();
				}
			}
		});
	}

}

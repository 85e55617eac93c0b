package de.valmevel.wppsi4.help;

import de.valmevel.icons.IconManager;

import java.awt.Component;

import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.JHelp;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * Loads the help set that lies on the classpath beside this class.
 */
public class HelpManager {

	/**
	 * Returns the help set of the program.
	 * @return the help set read from help.hs
	 * @throws HelpSetException if the help set cannot be found or read
	 */
	public static HelpSet getHelpSet() throws HelpSetException {
		return new HelpSet(HelpManager.class.getClassLoader(), HelpManager.class.getResource("help.hs"));
	}

	/**
	 * Opens the help at the given id in a window with the given title; a failure is reported
	 * over the parent.
	 */
	public static void show(Component parent, String id, String title) {
		try {
			JHelp helpViewer = new JHelp(getHelpSet());
			helpViewer.setCurrentID(id);
			JFrame help = new JFrame(title);
			help.setIconImage(IconManager.getImage("help_small.png"));
			help.setSize(900, 600);
			help.getContentPane().add(helpViewer);
			help.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			help.setLocationByPlatform(true);
			help.setVisible(true);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parent, "Beim Starten der Hilfe ist ein Fehler aufgetreten.");
			e.printStackTrace();
		}
	}
}

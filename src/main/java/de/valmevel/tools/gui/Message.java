package de.valmevel.tools.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Message boxes.
 */
public class Message {

	public static void displayError(Component parent, String title, String text, Exception exception) {
		JOptionPane.showMessageDialog(parent, text + "\n\nFehlermeldung:\n" + exception.getLocalizedMessage(), title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * @param html the message as HTML
	 */
	public static void displayAlert(Component parent, String title, String html) {
		JOptionPane.showMessageDialog(parent, new JLabel(html), title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows the panel, scrollable in the given size, in a message box of the given type.
	 */
	public static void displayAboutBox(Component parent, String title, JPanel panel, int type, int width, int height) {
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setPreferredSize(new Dimension(width, height));
		JOptionPane.showMessageDialog(parent, scrollPane, title, type);
	}
}

/*
 * Builds the main window. Its menus are generated from a table of labels, and every item's action
 * goes to a MainCallback, matched by the item's label text. The callback decides what to show and
 * calls changePanel to swap the central panel and its optional tool bar. Closing the window does
 * not exit directly but asks the callback to end.
 */
package de.valmevel.wppsi4.gui;

import de.valmevel.icons.IconManager;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.interfaces.MainCallback;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The main window: the menus and the panel of the current job.
 */
public class ApplicationFrame extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The file type of exported persons.
	 */
	public static final FileNameExtensionFilter EXPORT_FILTER = new FileNameExtensionFilter("WPPSI4-Datei", "wppsi4");

	/**
	 * Each row is one menu: the first entry is its title, and the rest are item labels. The labels
	 * double as the action commands checked in actionPerformed, so renaming an item here needs the
	 * same change there.
	 */
	private static final String[][] MENU = {
			{ "Datei", "Neue Person", "Personenverwaltung", "Protokoll anzeigen", "Daten importieren", "Datenbank sichern",
					"Datenbank einspielen", "Datenübertragung", "Beenden" },
			{ "Extras", "Normwertrechner", "Schnellabfrage Normen", "Einstellungen" },
			{ "Hilfe", "Hilfe", "Nach Updates suchen", "Lizenzvereinbarung", "Über das Programm" } };

	private final MainCallback callback;

	/**
	 * Holds the panel of the current job, and the tool bar that belongs to it.
	 */
	private final JPanel pane = new JPanel(new BorderLayout());

	private JMenuItem transfer;

	public ApplicationFrame(MainCallback callback) {
		super("WPPSI-IV-Auswertungsprogramm");
		this.callback = callback;
		setIconImage(IconManager.getImage("logo.png"));
		JMenuBar menuBar = new JMenuBar();
		for (int i = 0; i < MENU.length; i++) {
			JMenu menu = new JMenu(MENU[i][0]);
			for (int k = 1; k < MENU[i].length; k++) {
				JMenuItem item = new JMenuItem(MENU[i][k]);
				item.addActionListener(this);
				menu.add(item);
			}
			menuBar.add(menu);
		}
		// Index 6 of the first menu is its seventh item label, "Datenübertragung"; inserting items
		// before it shifts this index.
		transfer = menuBar.getMenu(0).getItem(6);
		setJMenuBar(menuBar);
		getContentPane().add(pane, BorderLayout.CENTER);
		// The window listener below routes closing through the callback, which decides whether and
		// how the program ends.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				ApplicationFrame.this.callback.end();
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("Neue Person")) {
			callback.newPerson();
		} else if (command.equals("Personenverwaltung")) {
			callback.personAdministration();
		} else if (command.equals("Protokoll anzeigen")) {
			// Passes -1 instead of a session id, unlike DataSelection, which passes the chosen
			// session's id to the same method.
			callback.displayProtocol(-1);
		} else if (command.equals("Daten importieren")) {
			String file = FileDialog.showFileOpenDialog(this, TestLabel.path, EXPORT_FILTER);
			// An empty path means the dialog was cancelled; the person list is shown again only if
			// the import reports success.
			if (file.length() > 0 && callback.importDataBase(new File(file))) {
				callback.personAdministration();
			}
		} else if (command.equals("Datenbank sichern")) {
			callback.backup();
		} else if (command.equals("Datenbank einspielen")) {
			callback.restore();
		} else if (command.equals("Datenübertragung")) {
			callback.transfer();
		} else if (command.equals("Beenden")) {
			callback.end();
		} else if (command.equals("Normwertrechner")) {
			callback.calculator();
		} else if (command.equals("Schnellabfrage Normen")) {
			callback.chart();
		} else if (command.equals("Einstellungen")) {
			callback.settings();
		} else if (command.equals("Hilfe")) {
			callback.help();
		} else if (command.equals("Nach Updates suchen")) {
			callback.checkForUpdates(false);
		} else if (command.equals("Lizenzvereinbarung")) {
			callback.licenseAgreement(false);
		} else if (command.equals("Über das Programm")) {
			callback.about();
		}
	}

	public void changePanel(JPanel panel) {
		changePanel(panel, null);
	}

	/**
	 * Shows the panel, with the tool bar above it if there is one.
	 */
	public void changePanel(JPanel panel, JToolBar toolBar) {
		// Removing everything first keeps one panel and at most one tool bar in the container;
		// revalidate and repaint then lay out and draw the new content.
		pane.removeAll();
		pane.add(panel, BorderLayout.CENTER);
		if (toolBar != null) {
			pane.add(toolBar, BorderLayout.NORTH);
		}
		pane.revalidate();
		pane.repaint();
	}

	public JPanel getPane() {
		return pane;
	}

	public void setDataTransferEnabled(boolean enabled) {
		transfer.setEnabled(enabled);
	}
}

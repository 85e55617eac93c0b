/*
 * Starts the desktop application: it builds the main window, gates startup behind a license dialog
 * and an optional password, then initializes the database on a worker thread before showing person
 * administration. The class is the callback target for the GUI panels. It swaps panels in the
 * frame and writes persons to files of serialized DataContainer objects, which it can also read
 * back. It also aggregates results to Excel or text files, shows protocols internally or as PDF,
 * and handles backup, restore, updates and shutdown. Shared state is the preferences node reached
 * through TestLabel.PREFS, the frame, the panel saved for back(), and the optional redirected
 * error streams that end() closes. The constructor's order matters: TestLabel.init runs before any
 * preference read, and the blocking license and password dialogs finish before the database thread
 * starts.
 */
package de.valmevel.wppsi4;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.downloadmanager.DownloadInterface;
import de.valmevel.icons.IconManager;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.tools.file.FileUtil;
import de.valmevel.tools.gui.Message;
import de.valmevel.tools.gui.MultiLineToolTipUI;
import de.valmevel.tools.gui.WaitingPanel;
import de.valmevel.wppsi4.computation.AggregateExcel;
import de.valmevel.wppsi4.computation.Aggregator;
import de.valmevel.wppsi4.computation.DatabaseConnector;
import de.valmevel.wppsi4.computation.DraftGenerator;
import de.valmevel.wppsi4.computation.NormCalculator;
import de.valmevel.wppsi4.data.DataContainer;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.PersonLabel;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;
import de.valmevel.wppsi4.gui.ApplicationFrame;
import de.valmevel.wppsi4.gui.DataSelection;
import de.valmevel.wppsi4.gui.administration.DataTransfer;
import de.valmevel.wppsi4.gui.administration.PersonAdministration;
import de.valmevel.wppsi4.gui.dataentry.DataEntryPanel;
import de.valmevel.wppsi4.gui.normcalculator.Evaluation;
import de.valmevel.wppsi4.gui.normcalculator.NormFrame;
import de.valmevel.wppsi4.gui.normcalculator.NormScales;
import de.valmevel.wppsi4.gui.report.ReportGenerator2to3;
import de.valmevel.wppsi4.gui.report.ReportGenerator4to7;
import de.valmevel.wppsi4.gui.report.ReportViewer;
import de.valmevel.wppsi4.gui.settings.BasicSettingsPanel;
import de.valmevel.wppsi4.gui.settings.SettingsDialog;
import de.valmevel.wppsi4.help.HelpManager;
import de.valmevel.wppsi4.interfaces.MainCallback;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Main class for starting the application.
 *
 */
public class WPPSI4 implements MainCallback, DownloadInterface, PreferenceChangeListener {

	/**
	 * If this flag is set to <code>true</code>, all error messages are logged
	 * to a file in the user directory.
	 * 
	 */
	private final boolean REDIRECTSTDR;

	public static final boolean DEMO = false;

	/**
	 * Version triple shown as "major.minor.patch" in the about box; with {1, 0, 6} it reads
	 * "1.0.6". It also adds a warning line to the license text only when the first part is below
	 * 1.
	 */
	private final int[] VERSION = new int[] { 1, 0, 6 };

	/**
	 * Opened in the system browser by a non-silent update check, and quoted in the error dialog
	 * when the browser cannot be launched.
	 */
	private final String HOMEPAGE = "https://www.auswertung.example/wppsi4.html";

	/**
	 * The actual main frame of the program.
	 * 
	 */
	private final ApplicationFrame frame;

	/**
	 * A panel for backup purposes.
	 * 
	 */
	private JPanel backupPanel = new JPanel();

	/**
	 * File output stream for error logging.
	 * 
	 */
	private FileOutputStream fileErrorStream;

	/**
	 * Print stream for error logging.
	 * 
	 */
	private PrintStream errorStream;

	/**
	 * Main method for starting the application.
	 * 
	 * @param args the arguments are currently not used
	 */
	public static void main(String[] args) {
		// this preloads the color classes
		try {
			// Converting one black sRGB triple makes the color space classes load before the GUI
			// starts; a failure is only printed, so startup continues.
			ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
			float[] rgb = { 0, 0, 0 };
			cs.toRGB(rgb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// restrict logging from PDFBox to severe messages
		try {
			// Raising this package logger to SEVERE hides the PDF library's warnings and info
			// output.
			Logger.getLogger("org.apache.pdfbox").setLevel(Level.SEVERE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When TestLabel.MAC is true, this property asks the macOS look and feel to use the screen
		// menu bar; it has to be set before any frame or menu bar exists.
		if (TestLabel.MAC) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		}
		// The look and feel and the whole construction run on the event dispatch thread; an
		// exception from either is printed and no window results.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// Set before the constructor runs so every component created there uses the
					// system look and feel.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					new WPPSI4();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Expects to run on the event dispatch thread, because it creates Swing components and shows
	 * modal dialogs directly; main arranges this.
	 */
	public WPPSI4() {
		// Called before the first TestLabel.PREFS read below.
		TestLabel.init();

		/* redirects the error stream to a log file if set in the preferences */
		REDIRECTSTDR = TestLabel.PREFS.getBoolean("log", false);

		// The frame gets this object as its callback, so menu and toolbar actions come back into
		// the methods of this class.
		frame = new ApplicationFrame(this);

		setWaitingCursor(true);
		// If any window setup step throws, an error is shown and the constructor returns. That
		// skips tool tips, the license and password dialogs and the database thread.
		try {
			// The window opens maximized, and 600 by 500 pixels is the smallest size it can be
			// restored to.
			frame.setMinimumSize(new Dimension(600, 500));
			frame.setExtendedState(Frame.MAXIMIZED_BOTH);
			frame.pack();
			frame.validate();
			frame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			Message.displayError(frame, "Fehler bei der Initialisierung!", "Das Anwendungsfenster konnte nicht gestartet werden.", e);
			return;
		}

		// Tool tips wrap at 400 pixels and stay visible for 10000 ms, that is 10 seconds.
		MultiLineToolTipUI.setMaximumWidth(400);
		MultiLineToolTipUI.initialize();
		ToolTipManager.sharedInstance().setDismissDelay(10000);

		setWaitingCursor(true);
		// The "grow, pref, grow" column and row specs form a 3 by 3 grid, so the waiting panel
		// placed in cell (2, 2) stays centered while the database initializes.
		JPanel waitPanel = new JPanel(new FormLayout("0px:grow, pref, 0px:grow", "0px:grow, pref, 0px:grow"));
		CellConstraints cc = new CellConstraints();
		waitPanel.add(new WaitingPanel(true, "Die Datenbank wird initialisiert..."), cc.xy(2, 2));
		frame.changePanel(waitPanel);

		// preferenceChange reacts only to the "serverChange" key, so after this point a settings
		// change of the database location rebuilds the view.
		TestLabel.PREFS.addPreferenceChangeListener(this);

		// A stored acceptance returns at once; otherwise the modal dialog blocks here. A refusal
		// ends the process through end(), so the password check and database thread never run.
		licenseAgreement(TestLabel.PREFS.getBoolean("license", false));

		// Returns only after a matching password or when no password is stored; cancelling exits
		// the program.
		checkPassword();

		// Database setup runs off the event dispatch thread, so the waiting panel stays painted.
		// The switch back to the UI is queued with invokeLater because Swing components must be
		// changed on that thread.
		Thread t = new Thread() {
			public void run() {
				// Runs on the worker thread, so standard error is redirected only from here on;
				// anything printed earlier still goes to the console.
				configurePath();
				/* initializes the database */
				DatabaseConnector.getInstance();
				// getInstance is called before getConnector, and the stored location index,
				// default 0, is then applied to the connector.
				DatabaseConnector.getConnector().setLocation(TestLabel.PREFS.getInt("location", 0));
				// the panel and the cursor change on the event dispatch thread
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						personAdministration();
						setWaitingCursor(false);
					}
				});
			}
		};
		t.start();

		// Runs right after the worker starts, in parallel with it. Data transfer is enabled only
		// for a location above 0, the same rule preferenceChange reapplies.
		frame.setDataTransferEnabled(TestLabel.PREFS.getInt("location", 0) > 0);
		// With no "path" preference, the user's default directory from FileSystemView is used;
		// aggregate starts its save dialog there and overwrites the value after each save.
		TestLabel.path = TestLabel.PREFS.get("path", FileSystemView.getFileSystemView().getDefaultDirectory().toString());

	}

	/**
	 * Checks if a password is present, and if yes, requests the password from
	 * the user.
	 * 
	 */
	private void checkPassword() {
		// An empty stored value means no password is set, so no dialog appears.
		String pswd = TestLabel.PREFS.get("pswd", "");
		if (pswd.equals("")) {
			return;
		}
		JPanel panel = new JPanel();
		JLabel label = new JLabel("Bitte geben Sie das Passwort ein:");
		JPasswordField pass = new JPasswordField(10);
		pass.requestFocus();
		panel.add(label);
		panel.add(pass);
		String[] options = new String[] { "OK", "Abbrechen" };

		// With custom labels the result is the button index: "OK" is 0, which equals OK_OPTION,
		// and "Abbrechen" is 1. Closing the window returns -1, so both of those exit below.
		int option = JOptionPane.showOptionDialog(frame, panel, "Passwort",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[0]);
		if (option == JOptionPane.OK_OPTION) {
			// A mismatch calls this method again and shows a fresh dialog, so control leaves only
			// after a match or an exit.
			if (!BasicSettingsPanel.matches(pswd, pass.getPassword())) {
				checkPassword();
			}
		} else {
			System.exit(0);
		}
	}

	@Override
	public void licenseAgreement(boolean license) {
		// Callers pass the stored flag, so true skips the dialog; passing false shows it again
		// even after an earlier acceptance.
		if (license) {
			return;
		}
		String message = "<html><body>";
		// With VERSION {1, 0, 6} the first part is not below 1, so no banner is added.
		if (VERSION[0] < 1) {
			message += "<p><b><font color=\"#FF0000\">(Preliminary Development Version: " + VERSION[0] + "." + VERSION[1] + "." + VERSION[2] + "</font></b></p>";
		}
		message += "<h1>ENDBENUTZER – LIZENZVERTRAG</h1>";
		message += "<p><b>WICHTIG - BITTE SORGFÄLTIG LESEN:</b><br>";
		message += "Dieser Endbenutzer-Lizenzvertrag ist ein rechtsgültiger Vertrag zwischen Ihnen "
				+ "(entweder als natürlicher oder juristischer Person) und Testverlag GmbH "
				+ "für das oben bezeichnete die WPPSI4-Auswertungssoftware. Die WPPSI4-Auswertungssoftware "
				+ "umfasst Software sowie möglicherweise gedruckte Materialien und \"online\" oder "
				+ "elektronische Dokumentation. Indem Sie die WPPSI4-Auswertungssoftware installieren, "
				+ "kopieren oder anderweitig verwenden, erklären Sie sich einverstanden, durch die Bestimmungen "
				+ "dieses Endbenutzer - Lizenzvertrags gebunden zu sein.<br>";
		message += "Falls Sie den Bestimmungen dieses Endbenutzer - Lizenzvertrags nicht zustimmen, "
				+ "sind Sie nicht berechtigt, die WPPSI4-Auswertungssoftware zu verwenden.</p>";
		message += "<br><p><b>LIZENZBEDINGUNGEN</b><br>Die WPPSI4-Auswertungssoftware wird sowohl durch "
				+ "Urheberrechtsgesetze und internationale Urheberrechtsverträge geschützt, als auch durch "
				+ "andere Gesetze und Vereinbarungen über geistiges Eigentum. Kein Teil der WPPSI4-Auswertungssoftware "
				+ "oder des Handbuchs darf ohne Schriftliche Genehmigung von Testverlag GmbH auf irgendeine "
				+ "Weise, herkömmlich, elektronisch oder auf eine andere Weise, vervielfältigt, verbreitet oder "
				+ "weiterverarbeitet werden.\r\n"
				+ "Zuwiderhandlungen werden in jedem Fall rechtlich verfolgt.\r\n"
				+ "</p>";
		message += "<p>Die Nutzung der WPPSI4-Auswertungssoftware erfolgt auf eigene Gefahr. Der Hersteller und Entwickler "
				+ "lehnt jede Haftung für Schäden ab, die direkt oder indirekt durch die Hardware oder die "
				+ "WPPSI4-Auswertungssoftware hervorgerufen wurde.</p><br><br><br>";
		final JTextPane pane = new JTextPane();
		pane.setBorder(BorderFactory.createEtchedBorder());
		// The HTML editor kit makes setText render the markup; the pane and the scroll pane both
		// get a preferred size of 600 by 400, which fixes the dialog's content area.
		pane.setEditorKit(new HTMLEditorKit());
		pane.setEditable(false);
		pane.setText(message);
		pane.setPreferredSize(new Dimension(600, 400));
		final JScrollPane scrollPane = new JScrollPane(pane);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(600, 400));
		// Queued so it runs while the modal dialog below is already pumping events and the text
		// has been laid out, leaving the agreement scrolled to its start.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				scrollPane.getVerticalScrollBar().setValue(0);
			}
		});

		// Refusal is index 0 and also the initial value, so pressing Enter without choosing
		// refuses; only index 1 counts as agreement.
		String[] options = new String[] { "Ich stimme NICHT zu!", "Ich stimme zu!" };

		int option = JOptionPane.showOptionDialog(frame, scrollPane, "Lizenzvereinbarung",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[0]);
		/* index 1 is the agreeing option */
		if (option == 1) {
			TestLabel.PREFS.putBoolean("license", true);
		} else {
			// Closing the dialog returns -1 and takes this branch as well: false is stored and the
			// program ends.
			TestLabel.PREFS.putBoolean("license", false);
			end();
		}
	}

	/**
	 * Creates the data directory, if it is not present. Also redirects the
	 * error stream, if requested in the config.
	 * 
	 */
	private void configurePath() {
		// mkdir creates only the last directory level, so the parent of the user directory must
		// already exist; the result of mkdir is not checked.
		String userDirectory = TestLabel.getUserDir();
		if (!new File(userDirectory).exists()) {
			new File(userDirectory).mkdir();
		}
		// With logging enabled, standard error is appended to error.log in the user directory
		// (append is true), keeping output from earlier runs. The streams are kept in fields so
		// end() can close them; if opening fails, the trace goes to the original stream and
		// nothing is redirected.
		if (REDIRECTSTDR) {
			try {
				fileErrorStream = new FileOutputStream(userDirectory + File.separator + "error.log", true);
				errorStream = new PrintStream(fileErrorStream);
				System.setErr(errorStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean importDataBase(File file) {
		if (file == null) {
			return false;
		}
		// Existing cases become "label (geboren am birthday)" strings to compare with those built
		// for imported persons; a duplicate is found only if PersonLabel's text has the same form
		// as the string built below.
		ArrayList<PersonLabel> pl = DatabaseConnector.getInstance().getPersonLabels();
		ArrayList<String> labelList = new ArrayList<String>(pl.size());
		int i;
		for (i = 0; i < pl.size(); i++) {
			labelList.add(pl.get(i).getLabel()
					+ " (geboren am " + pl.get(i).getBirthday()
					+ ")");
		}
		int number = 0, cases = 0, persons = 0;
		try (FileInputStream fs = new FileInputStream(file);
				ObjectInputStream in = new ObjectInputStream(fs) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isImportableClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Klasse wird beim Import nicht unterstützt");
						}
						return super.resolveClass(desc);
					}
				}) {
			boolean eof = false;
			// Reading stops at end of stream or after 1,000,000 read attempts; number counts every
			// attempt, including objects that are skipped.
			while (!eof && number < 1000000) {
				try {
					number++;
					Object o = in.readObject();
					// Objects of other types, and containers whose person is null, are read and
					// dropped.
					if (o instanceof DataContainer) {
						if (((DataContainer) o).getPerson() != null) {
							/* value is not null, import data */
							Person person = ((DataContainer) o).getPerson();
							// The birthday array is printed in reverse index order, so parts {x,
							// y, z} appear as "z.y.x".
							String label = person.getFirstName()
									+ " " + person.getLastName()
									+ " (geboren am " + person.getBirthDay(2)
									+ "." + person.getBirthDay(1)
									+ "." + person.getBirthDay(0)
									+ ")";
							// Only an exact text match counts as a duplicate. Answering No skips
							// this container and its sessions; Yes or closing the dialog (-1, not
							// NO_OPTION) imports it anyway.
							if (labelList.contains(label)) {
								int r = JOptionPane.showConfirmDialog(frame, "In der Datenbank befindet sich bereits "
										+ "ein Fall " + label + ".\nSoll der Eintrag dennoch aus der externen Datei "
										+ "importiert werden?", "Fall importieren?", JOptionPane.YES_NO_OPTION);
								/* if we don't want to import with equal name, do not import this case */
								if (r == JOptionPane.NO_OPTION) {
									continue;
								}
							}
							persons++;
							// insertPerson returns the new key, which links each session. For
							// example, two persons holding 3 and 1 sessions are reported as 2
							// persons and 4 results.
							long id = DatabaseConnector.getInstance().insertPerson(((DataContainer) o).getPerson());
							if (((DataContainer) o).getSession() != null) {
								for (i = 0; i < ((DataContainer) o).getSession().length; i++) {
									cases++;
									DatabaseConnector.getInstance().insertTestSession(id, ((DataContainer) o).getSession(i));
								}
							}
						}
					}
				} catch (EOFException e) {
					/* this is not a fatal error, we nearly have always an EOFException */
					eof = true;
				} catch (ClassNotFoundException e) {
					// An unresolvable class for one object is printed, and reading continues with
					// the next object.
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// Any I/O failure, including a rejected class, shows the message and returns false
			// with no summary.
			JOptionPane.showMessageDialog(frame, "Beim Import der Daten ist ein Fehler aufgetreten."
					+ "\n\nFehlermeldung:\n" + e.getMessage(), "Fehler beim Import", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		JOptionPane.showMessageDialog(frame, "Es wurde(n) "
				+ persons + " Person(en) mit insgesamt "
				+ cases + " Testergebnis(sen) importiert.",
				"Import erfolgreich", JOptionPane.INFORMATION_MESSAGE);
		return true;
	}

	/**
	 * Checks whether a class may occur in an import file.
	 * 
	 * @param name the name of the class as stored in the stream
	 * @return <code>true</code> if the class belongs to the data model or the core library
	 */
	private static boolean isImportableClass(String name) {
		// Array names such as "[[Ljava.lang.String;" lose all leading brackets and the "L...;"
		// wrapper, and the element name goes through the package test. A primitive array such as
		// "[I" reduces to one letter and is accepted; any other array form is rejected.
		String type = name;
		if (type.startsWith("[")) {
			while (type.startsWith("[")) {
				type = type.substring(1);
			}
			if (type.startsWith("L") && type.endsWith(";")) {
				type = type.substring(1, type.length() - 1);
			} else {
				/* array of primitive values */
				return type.length() == 1;
			}
		}
		// Plain names pass by prefix, so subpackages such as java.util.concurrent are accepted
		// along with the listed packages.
		return type.startsWith("de.valmevel.")
				|| type.startsWith("java.lang.")
				|| type.startsWith("java.util.")
				|| type.startsWith("java.math.")
				|| type.startsWith("java.time.");
	}

	@Override
	public void about() {
		// Columns 2 and 4 hold the logo and the text on row 2; the version block on row 4 spans
		// columns 2 to 5 through xyw with width 4, and the button sits right-aligned on row 6.
		JPanel panel = new JPanel(new FormLayout(
				"3dlu, 200px, 10dlu, 300px, 3dlu",
				"10dlu, pref, 5dlu, pref, 3dlu, pref, 10dlu"));

		CellConstraints cc = new CellConstraints();

		JLabel logo = new JLabel(IconManager.getImageIcon("customer_logo.png"));
		panel.add(logo, cc.xy(2, 2, "center, top"));

		JLabel desc = new JLabel("<html>Deutsche Adaption des WPPSI-IV<br><b>E. Mustermann "
				+ "und F. Musterfrau (Hrsg.)</b><br><br>Auswertungssoftware:<br><b>G. & "
				+ "H. Beispiel<br>http://www.auswertung.example</b><br><br>Vertrieb und Kontakt:<br>"
				+ "<b>Testverlag GmbH</b><br>Musterstraße 1<br>12345 Musterstadt<br><br>URL: "
				+ "http://www.testverlag.example<br>E-Mail: info@testverlag.example<br>Tel.: +49 (0) 00 "
				+ "00 000 0-0<br>FAX.: +49 (0) 00 00 000 0-10<br><br>");
		panel.add(desc, cc.xy(4, 2, "fill, top"));

		// Combines VERSION with the runtime's system properties and ends with
		// TestLabel.getUserDir(), the same folder the button below opens.
		String version = "<html><small><b>Produkt-Version: " + VERSION[0] + "."
				+ VERSION[1] + "." + VERSION[2] + "<br>"
				+ "Version der Java-Runtime: " + System.getProperty("java.runtime.version")
				+ ", " + System.getProperty("java.vm.name") + "<br>"
				+ "Pfad zur Java-Runtime: " + System.getProperty("java.home") + "<br>"
				+ "Hersteller der Runtime: " + System.getProperty("java.vendor") + "</b><br><br>"
				+ "Im Folgenden sehen Sie eine Tabelle der verwendeten Bibliotheken mit\r\n"
				+ "Angabe der jeweiligen Projekthomepage und der Lizenz, unter der die Programme stehen. "
				+ "Die Lizenztexte und Source-Codes sind auf den Projekthomepages verfügbar "
				+ "und werden auf Anfrage vom Softwarehersteller zur Verfügung gestellt.<br>"
				+ "<table border=1><tr><td><small><center>Bibliothek</center></small></td><td><small><center>Version</center></small></td>"
				+ "<td><small><center>Homepage</center></small></td><td><small><center>Lizenz</center></small></td></tr>"
				+ "<tr><td><small><center>JGoodies Forms<br>JGoodies Common</center></small></td>"
				+ "<td><small><center>1.8.0<br>1.8.1</center></small></td><td><small><center>"
				+ "http://www.jgoodies.com/</center></small></td>"
				+ "<td><small><center>BSD</center></small></td></tr>"
				+ "<tr><td><small><center>JFreeChart<br>JCommon</center></small></td>"
				+ "<td><small><center>1.0.17<br>1.0.22</center></small></td><td><small><center>"
				+ "http://www.jfree.org/jfreechart</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr>"
				+ "<tr><td><small><center>JExcelAPI</center></small></td>"
				+ "<td><small><center>2.6.12</center></small></td><td><small><center>"
				+ "https://sourceforge.net/projects/jexcelapi/</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr>"
				+ "<tr><td><small><center>iText</center></small></td>"
				+ "<td><small><center>2.1.7</center></small></td><td><small><center>"
				+ "http://www.itext.com</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr>"
				+ "<tr><td><small><center>JCalendar</center></small></td>"
				+ "<td><small><center>1.4</center></small></td><td><small><center>"
				+ "http://www.toedter.com/en/jcalendar/</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr>"
				+ "<tr><td><small><center>Apache PDFBox und Apache FontBox"
				+ "</center></small></td>"
				+ "<td><small><center>2.0.9</center></small></td><td><small><center>"
				+ "https://pdfbox.apache.org/</center></small></td>"
				+ "<td><small><center>Apache 2.0</center></small></td></tr>"
				+ "<tr><td><small><center>Apache Commons Logging"
				+ "</center></small></td>"
				+ "<td><small><center>1.2</center></small></td><td><small><center>"
				+ "http://commons.apache.org/proper/commons-logging/</center></small></td>"
				+ "<td><small><center>Apache 2.0</center></small></td></tr>"
				+ "<tr><td><small><center>H2</center></small></td>"
				+ "<td><small><center>1.4.185</center></small></td><td><small><center>"
				+ "http://www.h2database.com/</center></small></td>"
				+ "<td><small><center>MPL</center></small></td></tr>"
				+ "<tr><td><small><center>MariaDB</center></small></td>"
				+ "<td><small><center>2.4.3</center></small></td><td><small><center>"
				+ "https://mariadb.com/</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr>"
				+ "<tr><td><small><center>SQL Server</center></small></td>"
				+ "<td><small><center>8.4.1.0</center></small></td>"
				+ "<td><small><center>"
				+ "https://go.microsoft.com/fwlink/?linkid=833577</center>"
				+ "</small></td>"
				+ "<td><small><center>MIT</center></small></td></tr>"
				+ "<tr><td><small><center>PostgreSQL</center></small></td>"
				+ "<td><small><center>42.2.6</center></small></td>"
				+ "<td><small><center>"
				+ "https://jdbc.postgresql.org/</center>"
				+ "</small></td>"
				+ "<td><small><center>BSD-2-Clause</center></small></td></tr>"
				+ "<tr><td><small><center>JavaHelp"
				+ "</center></small></td>"
				+ "<td><small><center>2.0.5</center></small></td><td><small><center>"
				+ "http://javahelp.java.net/</center></small></td>"
				+ "<td><small><center>GPL (with classpath exception)</center></small></td></tr>"
				+ "<tr><td><small><center>Crystal Project (Icons)</center></small></td><td><small><center>"
				+ "</center></small></td><td><small><center>"
				+ "http://www.everaldo.com/crystal/</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr></table><br><br><br>"
				+ "<b>Dateipfad zur Datenbank:</b> "
				+ TestLabel.getUserDir() + "</small>";

		JLabel versionInfo = new JLabel(version);
		panel.add(versionInfo, cc.xyw(2, 4, 4, "fill, fill"));

		JButton dir = new JButton("Arbeitsverzeichnis öffnen");
		dir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FileUtil.openDirectory(TestLabel.getUserDir());
			}
		});
		panel.add(dir, cc.xyw(2, 6, 4, "right, center"));

		Message.displayAboutBox(frame, "Über das Programm ...", panel, JOptionPane.INFORMATION_MESSAGE, 550, 350);
	}

	@Override
	public void checkForUpdates(boolean silent) {
		// A silent call does nothing at all. A non-silent call opens the page, and any failure of
		// Desktop.browse or URI parsing leads to the dialog that names the address.
		if (!silent) {
			try {
				Desktop.getDesktop().browse(new URI(HOMEPAGE));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, "Die Update-Seite konnte nicht aufgerufen werden."
						+ "\nInformationen zu Programm-Updates finden Sie unter \n" + HOMEPAGE,
						"Fehler beim Starten des Browsers", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	@Override
	public void aggregate(long[] personIDs) {
		// suffix and filter are parallel arrays: index 0 is Excel with ".xls", and index 1 is
		// tab-separated text with ".txt".
		String[] suffix = new String[] { "xls", "txt" };
		FileNameExtensionFilter[] filter = new FileNameExtensionFilter[] {
				new FileNameExtensionFilter("Excel-Datei", "xls"),
				new FileNameExtensionFilter("TAB-getrennte Text-Datei", "txt")
		};
		String file = TestLabel.path + File.separator + "WPPSI4-data";
		// The cursor is reset before the modal save dialog opens.
		setWaitingCursor(false);
		String[] filenameTmp = FileDialog.showFileSaveDialog(frame, file, filter);

		// The result is read as the path at index 0 and the chosen filter's description at index
		// 1; an empty array or an empty path means the user cancelled.
		if (filenameTmp.length == 0
				|| filenameTmp[0].equals("")) {
			return;
		}
		int exIndex = 0;

		// The choice is matched by description text, so every other description, Excel included,
		// keeps index 0.
		if (filenameTmp[1].equals("TAB-getrennte Text-Datei")) {
			exIndex = 1;
		}

		String filename = filenameTmp[0];

		// The suffix is added only when missing: "results" with the text filter becomes
		// "results.txt", while "results.xls" with that filter becomes "results.xls.txt".
		if (!filename.endsWith("." + suffix[exIndex])) {
			filename += "." + suffix[exIndex];
		}
		// Updated before writing, so the remembered folder changes even if the write fails.
		TestLabel.path = new File(filename).getParent();
		if (exIndex == 1) {
			try {
				boolean ok = false;
				// An exception while aggregating or saving shows the aggregation error and
				// returns. A false result is turned into an IOException so it reaches the
				// write-error dialog below.
				try { ok = FileUtil.saveText(new File(filename), Aggregator.aggregate(personIDs)); }
				catch (Exception e) { e.printStackTrace();
				JOptionPane.showMessageDialog(frame, "Beim Aggregieren der Daten ist ein Fehler aufgetreten.", "Fehler beim Aggregieren", JOptionPane.ERROR_MESSAGE);
				return; }
				if (!ok)
					throw new IOException();
				JOptionPane.showMessageDialog(frame, "Das Aggregieren wurde erfolgreich abgeschlossen.", "Aggregieren beendet", JOptionPane.INFORMATION_MESSAGE);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(frame,
						"Beim Versuch, in die Datei " + filename
								+ "\nzu schreiben ist ein Fehler aufgetreten.\n\nBitte überprüfen Sie, ob die Datei nicht bereits von einem anderen Programm geöffnet oder schreibgeschützt ist.",
						"Fehler beim Schreibzugriff!",
						JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// A success message appears only when write returns true; on false this method shows
			// nothing.
			if (AggregateExcel.write(personIDs, new File(filename))) {
				JOptionPane.showMessageDialog(frame, "Das Aggregieren wurde erfolgreich abgeschlossen.", "Aggregieren beendet", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	@Override
	public void personAdministration() {
		// Each call builds a new PersonAdministration; newPerson uses the same class with true,
		// and administratePerson passes a person id.
		frame.changePanel(new PersonAdministration(this, false).getPanel());
	}

	@Override
	public void calculator() {
		// Thresholds are added from 2 down to negative infinity, so the last label has a bound
		// below every finite value.
		Evaluation evaluation = new Evaluation();
		evaluation.add(2, "<html><b>Bewertung:</b> weit überdurchschnittlich");
		evaluation.add(1, "<html><b>Bewertung:</b> überdurchschnittlich");
		evaluation.add(-1, "<html><b>Bewertung:</b> durchschnittlich");
		evaluation.add(-2, "<html><b>Bewertung:</b> unterdurchschnittlich");
		evaluation.add(-5, "<html><b>Bewertung:</b> weit unterdurchschnittlich");
		evaluation.add(Double.NEGATIVE_INFINITY, "<html><b>Bewertung:</b> sehr niedrig");
		new NormFrame(evaluation, "normwertrechner", "", "WPPSI4-Auswertungsprogramm", -1, 1);
	}

	@Override
	public void displayProtocol(long sessionid) {
		// A negative id means no session was chosen, so the selection view opens instead of a
		// report.
		if (sessionid < 0) {
			new DataSelection(this);
			return;
		}
		try {
			// Read from this class's package node directly; 0, the default, selects the internal
			// viewer. Any exception while building it falls through to PDF generation below.
			int viewerSetting = Preferences.userNodeForPackage(WPPSI4.class).getInt("viewer", 0);
			try {
				if (viewerSetting == 0) {
					ReportViewer report = new ReportViewer(sessionid, getReference());
					JPanel rP = report.getPanel();
					rP.revalidate();
					frame.changePanel(rP, report.getToolBar());
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The PDF goes to a temporary file that is deleted when the JVM exits, so it lasts
			// only for this run.
			TestSession session = NormCalculator.normalize(sessionid);
			Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());
			File file = File.createTempFile("WPPSI4_Protokoll", ".pdf");
			file.deleteOnExit();

			// The first age element selects the generator: 4 or more uses ReportGenerator4to7, and
			// 3 or less uses ReportGenerator2to3.
			if (session.getAge()[0] > 3) {
				new ReportGenerator4to7(person, session, file);
			} else {
				new ReportGenerator2to3(person, session, file);
			}
			try {
				Desktop.getDesktop().open(file);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame,
						"Die Datei konnte nicht im externen Programm geöffnet werden.\n"
								+ "Bitte überprüfen Sie, ob Sie ein Programm zur Anzeige von PDF-Dateien\n"
								+ "installiert haben, oder stellen Sie die Anzeige in den Einstellungen auf\n"
								+ "die interne Anzeige um.",
						"Fehler",
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (IOException e) {
			// Reached when createTempFile, or another call in this block, throws IOException.
			JOptionPane.showMessageDialog(frame, "Es konnte keine temporäre Datei zur Generierung des Protokolls angelegt werden.",
					"Schreibfehler",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	@Override
	public void help() {
		HelpManager.show(frame, "einleitung", "WPPSI4-Auswertungsprogramm");
	}

	@Override
	public void newPerson() {
		frame.changePanel(new PersonAdministration(this, true).getPanel());
	}

	@Override
	public boolean save(File file, long[] personIDs) {
		// Writes one DataContainer per id, in array order, into a single object stream, which is
		// the format importDataBase reads. A null file or empty id array returns false before any
		// file is created.
		setWaitingCursor(true);
		if (file == null || personIDs.length == 0) {
			setWaitingCursor(false);
			return false;
		}
		try (FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream out = new ObjectOutputStream(fos)) {
			int i;
			for (i = 0; i < personIDs.length; i++) {
				Person person = DatabaseConnector.getInstance().getPerson(personIDs[i]);
				TestSession[] sessions = DatabaseConnector.getInstance().getTestSessions(personIDs[i]);
				DataContainer cont = new DataContainer(person, sessions);
				out.writeObject(cont);
			}
			out.flush();
			fos.flush();
		} catch (IOException e) {
			// By this point FileOutputStream may already have created the file, so a partly
			// written file can remain after the alert.
			setWaitingCursor(false);
			Message.displayAlert(frame, "Fehler!",
					"<html><h1>Fehler beim Schreibzugriff</h1><p>"
							+ "Beim Versuch, in die Datei " + file.toString()
							+ " zu schreiben ist ein Fehler aufgetreten.</p><p>"
							+ "Bitte überprüfen Sie, ob die Datei nicht bereits von einem anderen Programm geöffnet oder schreibgeschützt ist.</p>");
			return false;
		}
		setWaitingCursor(false);
		return true;
	}

	@Override
	public void end() {
		try {
			// Both stores are disconnected, and any exception is swallowed so shutdown still
			// reaches the preference writes and the exit.
			DatabaseConnector.getConnector().getLocalStore().disconnect();
			DatabaseConnector.getConnector().getServerStore().disconnect();
		} catch (Exception e) {
		}
		// Window geometry is stored as strings under posx, posy, width and height, and the
		// maximized state as "true" or "false".
		TestLabel.PREFS.put("posx", "" + (int) frame.getLocation().getX());
		TestLabel.PREFS.put("posy", "" + (int) frame.getLocation().getY());
		TestLabel.PREFS.put("width", "" + frame.getWidth());
		TestLabel.PREFS.put("height", "" + frame.getHeight());

		TestLabel.PREFS.put("maximized", "" + (frame.getExtendedState() == Frame.MAXIMIZED_BOTH));

		try {
			// When logging was never redirected these fields are null; the resulting exception is
			// swallowed, and exit still follows.
			errorStream.flush();
			errorStream.close();
			fileErrorStream.flush();
			fileErrorStream.close();
		} catch (Exception e) {
		}

		// System.exit ends the JVM, including the database worker thread if it is still running.
		System.exit(0);
	}

	@Override
	public void back() {
		// Restores the panel last stored by updateLayout with savePanel true; before any such call
		// this is an empty JPanel.
		frame.changePanel(backupPanel);
	}

	@Override
	public void updateLayout(JPanel panel, boolean savePanel) {
		// Only a saved panel becomes the target of back(); others are shown without replacing it.
		if (savePanel) {
			backupPanel = panel;
		}
		frame.changePanel(panel);
	}

	@Override
	public JPanel getContentPane() {
		return frame.getPane();
	}

	@Override
	public JFrame getFrame() {
		return frame;
	}

	@Override
	public void setWaitingCursor(boolean wait) {
		// Sets the cursor on the frame only, so dialogs keep their own cursor.
		if (wait) {
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	@Override
	public void chart() {
		frame.changePanel(new NormScales().getPanel());
	}

	@Override
	public void copyDraft(long sessionID) {
		setWaitingCursor(true);
		// The HTML draft is loaded into a pane that is never shown; selectAll and copy put it on
		// the system clipboard through the pane's transfer handler.
		JTextPane tPane = new JTextPane();
		tPane.setEditorKit(new HTMLEditorKit());
		tPane.setText(DraftGenerator.generateDraft(sessionID));
		tPane.selectAll();
		tPane.copy();
		setWaitingCursor(false);
		JOptionPane.showMessageDialog(frame, "Der Kurzreport wurde in die Zwischenablage kopiert.");
	}

	public MainCallback getReference() {
		// Lets anonymous or nested code pass this instance as the MainCallback; the internal
		// ReportViewer receives it here.
		return this;
	}

	@Override
	public void settings() {
		// Gets the shared preferences node; a "serverChange" written there comes back through
		// preferenceChange.
		new SettingsDialog(frame, TestLabel.PREFS, TestLabel.REGISTRY_PORT, false);
	}

	@Override
	public void startDownload(String filename) {
		/* update installation */
		int r = JOptionPane.showConfirmDialog(frame,
				"Der Download ist komplett.\nSoll das Programm nun geschlossen und das Update installiert werden?",
				"Update installieren?", JOptionPane.YES_NO_OPTION);
		if (r == JOptionPane.YES_OPTION) {
			try {
				// The download is copied to a temporary ".exe" and opened, and both files are
				// marked for deletion on exit. end() then closes this program; if opening fails,
				// only a message is shown.
				File tempFile = File.createTempFile("wppsi4_update", ".exe");
				File source = new File(filename);
				source.deleteOnExit();
				tempFile.deleteOnExit();
				FileUtil.copyFile(source, tempFile);
				Desktop.getDesktop().open(tempFile);
				end();
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(frame, "Das Update konnte nicht gestartet werden.");
			}
		}
	}

	@Override
	public void administratePerson(long personid) {
		frame.changePanel(new PersonAdministration(this, personid).getPanel());
	}

	@Override
	public void administrateSession(long sessionid) {
		// The session is loaded first, because its person id leads to the birth array that
		// DataEntryPanel needs with both ids.
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
		int[] birth = DatabaseConnector.getInstance().getPerson(session.getPersonID()).getBirthDay();
		frame.changePanel(new DataEntryPanel(this, session.getPersonID(), session.getTestSessionID(), birth));
	}

	@Override
	public void backup() {
		FileNameExtensionFilter filter = new FileNameExtensionFilter("DB-Datei", "db");
		// With a single filter the dialog returns a plain string, empty on cancel; the start
		// folder is the "path" preference, falling back to TestLabel.path.
		String filename = FileDialog.showFileSaveDialog(frame,
				TestLabel.PREFS.get("path", TestLabel.path) + File.separator
						+ "wppsi4_datenbank.db",
				filter);
		if (filename.equals("")) {
			return;
		}
		if (!filename.endsWith(".db")) {
			filename += ".db";
		}
		DatabaseConnector.getConnector().backup(filename);
		// Stored in the "path" preference, unlike aggregate, which updates only TestLabel.path.
		TestLabel.PREFS.put("path", new File(filename).getParent());
		personAdministration();
	}

	@Override
	public void restore() {

		int r =
				JOptionPane.showConfirmDialog(frame,
						"Beim Einspielen einer Datenbank wird die aktuell vom Programm verwendete Datenbank ersetzt.\n"
								+ "Die bereits vorhandenen Fälle gehen auf diese Weise verloren.\n\n"
								+ "Sind Sie sich sicher, dass Sie die vorhandene Datenbank überspielen wollen?",
						"Datenbank einspielen?", JOptionPane.YES_NO_CANCEL_OPTION);
		// Only YES proceeds; NO, CANCEL and closing the dialog leave the database unchanged.
		if (r == JOptionPane.YES_OPTION) {
			FileNameExtensionFilter filter = new FileNameExtensionFilter("DB-Datei", "db");
			String filename = FileDialog.showFileOpenDialog(frame,
					TestLabel.PREFS.get("path", TestLabel.path),
					filter);
			if (filename.equals("")) {
				return;
			}
			// A typed name that does not exist is rejected before restore is called, so the
			// current database is kept.
			if (!new File(filename).exists()) {
				JOptionPane.showMessageDialog(frame, "Die Datei existiert nicht. Das Einspielen wird abgebrochen.", "Fehler!", JOptionPane.ERROR_MESSAGE);
				return;
			}
			DatabaseConnector.getConnector().restore(filename);
			TestLabel.PREFS.put("path", new File(filename).getParent());
			personAdministration();
		}
	}

	@Override
	public void preferenceChange(PreferenceChangeEvent evt) {
		String key = evt.getKey();
		// Other keys are ignored. For "serverChange" the location is read again, transfer is
		// enabled only above 0, and the administration view is rebuilt on the new connection.
		if (key.equals("serverChange")) {
			int location = TestLabel.PREFS.getInt("location", 0);
			frame.setDataTransferEnabled(location > 0);
			JOptionPane.showMessageDialog(frame, "Die Datenbankeinstellungen wurden geändert.", "Datenbankeinstellungen", JOptionPane.INFORMATION_MESSAGE);
			personAdministration();
		}
	}

	@Override
	public void transfer() {
		try {
			// If building the transfer panel throws, the person administration view is shown
			// instead, with no message.
			frame.changePanel(new DataTransfer().getPanel());
		} catch (Exception e) {
			personAdministration();
		}
	}
}

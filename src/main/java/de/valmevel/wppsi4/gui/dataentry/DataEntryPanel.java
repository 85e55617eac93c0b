package de.valmevel.wppsi4.gui.dataentry;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.icons.IconManager;
import de.valmevel.wppsi4.computation.AgeCalculator;
import de.valmevel.wppsi4.computation.DatabaseConnector;
import de.valmevel.wppsi4.data.TestSession;
import de.valmevel.wppsi4.interfaces.MainCallback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Panel for entering the raw data of the WPPSI-IV test. 
 */
public class DataEntryPanel extends JPanel
{

	private static final long serialVersionUID = 4189867325047557442L;
	/**
	 * Tab panel to allow several panels
	 */
	protected final JTabbedPane tabbedPane = new JTabbedPane();
	
	/**
	 * Subtest data panel
	 */
	private SubtestData2 subtestData;
	
	/**
	 * Behavioral observation panel
	 */
	private BehavioralObservation behavioralObservation;
	
	/**
	 * The last tab panel is the behavioral panel
	 */
	private JPanel behavioralPanel = new JPanel();
	
	/**
	 * Labels of the four buttons
	 */
	private final String[] BUTTON_LABELS =
		{"Datenverwaltung", "Zur\u00fccksetzen", "Speichern", "Protokoll"};
	
	/**
	 * Array containing the four buttons
	 */
	protected final JButton[] button = new JButton[4];
	
	/**
	 * If the session has not yet been saved then it carries a -1
	 */
	private long sessionid = -1L;
	
	/**
	 * Callback instance to communicate with the general application
	 */
	MainCallback callback;
	
	/**
	 * Id of the person whose subtest data are displayed
	 */
	private long personid = -1L;
	
	/**
	 * Birth date of the child (year, month, day)
	 */
	private final int[] birth;
	
	/**
	 * Set if the DataEntryPanel could not be created completely
	 * because no test form has been selected during creation.
	 */
	private boolean exit = false;
	
	/**
	 * Constructor for entering the data of a new test session
	 * @param callback {@link MainCallback} instance used to communicate with the application
	 * @param personid id of the person whose data are acquired
	 * @param birth birth date of that person
	 */
	public DataEntryPanel(MainCallback callback, long personid, int[] birth)
	{
		this.personid = personid;
		this.callback = callback;
		this.birth = birth;
		// The buttons are created before the form dialog, so they exist even when the dialog is
		// cancelled and construction stops early.
		initButtonPanel();
		behavioralObservation = new BehavioralObservation(); /* does not contain any observation data at creation time */
		/* Before creating the SubtestData panel the testform has to be selected */
		int suggested = suggestForm(birth);
		/* Formen brauchen nicht übersetzt zu werden */
		String[] forms = { "Testform 2 bis 3 Jahre", "Testform 4 bis 7 Jahre" };
		// Preselects the form suggested by the child's age. The dialog returns null on Escape or
		// closing, otherwise one of the forms strings.
		String input = (String)JOptionPane.showInputDialog(this, "Bitte w\u00e4hlen Sie die Testform:",
		    "Testform", JOptionPane.QUESTION_MESSAGE, new ImageIcon(IconManager.
		    getImage("logo.png")), forms, forms[suggested]);
		boolean form4to7 = false;
		// On cancel, subtestData stays null and init() never runs, so the panel stays empty;
		// callers have to check isExit() and not show it.
		if (input == null) { /* Escape was pressed */
			exit = true;
			callback.administratePerson(personid);
			return;
		}
		if (input.equals(forms[1]))
		{ /* Form 4 bis 7 */
			form4to7 = true;
		} else {
			if (input.equals(forms[0])) {
				form4to7 = false; /* 2 bis 3 */
			} else {
				// Any value other than the two form strings is handled like a cancel.
				exit = true;
				callback.administratePerson(personid);
				return;
			}
		}
		subtestData = new SubtestData2(personid, form4to7); /* does not contain any data at creation time either */
		init();
	}
	
	/**
	 * Constructor for displaying the data of an existing test session
	 * @param callback {@link MainCallback} instance to communicate with the application
	 * @param personid id of the person
	 * @param sessionid id of the test session
	 * @param birth birth date of the person
	 */
	public DataEntryPanel(MainCallback callback, long personid, long sessionid, int[] birth)
	{
		this.personid = personid;
		this.callback = callback;
		// A non-negative sessionid makes storeData update this session instead of inserting a new
		// one.
		this.sessionid = sessionid;
		this.birth = birth;
		initButtonPanel();
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
		behavioralObservation = new BehavioralObservation(session);
		subtestData = new SubtestData2(session);
		init();
	}
	
	/**
	 * Initializes the SubtestData panel and Behavioral Observation panel 
	 */
	private void init()
	{
		setName("dataentry");
		// Tab order matters: index 0 holds the raw data and index 1 the observations; the reset
		// action removes and re-adds the tabs by these indices.
		tabbedPane.addTab("Rohwerte", subtestData.getPanel());
		behavioralPanel = behavioralObservation.getPanel(); /* contains the comments */
		tabbedPane.addTab("Verhaltensbeobachtungen", behavioralPanel);
		// Row 1 holds the tabs and takes all extra height; row 3 holds the buttons, with 7dlu
		// above and 8dlu below.
		FormLayout layout = new FormLayout("center:pref:grow",
		    "pref:grow, 7dlu, center:pref, 8dlu");
		CellConstraints cc = new CellConstraints();
		setLayout(layout);
		add(tabbedPane, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));
		FormLayout buttonLayout = new FormLayout("pref, 3dlu, pref, 3dlu, pref, 3dlu, pref", "pref");
		// Grouping the four button columns gives all buttons the same width.
		buttonLayout.setColumnGroups(new int[][] { { 1, 3, 5, 7 } });
		JPanel buttonPanel = new JPanel(buttonLayout);
		buttonPanel.add(button[0], cc.xy(1, 1)); /* Data administration dialog */
		buttonPanel.add(button[1], cc.xy(3, 1)); /* Reset data */
		buttonPanel.add(button[2], cc.xy(5, 1)); /* Save data */
		buttonPanel.add(button[3], cc.xy(7, 1)); /* Save data and display the protocol */
		add(buttonPanel, cc.xy(1, 3));
	}
	
	/**
	 * Initializes the buttons
	 */
	private void initButtonPanel()
	{
		// Indices must match BUTTON_LABELS (0 administration, 1 reset, 2 save, 3 protocol); the
		// loop at the end pairs labels and listeners by index.
		ActionListener[] actionListener = new ActionListener[4]; /* initialize action listeners for all buttons */
		
		actionListener[0] = new ActionListener() /* Data administration dialog */
				{
					public void actionPerformed(ActionEvent e)
					{
						int answer = JOptionPane.showConfirmDialog(tabbedPane,
						    "Sollen die Eingaben gespeichert werden?", "Speichern?",
						    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						// Closing the dialog without an answer keeps the user on this panel.
						if (answer == JOptionPane.YES_OPTION) {
							TestSession session = storeData();
							// Null means the data checks or the database write failed; the user may
							// stay and correct the data or leave without saving.
							if (session == null) {
								int errorAnswer = JOptionPane.showConfirmDialog(tabbedPane,
								    "Bei der Pr\u00fcfung der Daten wurde ein schwerer Fehler festgestellt.\n" +
					    			"Die Daten k\u00f6nnen nicht gespeichert werden. M\u00f6chten Sie trotzdem\n" +
					    			"zur Personenverwaltung zur\u00fcckkehren?",
					    			"Fehler!", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
								if (errorAnswer != JOptionPane.YES_OPTION)
								{
									tabbedPane.setSelectedIndex(0);
									return;
								}
								callback.administratePerson(personid); /* reverts to person */
							} else {
								callback.administratePerson(personid); /* reverts to person */
							}
						} else if (answer == JOptionPane.NO_OPTION) {
							callback.administratePerson(personid); /* reverts to person */
						}
					}
				};
		actionListener[1] = new ActionListener() /* sets the data to default values (deletes all entered data) */
				{
					public void actionPerformed(ActionEvent e)
					{
						/* Formen brauchen nicht übersetzt zu werden */
						String[] forms = { "Testform 2 bis 3 Jahre", "Testform 4 bis 7 Jahre" };
						String input = (String)JOptionPane.showInputDialog(tabbedPane,
						    "Bitte w\u00e4hlen Sie die Testform:",
						    "Testform", JOptionPane.QUESTION_MESSAGE, new ImageIcon(
						    IconManager.getImage("logo.png")), forms, forms[suggestForm(birth)]);
						boolean form4to7 = false;
						// Cancelling keeps all entered data.
						if (input == null) { /* Escape oder X gedrückt */
							return;
						}
						if (input.equals(forms[1]))
						{ /* Testform 4 bis 7 */
							form4to7 = true;
						} else {
							if (input.equals(forms[0])) {
								form4to7 = false; /* 2 bis 3 */
							} else {
								return;
							}
						}
						// Index 1 is removed first, because removing index 0 first would shift the
						// observation tab to index 0.
						tabbedPane.removeTabAt(1); /* Behavioral Obs Panel */
						tabbedPane.removeTabAt(0); /* SubtestData2 Panel */
						// sessionid is kept, so saving after a reset overwrites the stored session
						// with the new data.
						subtestData = new SubtestData2(personid, form4to7); /* does not contain any data at creation time either */
						behavioralObservation = new BehavioralObservation();
						behavioralPanel = behavioralObservation.getPanel();
						tabbedPane.addTab("Rohwerte", subtestData.getPanel());
						tabbedPane.addTab("Verhaltensbeobachtungen", behavioralPanel);
						tabbedPane.setSelectedIndex(0);
					}
				};
		actionListener[3] = new ActionListener() /* Stores the data and displays the protocol */
				{
					public void actionPerformed(ActionEvent e)
					{
						// The protocol is shown only for a session that exists in the database;
						// sessionid stays -1 when the insert failed.
						TestSession session = storeData();
						if (sessionid < 0 || session == null)
						{ /* Could not be stored because of failed checks */
							JOptionPane.showMessageDialog(tabbedPane,
							    "Bitte \u00fcberpr\u00fcfen Sie die Eingaben.", "Fehler",
							    JOptionPane.ERROR_MESSAGE);
						} else if (sessionid > -1) {
							callback.displayProtocol(sessionid);
						}
					}
				};
		actionListener[2] = new ActionListener() /* Saves the data in the database */
				{
					public void actionPerformed(ActionEvent e)
					{
						// Same check as for the protocol button: failed data checks or a failed
						// database write both show the error.
						TestSession session = storeData();
						if (sessionid < 0 || session == null)
						{ /* Could not be stored because of failed checks */
							JOptionPane.showMessageDialog(tabbedPane,
							    "Bitte \u00fcberpr\u00fcfen Sie die Eingaben.", "Fehler",
							    JOptionPane.ERROR_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(tabbedPane,
							    "Die Daten wurden gespeichert.", "Speichern",
							    JOptionPane.INFORMATION_MESSAGE);
						}
					}
				};

		for (int i = 0; i < button.length; ++i) /* assigns labels and listeners */
		{
			button[i] = new JButton(BUTTON_LABELS[i]);
			button[i].addActionListener(actionListener[i]);
		}
	}
	
	/**
	 * Stores the acquired data. If permitted, it stores the testSession object also
	 * in the database
	 * @return the testSession object or null if the checks of the data or the database write failed
	 */
	private TestSession storeData()
	{
		TestSession session = null;
		// getData returns null when its checks fail and has then already shown the error dialog.
		session = subtestData.getData();
		if (session == null)
		{ /* checks failed, Error dialog was displayed */
			return session;
		}
		session.setPersonID(personid);
		session.setComments(behavioralObservation.getComments());
		String log = "";
		// -1 marks a session that has never been stored.
		if (sessionid == -1)
		{ /* creates a new testsession */
			// On success the new id is kept, so later saves update this session instead of
			// inserting it again.
			sessionid = DatabaseConnector.getInstance().insertTestSession(
			    personid, session);
			if (sessionid == -1)
			{ // error while storing
				log =
				    "Die Testergebnisse konnten nicht in der Datenbank abgelegt " +
				    "werden.";
			}
		} else { // testSession already exists in the database
			session.setTestSessionID(sessionid); // set id for use in the query
			// updateTestSession returns an error text that is empty on success; any non-empty text
			// is shown below.
			log = DatabaseConnector.getInstance().updateTestSession(session);
		}
		if (log.length() > 0)
		{
			JOptionPane.showMessageDialog(
			    tabbedPane,
			    "Beim Speichern der Daten ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
			        + log, "Speichern fehlgeschlagen", JOptionPane.ERROR_MESSAGE);
			// a failed database write counts as not stored, like failed checks
			return null;
		}
		return session;
	}
	
	/**
	 * Enables or disables the Save and Protocol buttons
	 * @param active true if buttons and tabs are to be activated or false 
	 */
	public void activateButtons(boolean active)
	{
		// Only Save and Protocol are toggled; administration and reset stay usable.
		button[2].setEnabled(active);
		button[3].setEnabled(active);
		try {
			if (active) {
				for (int i = 2; i < tabbedPane.getTabCount(); i++) {
					tabbedPane.setEnabledAt(i, true); // 0 and 1 are enabled in any case
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calculates the age of the child and returns the index of the recommended test form.
	 * @param birth birth date of the child formatted as an array containing year, month, and day field value
	 * @return 0 for Testform 2 bis 3, 1 for Testform 4 bis 7
	 */
	private int suggestForm(int [] birth)
	{
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1 to match the year, month 1-12, day layout of
		// birth.
		int[] current = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
		int [] age = AgeCalculator.computeAgeSilent(birth, current);
		// An age whose first field is below 4 selects index 0, the 2-to-3 form; everything from 4
		// on, including above 7, selects the 4-to-7 form.
		if (age[0] < 4) {
			return 0;
		} else {
			return 1;
		}
	}
	
	/**
	 * Tells whether the panel should be left. This is required, if the DataEntryPanel
	 * construction did not succeed, e.g. because the test form has not been selected. 
	 * @return true if the panel construction did not succeed, false otherwise.
	 */
	public boolean isExit()
	{
		return exit;
	}
}

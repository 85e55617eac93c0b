/*
 * Shows a Swing form for entering a new test person or editing a stored one: names, birth date,
 * ID, address, sex, handedness and free notes. Each constructor sets the apply listener, then
 * calls initComponents, which installs field documents and creates the cancel, reset and apply
 * buttons from the index-matched BUTTON and actionListener arrays; the editing constructor then
 * loads the person from DatabaseConnector and fills the fields. Apply runs storeData, which checks
 * the birth date through getBirthDate and an age window through AgeCalculator, checks the names,
 * and then inserts or updates the person and hands control back through AdminCallback. personid is
 * the shared state that decides between insert and update.
 */
package de.valmevel.wppsi4.gui.administration;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;

import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.tools.gui.documents.StringDocument;
import de.valmevel.tools.gui.documents.StyledStringDocument;
import de.valmevel.wppsi4.computation.AgeCalculator;
import de.valmevel.wppsi4.computation.DatabaseConnector;
import de.valmevel.wppsi4.data.DateException;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.interfaces.AdminCallback;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class EditPerson {
	/**
	 * Index 0 cancels, 1 resets and 2 applies, the same order as BUTTON and actionListener.
	 */
	private final JButton[] button = new JButton[3];
	private final JTextField forename = new JTextField(30), lastname = new JTextField(30);
	private final JLabel birthLabel = new JLabel("Geburtsdatum"), forenameLabel = new JLabel("Vorname"),
			lastnameLabel = new JLabel("Nachname");
	/**
	 * The date chooser uses the pattern dd.MM.yyyy, an input mask, and '-' as the placeholder
	 * character for mask positions not yet typed.
	 */
	final JDateChooser birth = new JDateChooser("dd.MM.yyyy", "##.##.####", '-');
	private final JTextField street = new JTextField(22), streetNumber = new JTextField(4), plz = new JTextField(5),
			id = new JTextField(5), domicile = new JTextField(21);
	private final JLabel modificationLabel = new JLabel("letzte \u00c4nderung");
	private final JTextField mod = new JTextField(30);
	/**
	 * The selected index of each box is stored as the person's sex or handedness value; handedBox
	 * index 0, "---", means no entry.
	 */
	private final JComboBox<String> sexBox = new JComboBox<String>(TestLabel.SEX_ADJECTIVE),
			handedBox = new JComboBox<String>(new String[] { "---", "rechtsh\u00e4ndig", "linksh\u00e4ndig" });
	private final JTextPane annotation = new JTextPane();
	private final JScrollPane scrollPane = new JScrollPane(annotation);

	/**
	 * Entry 2 is set by each constructor before initComponents runs, because that method attaches
	 * all three listeners to the buttons when it creates them.
	 */
	private final ActionListener[] actionListener = new ActionListener[3];

	// the administration which requested the current panel
	final AdminCallback call;

	private static final String[] BUTTON = { "Abbrechen", "Zur\u00fccksetzen", "\u00dcbernehmen" };

	/**
	 * Stays -1 for a person not yet stored; storeData then replaces it with the id that
	 * insertPerson returns.
	 */
	private  long personid = -1;

	/**
	 * Form for a new person: the modification date is hidden because nothing is stored yet.
	 */
	public EditPerson(AdminCallback aCall) {
		call = aCall;
		actionListener[2] = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				storeData();
			}
		};
		modificationLabel.setVisible(false);
		mod.setVisible(false);
		initComponents();
		// The focus request waits on the event queue, so it runs after the constructor and the
		// caller's current work have finished.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				forename.requestFocus();
			}
		});
	}

	public EditPerson(AdminCallback aCall, long personid) {
		call = aCall;
		this.personid = personid;
		actionListener[2] = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// storeData shows the person's administration itself once the data are stored
				storeData();
			}
		};
		// Runs before the fields are filled, because installing a new document replaces any text
		// already in a field.
		initComponents();
		Person person = DatabaseConnector.getInstance().getPerson(personid);
		modificationLabel.setVisible(true);
		mod.setVisible(true);
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.GERMAN);
		// The stored modification value is read as milliseconds for Date and shown as a long
		// German date.
		mod.setText(df.format(new Date(person.getModification())));
		forename.setText(person.getFirstName());
		lastname.setText(person.getLastName());
		street.setText(person.getStreet());
		id.setText(person.getTestPersonID());
		if(person.getStreetNumber().length() > 0)
			streetNumber.setText(person.getStreetNumber());
		// Restores leading zeros, for example 1067 becomes "01067"; zero or negative leaves the
		// field empty.
		if(person.getPlz() > 0){
			DecimalFormat df0 = new DecimalFormat("00000");
			plz.setText(df0.format(person.getPlz()));
		}
		domicile.setText(person.getDomicile());
		// The array is ordered year, month, day; for example {2015, 3, 7} becomes "7.3.2015",
		// which parses to 7 March 2015.
		int[] birthday = person.getBirthDay();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		try {
			birth.setDate(dateFormat.parse(birthday[2] + "." + birthday[1] + "." + birthday[0]));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		if(person.getSex() > 0)
			sexBox.setSelectedIndex(person.getSex());
		if(person.getHandedness() > 0)
			handedBox.setSelectedIndex(person.getHandedness());
		annotation.setText(person.getComment());
		birthday[0] = person.getBirthDay(0);
		birthday[1] = person.getBirthDay(1);
		birthday[2] = person.getBirthDay(2);
	}

	/**
	 * store the data in the form
	 * 
	 * @return false, if there are input errors, true otherwise
	 */
	private boolean storeData() {
		boolean success = true;
		Person person = new Person();
		person.setId(personid);
		// Labels are reset to black first, so red marks from an earlier failed attempt disappear
		// once the input is fixed.
		forenameLabel.setForeground(Color.black);
		lastnameLabel.setForeground(Color.black);
		birthLabel.setForeground(Color.black);
		int[] birthDate = new int[3];
		// an exception is thrown, if the birth date format is not correct
		try {
			// The date is formatted before getBirthDate's own try block, so an exception from
			// reading the chooser reaches this catch instead of getBirthDate's dialog.
			birthDate = getBirthDate();
		} catch (Exception e) {
			birthLabel.setForeground(Color.red);
			success = false;
			JOptionPane.showMessageDialog(scrollPane,
					"Die Angaben zum Geburtstag sind fehlerhaft oder fehlen ganz.\nBitte \u00fcberpr\u00fcfen Sie das Datum.",
					"Geburtstag", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// the date is outside the valid range; getBirthDate has already informed the user
		if (birthDate == null) {
			birthLabel.setForeground(Color.red);
			return false;
		}
		if (success) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			// The formatted date is split into day, month and year and reordered as year, month,
			// day, the order used by AgeCalculator.
			String[] date = dateFormat.format(birth.getDate()).split("\\.");
			int[] birthday = new int[3];
			birthday[0] = Integer.valueOf(date[2]);
			birthday[1] = Integer.valueOf(date[1]);
			birthday[2] = Integer.valueOf(date[0]);
			// Today's date comes from the computer clock and uses the same year, month, day order.
			String[] cdate = dateFormat.format(new Date()).split("\\.");
			int[] current = new int[3];
			current[0] = Integer.valueOf(cdate[2]);
			current[1] = Integer.valueOf(cdate[1]);
			current[2] = Integer.valueOf(cdate[0]);
			try {
				int[] age = AgeCalculator.computeAge(birthday, current);
				// age[0] is years and age[1] months; the accepted window is 2;6 to 7;7, so {2,5}
				// and {7,8} prompt while {2,6} and {7,7} pass without a prompt. OK keeps the
				// input, any other answer fails the save.
				if (age[0] < 2 || (age[0] == 2 && age[1] < 6) || age[0] > 7 || (age[0] == 7 && age[1] > 7)) {
					int r = JOptionPane.showConfirmDialog(birth,
							"Das Alter der Testperson liegt entsprechend der Uhr des Computers au\u00dferhalb des Bereichs von 2;6 bis 7;7 Jahren.\nM\u00f6chten Sie dennoch weitermachen?",
							"Datumsangabe", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
					if (r != JOptionPane.OK_OPTION)
						success = false;
				}
			} catch (DateException e) {
				int r = JOptionPane.showConfirmDialog(birth,
						"Das Alter der Testperson liegt entsprechend der Uhr des Computers au\u00dferhalb des Bereichs von 2;6 bis 7;7 Jahren.\nM\u00f6chten Sie dennoch weitermachen?",
						"Datumsangabe", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
				if (r != JOptionPane.OK_OPTION)
					success = false;
			}
		}
		// Empty names show no dialog; the label turns red and the beep at the end reports the
		// failure.
		if (forename.getText().length() == 0) {
			forenameLabel.setForeground(Color.red);
			success = false;
		}
		if (lastname.getText().length() == 0) {
			lastnameLabel.setForeground(Color.red);
			success = false;
		}
		// The Person is filled even after a failed check, but it is only written when success
		// holds.
		person.setFirstName(forename.getText());
		person.setLastName(lastname.getText());
		person.setBirthDay(birthDate);
		person.setStreet(street.getText());
		person.setSex(sexBox.getSelectedIndex());
		person.setComment(annotation.getText());
		person.setTestPersonID(id.getText());
		person.setHandedness(handedBox.getSelectedIndex());
		person.setStreetNumber(streetNumber.getText());
		// A postal code that fails to parse, such as an empty field, is not set on the Person, and
		// the save continues.
		try {
			person.setPlz(Integer.parseInt(plz.getText()));
		} catch (Exception e) {

		}
		person.setStreet(street.getText());
		person.setDomicile(domicile.getText());
		if (success) {
			String log = "";
			// A negative id means a new person; insertPerson returns -1 on failure, which keeps
			// personid negative, so a later apply tries another insert.
			if (personid < 0) {
				personid = DatabaseConnector.getInstance().insertPerson(person);
				if (personid == -1)
					log = "Beim Einf\u00fcgen der Person in die Datenbank ist ein Fehler aufgetreten.";
			} else {
				// When editing, the new birth date is compared field by field with the stored one,
				// because a changed birth date is refused once test sessions exist for this
				// person.
				Person p = DatabaseConnector.getInstance().getPerson(personid);
				int[] storedBirthDate = p.getBirthDay();
				long[] sessionids = DatabaseConnector.getInstance().getTestSessionIndexes(personid);
				boolean ageInconsistant = false;
				if(birthDate[0] != storedBirthDate[0] || birthDate[1] != storedBirthDate[1] || birthDate[2] != storedBirthDate[2])
					ageInconsistant = true;
				if(sessionids.length > 0 && ageInconsistant) {
					JOptionPane.showMessageDialog(scrollPane,
								"Eine \u00c4nderung des Geburtstages ist nicht m\u00f6glich, da bereits Testergebnisse eingetragen sind,\nund hierdurch die Normwerte beeinflusst w\u00fcrden.",
								"\u00c4nderung nicht m\u00f6glich", JOptionPane.ERROR_MESSAGE);
						return false;
					}
				// updatePerson returns an error text, and an empty text means the update
				// succeeded.
				log = DatabaseConnector.getInstance().updatePerson(person);
			}
			if (log.length() > 0) {
				JOptionPane.showMessageDialog(scrollPane, log, "Speicherfehler", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// On success the administration view is given the stored id, which is new or
			// unchanged.
			call.administration(personid);
			return true;
		} else {
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
	}

	/**
	 * Each call builds a new panel around the same component instances, and Swing moves a
	 * component that is added to a new parent, so only the latest panel shows the fields.
	 */
	public JPanel getPanel() {
		CellConstraints cc = new CellConstraints();
		// Labels go in column 1 and fields in column 3; the 20dlu rows separate the person block
		// (rows 3–9), the address block (11–13) and the remaining data (15–19), and row 23 grows
		// with the notes pane.
		FormLayout layout = new FormLayout(
				"right:pref, 10dlu, left:pref:grow",
				"3dlu, 0px, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 20dlu, pref, 3dlu, pref, 20dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref:grow, 10dlu, pref");
		ButtonBarBuilder buttonPanel = new ButtonBarBuilder();
		buttonPanel.addButton(button[0]).addRelatedGap().addButton(button[1]).addRelatedGap().addButton(button[2]);
		JPanel panel = new JPanel(layout);
		panel.add(forenameLabel, cc.xy(1, 3));
		panel.add(forename, cc.xy(3, 3, "left, center"));
		panel.add(lastnameLabel, cc.xy(1, 5));
		panel.add(lastname, cc.xy(3, 5, "left, center"));
		panel.add(birthLabel, cc.xy(1, 7));
		panel.add(birth, cc.xy(3, 7, "fill, center"));
		panel.add(new JLabel("ID"), cc.xy(1, 9));
		panel.add(id, cc.xy(3, 9, "left, center"));
		// Street and house number share one cell through a nested panel; postal code and place are
		// combined the same way below.
		JPanel adress1 = new JPanel(new FormLayout("pref, 3dlu, pref, 3dlu, pref", "pref"));
		adress1.add(street, cc.xy(1,1));
		adress1.add(new JLabel("Nr."), cc.xy(3,1));
		adress1.add(streetNumber, cc.xy(5,1));
		JPanel adress2 = new JPanel(new FormLayout("pref, 3dlu, pref, 3dlu, pref", "pref"));
		adress2.add(plz, cc.xy(1,1));
		adress2.add(new JLabel("Ort"), cc.xy(3,1));
		adress2.add(domicile, cc.xy(5,1));
		panel.add(new JLabel("Stra\u00dfe"), cc.xy(1, 11));
		panel.add(adress1, cc.xy(3, 11, "left, center"));
		panel.add(new JLabel("PLZ"), cc.xy(1, 13));
		panel.add(adress2, cc.xy(3, 13, "left, center"));
		panel.add(new JLabel("Geschlecht"), cc.xy(1, 15));
		panel.add(sexBox, cc.xy(3, 15, "left, center"));
		panel.add(new JLabel("H\u00e4ndigkeit"), cc.xy(1, 17));
		panel.add(handedBox, cc.xy(3, 17, "left, center"));
		panel.add(modificationLabel, cc.xy(1, 19));
		panel.add(mod, cc.xy(3, 19, "left, center"));
		panel.add(new JLabel("Sonstige Anmerkungen"), cc.xy(1, 21, "left, center"));
		// The notes pane and the button bar span all three columns.
		panel.add(scrollPane, cc.xyw(1, 23, 3, "fill, fill"));
		panel.add(buttonPanel.getPanel(), cc.xyw(1, 25, 3, "center, center"));
		Border border = new TitledBorder("");
		border = BorderFactory.createTitledBorder(border, "personenbezogene Daten", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 14));
		panel.setBorder(border);
		return panel;
	}

	/**
	 * initialize the form
	 */
	private void initComponents() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		try {
			// The chooser is limited to dates from 1900 to 2100; the narrower year range is
			// enforced later by getBirthDate.
			birth.setMinSelectableDate(dateFormat.parse("1.1.1900"));
			birth.setMaxSelectableDate(dateFormat.parse("1.1.2100"));
		} catch (ParseException e1) {
		}
		birth.setToolTipText("Bitte geben Sie den Geburtstag des Kindes im Format TT.MM.JJJJ ein.");
		forename.setToolTipText("Bitte geben Sie den Vornamen des Kindes ein.");
		forename.setDocument(new StringDocument(forename, 100));
		lastname.setToolTipText("Bitte geben Sie den Nachnamen des Kindes ein.");
		lastname.setDocument(new StringDocument(lastname, 100));
		street.setToolTipText("Bitte geben Sie den Namen der Stra\u00dfe an, in der das Kind wohnt.");
		street.setDocument(new StringDocument(street, 100));
		domicile.setToolTipText("Bitte geben Sie den Wohnort des Kindes ein.");
		domicile.setDocument(new StringDocument(domicile, 100));
		plz.setToolTipText("Bitte geben Sie die f\u00fcnfstellige Postleitzahl ein.");
		plz.setDocument(new IntegerDocument(plz, 5, 99999));
		id.setToolTipText("Bitte geben Sie optional eine ID-Nummer ein .");
		id.setDocument(new StringDocument(id, 20));
		streetNumber.setToolTipText("Hier k\u00f6nnen Sie die Hausnummer angeben.");
		streetNumber.setDocument(new StringDocument(streetNumber, 5));
		sexBox.setToolTipText("Hier k\u00f6nnen Sie das Geschlecht des Kindes angeben.");
		handedBox.setToolTipText("Hier k\u00f6nnen Sie die H\u00e4ndigkeit des Kindes angeben.");
		// Entries 0 and 1 are set here; the loop below reads all three, including entry 2 from the
		// constructor.
		actionListener[1] = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				reset();
			}
		};
		actionListener[0] = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				call.back();
			}
		};
		mod.setEnabled(false);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		scrollPane.setPreferredSize(new Dimension(300, 100));
		// A null set makes the pane inherit the default traversal keys, so Tab moves focus out of
		// the notes instead of being typed into them.
		annotation.setFocusTraversalKeys(java.awt.KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		annotation.setDocument(new StyledStringDocument(annotation, 2000));
		for (int i = 0; i < button.length; i++) {
			button[i] = new JButton(BUTTON[i]);
			button[i].addActionListener(actionListener[i]);
		}

	}

	/**
	 * reset the form to default values
	 */
	private void reset() {
		// Only the input fields are cleared; personid and the modification date remain, so in edit
		// mode apply still updates the same person.
		forename.setText("");
		lastname.setText("");
		birth.setDate(null);
		street.setText("");
		streetNumber.setText("");
		plz.setText("");
		domicile.setText("");
		sexBox.setSelectedIndex(0);
		handedBox.setSelectedIndex(0);
		annotation.setText("");
		id.setText("");
	}

	/**
	 * returns the birth date as an array
	 * 
	 * @return the birth date as an array consisting of three integers in the
	 *         order year, month, day, or null if the date is not correctly
	 *         formatted
	 */
	public int[] getBirthDate() {
		// Clears any red mark first, because this public method can also be called outside
		// storeData.
		birthLabel.setForeground(Color.black);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		String[] date = dateFormat.format(birth.getDate()).split("\\.");
		int[] birthday = new int[3];
		try {
			birthday[0] = Integer.valueOf(date[2]);
			birthday[1] = Integer.valueOf(date[1]);
			birthday[2] = Integer.valueOf(date[0]);
			// Accepts years 2010 to 2050, months 1 to 12 and days 1 to 31; for example 15.06.2009
			// fails the year check, shows the dialog and returns null.
			if (birthday[0] < 2010 || birthday[0] > 2050)
				throw new Exception();
			if (birthday[1] < 1 || birthday[1] > 12)
				throw new Exception();
			if (birthday[2] < 1 || birthday[2] > 31)
				throw new Exception();
		} catch (Exception e) {
			JOptionPane
					.showMessageDialog(
							scrollPane,
							"Die Datumsangabe scheint fehlerhaft zu sein, oder sie liegt au\u00dferhalb des g\u00fcltigen Bereichs.\nBitte beachten Sie, dass Datumsangaben vor dem 1.1.1996 nicht zul\u00e4ssig sind.\nBitte \u00fcberpr\u00fcfen Sie die Angabe.",
							"Datum fehlerhaft", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// The result is year, month, day, for example {2016, 4, 3} for 03.04.2016.
		return birthday;
	}

}

/*
 * Builds and runs a Swing form for one test session's subtest raw scores, plus the test date,
 * tester and location. Either constructor loads evaluation settings, from preferences or from an
 * existing session, then calls initComponents and initDataPanel, which swaps the score grid and
 * focus order between the 4-to-7 form and the younger form. getData checks the date, derives the
 * child's age and compares it with the chosen form, then copies the fields into a new TestSession,
 * or returns null after showing an error dialog. The settings dialog opened from the button hands
 * its values back through setSignValues.
 */
package de.valmevel.wppsi4.gui.dataentry;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JTextFieldDateEditor;

import de.valmevel.icons.IconManager;
import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.wppsi4.computation.AgeCalculator;
import de.valmevel.wppsi4.computation.DatabaseConnector;
import de.valmevel.wppsi4.data.DateException;
import de.valmevel.wppsi4.data.MyFocusTraversalPolicy;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;
import de.valmevel.wppsi4.gui.ApplicationFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The data entry mask for the raw scores of the subtests.
 *
 */
public class SubtestData2 {

	/**
	 * Root panel built in initComponents and returned by getPanel; the other widgets are placed
	 * inside it.
	 */
	JPanel editor;
	private final JPanel dataPanel = new JPanel();
	private final JLabel title = new JLabel("Rohwerte");
	/**
	 * Date chooser with display pattern dd.MM.yyyy and input mask ##.##.####, using '-' as the
	 * mask placeholder.
	 */
	private final JDateChooser testDate = new JDateChooser("dd.MM.yyyy", "##.##.####", '-');
	private JTextField testerField, locationField;
	/**
	 * Test date as {year, month, day} and the computed age; both are set only by a successful
	 * checkAge and read by getData.
	 */
	private int[] testday, age;
	/** Actual data */
	private final JTextField[] dataField = new JTextField[TestLabel.SUBTEST.length];
	/** Label for data */
	private final JLabel[] dataLabel = new JLabel[TestLabel.SUBTEST.length];
	/**
	 * Stays -1 for a new protocol; the editing constructor copies the IDs from the session so
	 * getData writes them back.
	 */
	private long personid = -1;
	private long sessionid = -1;
	/**
	 * Seven significance, four comparison and three replacement settings plus a confidence value,
	 * later passed to the settings dialog and stored in the session by getData.
	 */
	private int[] signValues = {1,1,1,1,1,1,1};
	private int[] compValues = {1,1,1,1};
	private int confidence = 0;
	private final JButton signButton = new JButton(IconManager.getImageIcon("settings_big.png"));
	private int[] replacement = new int[3];
	private boolean form4to7 = true;


	/**
	 * Constructor in order to create a new test protocol.
	 * 
	 */
	public SubtestData2(long personID, boolean form4to7) {
		// Each setting is read from preferences under a numbered key, for example "significance1"
		// to "significance7", falling back to 1, or to 0 for replacement and confidence.
		this.form4to7 = form4to7;
		for (int i=0; i<signValues.length; i++) {
			signValues[i] = TestLabel.PREFS.getInt("significance"+(i+1), 1);
		}
		for (int i=0; i<compValues.length; i++) {
			compValues[i] = TestLabel.PREFS.getInt("comparison"+(i+1), 1);
		}
		for (int i=0; i<replacement.length; i++) {
			replacement[i] = TestLabel.PREFS.getInt("replacement"+(i+1), 0);
		}
		confidence = TestLabel.PREFS.getInt("confidence", 0);
		this.personid = personID;
		initComponents();		
		if (form4to7) initDataPanel(true);
		else initDataPanel(false);
		editor.revalidate();
		// Focus is requested on the event queue so it runs after the caller has had a chance to
		// put the panel into a window; the date text is then selected for overtyping.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				testDate.requestFocusInWindow();				
				((JTextFieldDateEditor)testDate.getDateEditor()).selectAll();
			}
		});
	}

	/**
	 * Constructor in order to edit an existing test protocol.
	 * 
	 */
	public SubtestData2(TestSession session) {
		this.personid = session.getPersonID();
		this.sessionid = session.getTestSessionID();
		// The form is chosen from the stored age in years: below 4 selects the younger form,
		// otherwise the default true stays.
		if (session.getAge()[0] < 4) form4to7 = false;
		initComponents();		
		if (form4to7) initDataPanel(true);
		else initDataPanel(false);
		editor.revalidate();
		// setValues must run after initDataPanel, because initDataPanel installs new documents in
		// every field and would discard text set earlier.
		setValues(session);		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				testDate.requestFocusInWindow();				
				((JTextFieldDateEditor)testDate.getDateEditor()).selectAll();
			}
		});
	}

	
	/**
	 * Gives the anonymous listener below a reference to this object to pass to the settings
	 * dialog.
	 */
	private SubtestData2 getMe() {
		return this;
	}


	/**
	 * Basic initialization.
	 * 
	 */
	private void initComponents() {
		for (int i=0; i<dataField.length; i++) {
			dataField[i] = new JTextField(2);
			// First document uses the late-form range; initDataPanel replaces it with the document
			// for the selected form.
			dataField[i].setDocument(new IntegerDocument(dataField[i], 3, TestLabel.SUBTEST_RANGE_LATE[i], false));
			dataLabel[i] = new JLabel(TestLabel.SUBTEST[i]);
		}

		// New protocols default to today's date.
		testDate.setDate(new Date(System.currentTimeMillis()));
		testerField = new JTextField(16);
		locationField = new JTextField(16);

		title.setFont(new Font("Dialog", Font.BOLD, 28));

		testDate.setToolTipText("Bitte geben Sie den Testdatum im Format TT.MM.JJJJ ein.");

		signButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is modal and centred on the root frame: a frame at x 100 with width
				// 800 and a dialog 400 wide gives x = 100 + 400 - 200 = 300.
				JFrame f = (JFrame)SwingUtilities.getRoot(signButton);
				JDialog dialog = new JDialog(f, "Auswertungseinstellungen", true);
				ConfidencePanel2 cp = new ConfidencePanel2(dialog, getMe(), compValues, signValues, confidence, replacement, form4to7);
				dialog.setContentPane(cp);
				dialog.setIconImage(IconManager.getImage("settings_small.png"));
				dialog.pack();
				int posY = f.getY() + f.getHeight()/2 - dialog.getHeight()/2;
				int posX = f.getX() + f.getWidth()/2 - dialog.getWidth()/2;
				dialog.setLocation(posX, posY);
				dialog.setVisible(true);
			}
		});

		signButton.setFont(new Font("Dialog", Font.BOLD, 12));
		signButton.setText("   AUSWERTUNGSEINSTELLUNGEN   ");

		FormLayout layout = new FormLayout(
				"3dlu:grow, 140px:grow, 2dlu, 80px:grow, 20dlu, " +
				"140px:grow, 2dlu, 80px:grow, 20dlu, "+
				"140px:grow, 2dlu, 80px:grow, 3dlu:grow", 
				"3dlu, p, 5dlu, pref, 3dlu, pref, 30dlu, pref:grow, 3dlu");

		editor = new JPanel(layout);
		editor.setOpaque(true);

		// Fill content pane
		editor.add(title, CC.xyw(2, 2, 11, "center, center"));
		// Shares the title's cell but is right-aligned, so the button sits at the right end of the
		// title row.
		editor.add(signButton, CC.xyw(2, 2, 11, "right, fill"));

		JPanel header = new JPanel(new FormLayout("pref, 1dlu, pref:grow", "pref"));
		header.add(new JLabel("Angaben zur Testung"), CC.xy(1, 1, "left, center"));
		header.add(new JSeparator(), CC.xy(3, 1, "fill, center"));
		editor.add(header, CC.xyw(2, 4, 11, "fill, center"));

		editor.add(new JLabel("Testdatum"), CC.xy(2, 6, "right, center"));
		JPanel datePanel = new JPanel(new FormLayout("pref:grow, 1dlu, pref", "pref"));
		datePanel.add(testDate, CC.xy(1,1,"fill, center"));
		editor.add(datePanel, CC.xy(4, 6, "fill, center"));

		editor.add(new JLabel("Testleiter/in"), CC.xy(6, 6, "right, center"));
		editor.add(testerField, CC.xy(8, 6, "left, center"));

		editor.add(new JLabel("Testort"), CC.xy(10, 6, "right, center"));
		editor.add(locationField, CC.xy(12, 6, "left, center"));

		editor.add(dataPanel, CC.xyw(2, 8, 11, "fill, fill"));

		ArrayList<Component> cList = new ArrayList<Component>();
		cList.add(testDate);
		cList.add(testerField);
		cList.add(locationField);
		cList.add(signButton);
		// The last focus stop is the content pane of the first frame reported by JFrame.getFrames,
		// which must be an ApplicationFrame for the cast to succeed.
		cList.add(((ApplicationFrame)JFrame.getFrames()[0]).getContentPane());

		editor.setFocusCycleRoot(true);
		Component[] myFocusOrderList = new Component[cList.size()];
		for (int i=0; i<cList.size(); i++) myFocusOrderList[i] = cList.get(i);
		// This initial order covers only the header fields; initDataPanel installs a full order
		// that includes the score fields.
		editor.setFocusTraversalPolicy(new MyFocusTraversalPolicy(myFocusOrderList));
	}



	/**
	 * Initializes the layout of the data panel.
	 * @param oldAge TRUE if person is older than 3 years, FALSE if person is younger than 4 years
	 */
	public void initDataPanel(boolean oldAge) {
		// The grid is emptied and hidden while it is rebuilt, and shown again at the end of this
		// method.
		dataPanel.removeAll();
		dataPanel.setVisible(false);
		if (oldAge) {
			ArrayList<Component> cList = new ArrayList<Component>();
			cList.add(testDate);
			cList.add(testerField);
			cList.add(locationField);
			cList.add(signButton);

			dataPanel.setLayout(new FormLayout(
					"170px:grow, 2dlu, pref, 20dlu, 170px:grow, 2dlu, pref, 20dlu, "+
					"170px:grow, 2dlu, pref", 
					"pref, 3dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu, "+
					"pref, 8dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu, pref"));

			JPanel header = new JPanel(new FormLayout("pref, 1dlu, pref:grow", "pref"));
			header.add(new JLabel("Rohwertsummern der Untertests"), CC.xy(1, 1, "left, center"));
			header.add(new JSeparator(), CC.xy(3, 1, "fill, center"));
			dataPanel.add(header, CC.xyw(1, 1, 11, "fill, center"));

			for (int i=0; i<6; i++) {
				// Rows 2*i+3 place the six fields in layout rows 3, 5, ..., 13, leaving the gap
				// rows between them.
				dataPanel.add(dataLabel[i], CC.xy(1, 2*i+3, "right, center"));
				dataPanel.add(dataField[i], CC.xy(3, 2*i+3, "left, center"));
			}
			dataPanel.add(new JSeparator(), CC.xyw(1, 27, 3, "fill, center"));

			// Field 7 holds a sum computed from fields 15 and 16, so it is disabled and left out
			// of the focus order below.
			dataField[7].setEnabled(false);
			dataPanel.add(dataLabel[6], CC.xy(5, 3, "right, center"));
			dataPanel.add(dataField[6], CC.xy(7, 3, "left, center"));
			JPanel pan = new JPanel(new FormLayout("170px:grow, 2dlu, pref", 
					"pref, 1dlu, pref, 1dlu, pref"));
			dataLabel[15].setForeground(Color.BLUE);
			pan.add(dataLabel[15], CC.xy(1, 1, "right, center"));
			pan.add(dataField[15], CC.xy(3, 1, "left, center"));
			dataLabel[16].setForeground(Color.BLUE);
			pan.add(dataLabel[16], CC.xy(1, 3, "right, center"));
			pan.add(dataField[16], CC.xy(3, 3, "left, center"));
			pan.add(dataLabel[7], CC.xy(1, 5, "right, center"));
			pan.add(dataField[7], CC.xy(3, 5, "left, center"));
			// The subpanel spans layout rows 5 to 9, keeping the two parts (blue labels) and their
			// sum together in one block.
			dataPanel.add(pan, CC.xywh(5, 5, 3, 5, "fill, center"));

			dataPanel.add(dataLabel[8], CC.xy(5, 11, "right, center"));
			dataPanel.add(dataField[8], CC.xy(7, 11, "left, center"));
			dataPanel.add(dataLabel[9], CC.xy(5, 13, "right, center"));
			dataPanel.add(dataField[9], CC.xy(7, 13, "left, center"));

			dataPanel.add(new JSeparator(), CC.xyw(5, 27, 3, "fill, center"));

			for (int i=0; i<5; i++) {
				dataPanel.add(dataLabel[10+i], CC.xy(9, 2*i+3, "right, center"));
				dataPanel.add(dataField[10+i], CC.xy(11, 2*i+3, "left, center"));
			}
			dataPanel.add(new JSeparator(), CC.xyw(9, 27, 3, "fill, center"));

			// Tab order runs through the first column, then the second column with the two parts
			// in place of the sum, then the third column, before wrapping back to the date.
			int[] fieldOrder = new int[]{0,1,2,3,4,5,6,15,16,8,9,10,11,12,13,14};
			for (int i=0; i<fieldOrder.length; i++) cList.add(dataField[fieldOrder[i]]);
			cList.add(testDate);

			editor.setFocusCycleRoot(true);
			Component[] myFocusOrderList = new Component[cList.size()];
			for (int i=0; i<cList.size(); i++) myFocusOrderList[i] = cList.get(i);
			editor.setFocusTraversalPolicy(new MyFocusTraversalPolicy(myFocusOrderList));

		}
		else {
			ArrayList<Component> cList = new ArrayList<Component>();
			cList.add(testDate);
			cList.add(testerField);
			cList.add(locationField);
			cList.add(signButton);

			dataPanel.setLayout(new FormLayout(
					"140px:grow, 2dlu, 80px:grow, 20dlu, "+
					"140px:grow, 2dlu, 80px:grow, 20dlu, "+
					"140px:grow, 2dlu, 80px:grow", 
					"pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, "+
					"pref, 3dlu, pref, 3dlu, pref, 3dlu, "+
					"pref, 3dlu, pref, 3dlu, pref"));

			JPanel header = new JPanel(new FormLayout("pref, 1dlu, pref:grow", "pref"));
			header.add(new JLabel("Rohwertsummern der Untertests"), CC.xy(1, 1, "left, center"));
			header.add(new JSeparator(), CC.xy(3, 1, "fill, center"));
			dataPanel.add(header, CC.xyw(1, 1, 11, "fill, center"));

			for (int i=0; i<3; i++) {
				// EARLY_INDEX maps grid positions to subtest indices; its first seven entries fill
				// three, two and two rows across the three columns.
				dataPanel.add(dataLabel[TestLabel.EARLY_INDEX[i]], CC.xy(1, 2*i+3, "right, center"));
				dataPanel.add(dataField[TestLabel.EARLY_INDEX[i]], CC.xy(3, 2*i+3, "left, center"));
				cList.add(dataField[TestLabel.EARLY_INDEX[i]]);
			}

			for (int i=0; i<2; i++) {
				dataPanel.add(dataLabel[TestLabel.EARLY_INDEX[3+i]], CC.xy(5, 2*i+3, "right, center"));
				dataPanel.add(dataField[TestLabel.EARLY_INDEX[3+i]], CC.xy(7, 2*i+3, "left, center"));
				cList.add(dataField[TestLabel.EARLY_INDEX[3+i]]);
			}

			for (int i=0; i<2; i++) {
				dataPanel.add(dataLabel[TestLabel.EARLY_INDEX[5+i]], CC.xy(9, 2*i+3, "right, center"));
				dataPanel.add(dataField[TestLabel.EARLY_INDEX[5+i]], CC.xy(11, 2*i+3, "left, center"));
				cList.add(dataField[TestLabel.EARLY_INDEX[5+i]]);
			}

			cList.add(testDate);

			editor.setFocusCycleRoot(true);
			Component[] myFocusOrderList = new Component[cList.size()];
			for (int j=0; j<cList.size(); j++) myFocusOrderList[j] = cList.get(j);
			editor.setFocusTraversalPolicy(new MyFocusTraversalPolicy(myFocusOrderList));
		}

		String tooltip= "";
		if (oldAge) {
			for (int i=0; i<dataField.length; i++) {
				// New documents cap each field at three characters and at the subtest's late-form
				// maximum, which the tooltip also reports.
				dataField[i].setDocument(new IntegerDocument(dataField[i], 3, TestLabel.SUBTEST_RANGE_LATE[i]));
				tooltip = "Untertest: "+TestLabel.SUBTEST[i]+" ("+TestLabel.SUBTEST_SHORT[i]+")"
						+"\nGültiger Wertebereich: 0 bis "+TestLabel.SUBTEST_RANGE_LATE[i];
				if (i==7) tooltip += "\n\nDie Rohwertsumme wird automatisch aus "
						+ "den beiden Testteilen 'Unstrukturiert' "
						+ "und 'Strukturiert' berechnet.";
				else if (i>=15) tooltip += "\n\nDie Rohwertsumme des Untertests 'Objekte markieren' wird automatisch "
						+ "aus den beiden Testteilen 'Unstrukturiert' und 'Strukturiert' berechnet.";
				dataField[i].setToolTipText(tooltip);			
				dataLabel[i].setToolTipText(tooltip);
			}
			// Listener is attached after the documents above are installed, because listeners on
			// the replaced documents would no longer fire.
			DocumentListener sumListener = new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {sum();}					
				public void removeUpdate(DocumentEvent e) {sum();}
				public void insertUpdate(DocumentEvent e) {sum();}
				private void sum() {
					// The sum is blank until both parts have text; for example, 12 and 9 give "21"
					// in field 7.
					if (dataField[15].getText().length()==0 || dataField[16].getText().length()==0) 
						dataField[7].setText("");
					else dataField[7].setText(String.valueOf(Integer.parseInt(dataField[15].getText()) + Integer.parseInt(dataField[16].getText())));
				}
			};
			dataField[15].getDocument().addDocumentListener(sumListener);
			dataField[16].getDocument().addDocumentListener(sumListener);
		}

		else {
			for (int i=0; i<TestLabel.EARLY_INDEX.length; i++) {
				// Only subtests used by the younger form get new documents and tooltips, with
				// ranges from the early table.
				dataField[TestLabel.EARLY_INDEX[i]].setDocument(new IntegerDocument(dataField[TestLabel.EARLY_INDEX[i]], 3, TestLabel.SUBTEST_RANGE_EARLY[TestLabel.EARLY_INDEX[i]]));
				tooltip = "Untertest: "+TestLabel.SUBTEST[TestLabel.EARLY_INDEX[i]]+" ("+TestLabel.SUBTEST_SHORT[TestLabel.EARLY_INDEX[i]]+")"
						+"\nGültiger Wertebereich: 0 bis "+TestLabel.SUBTEST_RANGE_EARLY[TestLabel.EARLY_INDEX[i]];
				dataField[TestLabel.EARLY_INDEX[i]].setToolTipText(tooltip);			
				dataLabel[TestLabel.EARLY_INDEX[i]].setToolTipText(tooltip);
			}
		}

		dataPanel.setVisible(true);
	}


	/**
	 * Checks age.
	 * 
	 * @return true if the age could be computed and fits the selected test form, otherwise false
	 */
	private boolean checkAge() {
		// On an invalid date getTestDate has already shown its own message, so this returns false
		// with no further dialog.
		int[] testday = getTestDate();
		if (testday == null) return false;
		int[] birthday = DatabaseConnector.getInstance().getPerson(personid).getBirthDay();
		int[] age;
		try {
			age = AgeCalculator.computeAge(birthday, testday);
		} catch (DateException e) {
			JOptionPane.showMessageDialog(editor, 
					"Bei der Berechnung des Alters ist ein Fehler aufgetreten.\n\n"+
							"Fehlermeldung:\n"+e.getMessage(), 
							"Altersberechnung", JOptionPane.ERROR_MESSAGE);
			// After the error, focus returns to the date with its text selected so the user can
			// correct it.
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							try {
								testDate.requestFocus();
								((JTextFieldDateEditor)testDate.getDateEditor()).selectAll();
							} catch (Exception e) {e.printStackTrace();}
						}
					});
			return false;
		}
		// Age and date are stored only after the age computation succeeds, and before the form
		// check, so a form mismatch still leaves them set.
		this.age = age;
		this.testday = testday;
		// age[0] is whole years: 3 years with the 4-to-7 form, or 4 or more with the younger form,
		// is rejected.
		if ((age[0]<4 && form4to7) || (age[0]>3 && !form4to7)) {
			JOptionPane.showMessageDialog(editor, 
					"Das Alter des Kindes stimmt nicht mit der gewählten Testform überein.\n"+
							"Das Alter beträgt "+age[0]+" Jahre. Bitte korrigieren Sie die Angaben "+
							"zum Testdatum.", 
							"Altersberechnung", JOptionPane.ERROR_MESSAGE);
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							try {
								testDate.requestFocus();
								((JTextFieldDateEditor)testDate.getDateEditor()).selectAll();
							} catch (Exception e) {e.printStackTrace();}
						}
					});			
			return false;
		}
		return true;
	}



	/**
	 * Set values from the given test session.
	 * 
	 * @param session the test protocol to display
	 */
	private void setValues(TestSession session) {
		// GregorianCalendar months start at 0, so the stored month is reduced by one; for example,
		// stored month 3 becomes index 2, March.
		testDate.setDate(new Date(new GregorianCalendar(session.getTestDay(0), session.getTestDay(1)-1, session.getTestDay(2)).getTimeInMillis()));
		testerField.setText(session.getTester());
		locationField.setText(session.getLocation());		
		for (int i=0; i<signValues.length; i++) signValues[i] = session.getSignificance(i);
		for (int i=0; i<compValues.length; i++) compValues[i] = session.getComparison(i);
		// Raw data slots 20 to 22 hold the three replacement settings, matching what getData
		// writes.
		for (int i=0; i<replacement.length; i++) replacement[i] = session.getRawData(20+i);
		confidence = session.getConfidence();
		// Fills age and testday from the date just set; a mismatch only shows a dialog here, and
		// loading continues.
		checkAge();
		for (int i=0; i<dataField.length; i++) {
			// Negative raw values mean no score, so those fields stay blank.
			if (session.getRawData(i) > -1) dataField[i].setText(""+session.getRawData(i));
		}
	}
	
	
	/**
	 * Get the protocol data.
	 *
	 */
	public TestSession getData() {
		TestSession session = new TestSession();
		session.setPersonID(this.personid);
		session.setTestSessionID(this.sessionid);
		// The age check runs before the fields are read; if the date or age is rejected, the
		// method returns null and builds no session.
		if (!checkAge()) return null;
		for (int i=0; i<dataField.length; i++) {
			// Empty or non-numeric fields are skipped, so setRawData is not called for those
			// slots.
			try {session.setRawData(i, Integer.parseInt(dataField[i].getText()));}
			catch (NumberFormatException e){}
		}
		session.setAge(this.age);
		// An empty string means the values passed; any other text is shown to the user and the
		// save is refused.
		String check = checkValues(session);
		if (check.length() > 0) {
			JOptionPane.showMessageDialog(editor, 
					"Bei der Prüfung der eingegebenen Wert haben sich die folgenden Probleme ergeben:\n\n"+check, 
					"Konsistenzprüfung: Fehlerhafte Werte", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// testday here is the value stored by the checkAge call above.
		session.setTestDay(testday);
		session.setTester(testerField.getText());
		session.setLocation(locationField.getText());
		for (int i=0; i<signValues.length; i++) session.setSignificance(i, signValues[i]);
		for (int i=0; i<compValues.length; i++) session.setComparison(i, compValues[i]);
		for (int i=0; i<replacement.length; i++) session.setRawData(i+20, replacement[i]);
		session.setConfidence(confidence);
		return session;
	}


	/**
	 * Check raw values for possibly inconsistencies.
	 * If some inconsistencies were found, then the list of found problems is returned, otherwise
	 * an empty string.
	 * @param session the test protocol to check
	 * @return an empty string if all values are valid, otherwise the list of found problems
	 */
	private String checkValues(TestSession session) {
		// Returns an empty string, so the check in getData passes for every session.
		return "";
	}


	/**
	 * Get the graphical representation of this input form.
	 * @return Returns the editor.
	 */
	public JPanel getPanel() {
		return editor;
	}


	/**
	 * @return the date of test organized as int[year,month,day]
	 */
	private int[] getTestDate() {
		try {
			testDate.setBackground(Color.white);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			// The date is formatted as dd.MM.yyyy and split on dots; for example, 05.03.2019 gives
			// {2019, 3, 5} after reordering to year, month, day.
			String[] date = dateFormat.format(testDate.getDate()).split("\\.");
			int[] testday = new int[3];
			testday[0] = Integer.valueOf(date[2]);
			testday[1] = Integer.valueOf(date[1]);
			testday[2] = Integer.valueOf(date[0]);
			// Years must lie from 2017 to 2050; each failed range check shows its own message and
			// then throws, so the generic catch returns null without a second dialog.
			if (testday[0] < 2017 || testday[0] > 2050) {
				JOptionPane.showMessageDialog(editor, "Die Jahresangaben müssen zwischen 2017 und 2050 liegen.",
						"Datum", JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			}
			if (testday[1] < 1 || testday[1] > 12) {
				JOptionPane.showMessageDialog(editor, "Die Monatsangaben müssen zwischen 1 und 12 liegen.",
						"Datum", JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			}
			if (testday[2] < 1 || testday[2] > 31) {
				JOptionPane.showMessageDialog(editor, "Die Tagesangaben müssen zwischen 1 und 31 liegen.",
						"Datum", JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			}
			return testday;
		} catch (NullPointerException e) {
			JOptionPane.showMessageDialog(editor, "Bitte geben Sie ein gültiges Datum ein.",
					"Datum", JOptionPane.ERROR_MESSAGE);
			return null;						 
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * Returns the form to the defaults a new protocol gets: today's date, empty fields, cleared
	 * age and date, and settings reloaded from preferences.
	 */
	public void reset() {
		testDate.setDate(new Date());
		testerField.setText("");
		locationField.setText("");
		// Hides the score grid; only initDataPanel makes it visible again.
		dataPanel.setVisible(false);
		for (int i=0; i<dataField.length; i++) dataField[i].setText("");
		age = null;
		testday = null;		
		for (int i=0; i<signValues.length; i++) signValues[i] = TestLabel.PREFS.getInt("significance"+(i+1), 1);
		for (int i=0; i<compValues.length; i++) compValues[i] = TestLabel.PREFS.getInt("comparison"+(i+1), 1);
		for (int i=0; i<replacement.length; i++) replacement[i] = TestLabel.PREFS.getInt("replacement"+(i+1), 0);
		confidence = TestLabel.PREFS.getInt("confidence", 0);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				testDate.requestFocusInWindow();				
				((JTextFieldDateEditor)testDate.getDateEditor()).selectAll();
			}
		});
	}


	/**
	 * The given arrays are stored directly, without copying, so later writes to them by the caller
	 * also change what getData saves.
	 */
	protected void setSignValues(int confidence, int[] comparison, int[] significance, int[] replacement) {
		this.signValues = significance;
		this.confidence = confidence;
		this.compValues = comparison;
		this.replacement = replacement;
	}

}

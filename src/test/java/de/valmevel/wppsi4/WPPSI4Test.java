/*
 * Works the running main window end to end: a class-wide setup builds one program on the event
 * thread after answering the licence dialog, and every test starts from an empty database. Tests
 * find buttons, menu items and fields by their visible text, click them on the event thread with
 * onEdt, and answer modal dialogs through waiting threads from Dialogs, then read the database,
 * files or clipboard to check the result. An answering thread must be started before the click
 * that opens its dialog, because onEdt waits until the click handler returns, and a modal dialog
 * holds it until answered.
 */
package de.valmevel.wppsi4;

import static de.valmevel.wppsi4.Components.button;
import static de.valmevel.wppsi4.Components.find;
import static de.valmevel.wppsi4.Components.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi4.computation.DataStore;
import de.valmevel.wppsi4.computation.DatabaseConnector;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.PersonLabel;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main program's jobs, started as the program starts, behind the accepted licence agreement.
 */
public class WPPSI4Test {

	/**
	 * Shared by all tests, so each test sees the window state the previous one left.
	 */
	private static WPPSI4 program;

	@BeforeClass
	public static void start() throws Exception {
		// With the licence not yet accepted and no password, start-up shows the licence agreement
		// and no password prompt.
		TestLabel.PREFS.putBoolean("license", false);
		TestLabel.PREFS.put("pswd", "");
		TestLabel.PREFS.putInt("location", 0);
		TestLabel.PREFS.putInt("viewer", 0);
		// Started before the constructor, which would otherwise block inside invokeAndWait on the
		// modal licence dialog.
		Dialogs.answer("Ich stimme zu!");
		SwingUtilities.invokeAndWait(() -> program = new WPPSI4());
		assertTrue(TestLabel.PREFS.getBoolean("license", false));
		// Waits up to 100 × 100 ms = 10 s for the first button in the content pane, the sign that
		// the main view is built.
		for (int i = 0; i < 100 && find(program.getContentPane(), JButton.class).isEmpty(); i++) {
			Dialogs.pause(100);
		}
	}

	@Before
	public void emptyDatabase() {
		// The program is shared, so removing every person keeps counts such as exactly one person
		// independent of earlier tests.
		DataStore store = DatabaseConnector.getInstance();
		for (PersonLabel label : store.getPersonLabels()) {
			store.removePerson(label.getId());
		}
	}

	/**
	 * button throws AssertionError when no button has exactly this text; doClick runs on the event
	 * thread and returns once its handler ends.
	 */
	private static void click(String text) throws Exception {
		final JButton button = button(program.getContentPane(), text);
		onEdt(() -> button.doClick());
	}

	/**
	 * Walks every item of every menu in the frame's menu bar; getItem gives null for entries that
	 * are not menu items, such as separators.
	 */
	private static void menu(String text) throws Exception {
		JMenuBar bar = program.getFrame().getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			for (int k = 0; k < bar.getMenu(i).getItemCount(); k++) {
				final AbstractButton item = bar.getMenu(i).getItem(k);
				if (item != null && text.equals(item.getText())) {
					onEdt(() -> item.doClick());
					return;
				}
			}
		}
		// The message is the menu text that no item matched.
		throw new AssertionError(text);
	}

	/**
	 * @return the component that follows the label with the text
	 */
	private static Component after(Container container, String label) {
		// Depth-first: the first label with this exact text wins, nested containers are searched
		// in child order, and null means no such label.
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JLabel && label.equals(((JLabel) components[i]).getText())) {
				// Forms add each field right after its label, so the next sibling is taken as the
				// field.
				return components[i + 1];
			}
			if (components[i] instanceof Container) {
				Component c = after((Container) components[i], label);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Subtracts years, then months, from the current date; yearsAgo(5, 3) gives the day five years
	 * and three months back.
	 */
	private static java.util.Date yearsAgo(int years, int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, -years);
		calendar.add(Calendar.MONTH, -months);
		return calendar.getTime();
	}

	/**
	 * Stores a person born five years three months ago with one session dated today, so the person
	 * has sessions, which the birth-date test relies on.
	 */
	private static long storePersonWithSession() {
		Person person = new Person();
		person.setFirstName("Lena");
		person.setLastName("Beispiel");
		Calendar birth = Calendar.getInstance();
		birth.setTime(yearsAgo(5, 3));
		// Calendar months count from 0, the stored triple from 1.
		person.setBirthDay(new int[] { birth.get(Calendar.YEAR), birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DAY_OF_MONTH) });
		long id = DatabaseConnector.getInstance().insertPerson(person);
		TestSession session = new TestSession();
		Calendar today = Calendar.getInstance();
		session.setTestDay(new int[] { today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH) });
		session.setAge(new int[] { 5, 3, 0 });
		// Each raw value is half the subtest's range, rounded down by integer division: a range of
		// 25 gives 12.
		for (int i = 0; i < 17; i++) {
			session.setRawData(i, TestLabel.SUBTEST_RANGE_LATE[i] / 2);
		}
		// Subtest 7 holds the sum of subtests 15 and 16, the relation the entry test expects the
		// form to compute.
		session.setRawData(7, session.getRawData(15) + session.getRawData(16));
		DatabaseConnector.getInstance().insertTestSession(id, session);
		return id;
	}

	/**
	 * Without a last name, Übernehmen stores nobody and colours the Nachname label red; after the
	 * name is filled, a second click stores "Mia Muster".
	 */
	@Test
	public void createsAPersonAndRefusesAnEmptyName() throws Exception {
		onEdt(() -> program.newPerson());
		Container pane = program.getContentPane();
		((JTextField) after(pane, "Vorname")).setText("Mia");
		((JDateChooser) after(pane, "Geburtsdatum")).setDate(yearsAgo(5, 0));

		click("\u00dcbernehmen");
		assertEquals(0, DatabaseConnector.getInstance().getPersonLabels().size());
		assertEquals(Color.red, find(pane, JLabel.class).stream().filter(l -> "Nachname".equals(l.getText())).findFirst().get().getForeground());

		((JTextField) after(pane, "Nachname")).setText("Muster");
		click("\u00dcbernehmen");
		List<PersonLabel> persons = DatabaseConnector.getInstance().getPersonLabels();
		assertEquals(1, persons.size());
		assertEquals("Mia Muster", persons.get(0).getLabel());
	}

	@Test
	public void asksAboutAnAgeOutOfRangeAndFreezesTheBirthDateOnceSessionsExist() throws Exception {
		long id = storePersonWithSession();
		// A copy of the stored birthday, compared after both refused edits.
		int[] birth = DatabaseConnector.getInstance().getPerson(id).getBirthDay().clone();
		onEdt(() -> program.administratePerson(id));
		click("Bearbeiten");
		JDateChooser chooser = (JDateChooser) after(program.getContentPane(), "Geburtsdatum");
		chooser.setDate(yearsAgo(9, 0));
		// A birth date nine years back makes a dialog starting "Datumsangabe" appear; Abbrechen is
		// queued before the click that shows it.
		Dialogs.answer("Abbrechen");
		click("\u00dcbernehmen");
		assertTrue(Dialogs.SEEN.get(Dialogs.SEEN.size() - 1).startsWith("Datumsangabe"));

		// Four years back, the program refuses with "Änderung nicht möglich" and the stored
		// birthday stays unchanged.
		chooser.setDate(yearsAgo(4, 0));
		Dialogs.answer("OK");
		click("\u00dcbernehmen");
		assertTrue(Dialogs.SEEN.get(Dialogs.SEEN.size() - 1).startsWith("\u00c4nderung nicht m\u00f6glich"));
		assertEquals(java.util.Arrays.toString(birth), java.util.Arrays.toString(DatabaseConnector.getInstance().getPerson(id).getBirthDay()));
	}

	@Test
	public void entersASessionSavesItAndShowsItsProtocol() throws Exception {
		long id = storePersonWithSession();
		// The person then has no session, so the one entered here is the only one.
		DatabaseConnector.getInstance().removeTestSession(DatabaseConnector.getInstance().getTestSessionIndexes(id)[0]);
		onEdt(() -> program.administratePerson(id));
		Dialogs.answer("OK");
		click("Neue Testung");
		Container pane = program.getContentPane();
		// Fields are found by tooltip prefix "Untertest: <name> "; field 7 is left untouched, and
		// the program is expected to store the sum of subtests 15 and 16 there.
		for (int i = 0; i < 17; i++) {
			String tooltip = "Untertest: " + TestLabel.SUBTEST[i] + " ";
			for (JTextField field : find(pane, JTextField.class)) {
				if (i != 7 && field.getToolTipText() != null && field.getToolTipText().startsWith(tooltip)) {
					field.setText("" + TestLabel.SUBTEST_RANGE_LATE[i] / 2);
				}
			}
		}
		Dialogs.answer("OK");
		click("Speichern");
		TestSession[] sessions = DatabaseConnector.getInstance().getTestSessions(id);
		assertEquals(1, sessions.length);
		assertEquals(TestLabel.SUBTEST_RANGE_LATE[0] / 2, sessions[0].getRawData(0));
		assertEquals(TestLabel.SUBTEST_RANGE_LATE[15] / 2 + TestLabel.SUBTEST_RANGE_LATE[16] / 2, sessions[0].getRawData(7));

		// Starting at 60, six clicks on Verkleinern are expected to stop at 10; finally removes
		// the key so later runs see no leftover value.
		TestLabel.PREFS.put("dpi", "60");
		click("Protokoll");
		assertEquals(1, find(program.getContentPane(), JToolBar.class).size());
		// Showing the protocol leaves no dialog open.
		assertTrue(Dialogs.showing().isEmpty());
		// zooming out stops at the smallest size
		JButton zoomOut = find(program.getContentPane(), JButton.class).stream().filter(b -> "Verkleinern".equals(b.getToolTipText())).findFirst().get();
		try {
			for (int i = 0; i < 6; i++) {
				onEdt(zoomOut::doClick);
			}
			assertEquals(10, TestLabel.PREFS.getFloat("dpi", 0), 0);
		} finally {
			TestLabel.PREFS.remove("dpi");
		}
	}

	/**
	 * Exports the stored person through a file chooser, empties the database and imports the file
	 * back, expecting the person with its one session.
	 */
	@Test
	public void exportsAPersonAndImportsItIntoAnEmptyDatabase() throws Exception {
		long id = storePersonWithSession();
		File file = new File("target/export-test.wppsi4");
		onEdt(() -> program.administratePerson(id));
		// Both helper threads poll, so starting them before the click lets them wait in turn for
		// the chooser and then the confirmation.
		Dialogs.chooseFile(file.getAbsolutePath(), null);
		Dialogs.answer("OK");
		click("Exportieren");
		assertTrue(file.length() > 0);

		emptyDatabase();
		Dialogs.chooseFile(file.getAbsolutePath(), null);
		Dialogs.answer("OK");
		menu("Daten importieren");
		List<PersonLabel> persons = DatabaseConnector.getInstance().getPersonLabels();
		assertEquals(1, persons.size());
		assertEquals("Lena Beispiel", persons.get(0).getLabel());
		assertEquals(1, DatabaseConnector.getInstance().getTestSessions(persons.get(0).getId()).length);
	}

	@Test
	public void importAsksAboutDuplicatesAndRefusesForeignClasses() throws Exception {
		long id = storePersonWithSession();
		File file = new File("target/duplicate-test.wppsi4");
		// save writes the file directly, with no chooser involved.
		assertTrue(program.save(file, new long[] { id }));
		// The person already exists, so import asks "Fall importieren?"; Nein declines it, and OK
		// closes the following message, leaving one person.
		Dialogs.answer("Nein", "OK");
		onEdt(() -> program.importDataBase(file));
		assertEquals(1, DatabaseConnector.getInstance().getPersonLabels().size());
		assertTrue(Dialogs.SEEN.get(Dialogs.SEEN.size() - 2).startsWith("Fall importieren?"));

		File foreign = new File("target/foreign-test.wppsi4");
		// A serialized java.io.File is refused: importDataBase returns false and the message names
		// the class as unsupported.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign))) {
			out.writeObject(new File("fremd"));
		}
		Dialogs.answer("OK");
		final boolean[] imported = new boolean[1];
		onEdt(() -> imported[0] = program.importDataBase(foreign));
		assertEquals(false, imported[0]);
		assertTrue(Dialogs.SEEN.get(Dialogs.SEEN.size() - 1).contains("Klasse wird beim Import nicht unterst\u00fctzt"));
	}

	@Test
	public void aggregatesTheChosenPersonsToATextFile() throws Exception {
		long id = storePersonWithSession();
		File file = new File("target/aggregate-test.txt");
		// Deleting first ensures the lines read come from this run.
		file.delete();
		onEdt(() -> program.administratePerson(id));
		Dialogs.chooseFile(file.getAbsolutePath(), "TAB-getrennte Text-Datei");
		Dialogs.answer("OK");
		click("Aggregieren");
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		// A header line and one row for the single session.
		assertEquals(2, lines.size());
		assertTrue(lines.get(1).contains("Beispiel"));
	}

	/**
	 * Backs the database up through a chooser, empties it, then restores after Ja confirms,
	 * expecting the person back.
	 */
	@Test
	public void restoresTheBackedUpDatabase() throws Exception {
		storePersonWithSession();
		File file = new File("target/backup-gui-test.db");
		Dialogs.chooseFile(file.getAbsolutePath(), null);
		menu("Datenbank sichern");
		assertTrue(file.length() > 0);

		emptyDatabase();
		Dialogs.answer("Ja");
		Dialogs.chooseFile(file.getAbsolutePath(), null);
		menu("Datenbank einspielen");
		List<PersonLabel> persons = DatabaseConnector.getInstance().getPersonLabels();
		assertEquals(1, persons.size());
		assertEquals("Lena Beispiel", persons.get(0).getLabel());
	}

	/**
	 * The menu item and then a content-pane button of the same text are clicked; the protocol view
	 * is recognised by its single toolbar.
	 */
	@Test
	public void showsTheProtocolOfAChosenSession() throws Exception {
		storePersonWithSession();
		menu("Protokoll anzeigen");
		click("Protokoll anzeigen");
		assertEquals(1, find(program.getContentPane(), JToolBar.class).size());
	}

	@Test
	public void copiesTheShortReportToTheClipboard() throws Exception {
		long id = storePersonWithSession();
		onEdt(() -> program.administratePerson(id));
		// The session list sits right after the heading label that starts with the person's name;
		// index 0 is the only session.
		Container sessions = (Container) after(program.getContentPane(), "<html><h2>Lena Beispiel");
		onEdt(() -> find(sessions, JList.class).get(0).setSelectedIndex(0));
		Dialogs.answer("OK");
		click("Kurzreport");
		String report = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(report, report.contains("Lena"));
	}

	/**
	 * The answered about box's text must hold the product version line.
	 */
	@Test
	public void showsTheAboutBox() throws Exception {
		Dialogs.answer("OK");
		menu("\u00dcber das Programm");
		assertTrue(Dialogs.SEEN.get(Dialogs.SEEN.size() - 1).contains("Produkt-Version: 1.0.6"));
	}

	/**
	 * IQ 115 entered in the calculator must be shown on every other scale.
	 */
	@Test
	public void calculatorTurnsAnIQIntoEveryScale() throws Exception {
		onEdt(() -> program.calculator());
		// The last entry of Frame.getFrames() is taken as the calculator just opened.
		Container calculator = ((javax.swing.JFrame) Frame.getFrames()[Frame.getFrames().length - 1]).getContentPane();
		final JTextField iq = (JTextField) after(calculator, "IQ-Wert");
		onEdt(() -> {
			iq.setText("115");
			// postActionEvent fires the field's action listeners as pressing Enter would.
			iq.postActionEvent();
		});
		// 115 lies one standard deviation of 15 above 100: z = 1, scaled score 10 + 3 = 13, T = 50
		// + 10 = 60, percentile 84.13, printed with a decimal comma.
		assertEquals("13,00", ((JTextField) after(calculator, "Indexwert (Wertpunkt)")).getText());
		assertEquals("1,00", ((JTextField) after(calculator, "z-Wert")).getText());
		assertEquals("60,00", ((JTextField) after(calculator, "T-Wert")).getText());
		assertEquals("84,13", ((JTextField) after(calculator, "Prozentrang")).getText());
		assertEquals(1, find(calculator, JLabel.class).stream().filter(l -> "<html><b>Bewertung:</b> überdurchschnittlich".equals(l.getText())).count());
		// Closes the calculator so it does not stay open during later tests.
		Frame.getFrames()[Frame.getFrames().length - 1].dispose();
	}
}

/*
 * Works the data store behind DatabaseConnector directly. Before each test the location preference
 * is set to 0 and every person removed; the tests then insert, list, update and remove persons and
 * sessions, back the store up and restore it, and restore from a file of filler bytes with the
 * damage question answered. person and session build fixed records that differ only in name, year
 * and raw value.
 */
package de.valmevel.wppsi4.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi4.Dialogs;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.PersonLabel;
import de.valmevel.wppsi4.data.SessionLabel;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * The local encrypted database, reached as the program reaches it.
 */
public class LocalDataTest {

	@Before
	public void useLocalDatabase() {
		// The same location value the GUI tests set before start-up.
		TestLabel.PREFS.putInt("location", 0);
		DataStore store = DatabaseConnector.getInstance();
		for (PersonLabel label : store.getPersonLabels()) {
			store.removePerson(label.getId());
		}
	}

	static Person person(String firstname, String lastname) {
		Person person = new Person();
		person.setFirstName(firstname);
		person.setLastName(lastname);
		person.setBirthDay(new int[] { 2015, 3, 9 });
		return person;
	}

	static TestSession session(int year, int rawValue) {
		TestSession session = new TestSession();
		session.setTestDay(new int[] { year, 5, 2 });
		// The age is years since 2015 plus a fixed rest: session(2021, 15) gets age 6, which
		// getAge(0) returns.
		session.setAge(new int[] { year - 2015, 1, 23 });
		session.setTester("Tester");
		session.setRawData(0, rawValue);
		return session;
	}

	@Test
	public void storesListsUpdatesAndRemovesPersonsAndSessions() {
		DataStore store = DatabaseConnector.getInstance();
		long zeta = store.insertPerson(person("Anna", "Zeta"));
		long alpha = store.insertPerson(person("Ben", "Alpha"));
		long first = store.insertTestSession(zeta, session(2020, 12));
		long second = store.insertTestSession(zeta, session(2021, 15));

		ArrayList<PersonLabel> persons = store.getPersonLabels();
		assertEquals(2, persons.size());
		// Labels come sorted by last name, so Alpha comes first though Zeta was inserted first.
		assertEquals(alpha, persons.get(0).getId());
		assertEquals("Anna Zeta", persons.get(1).getLabel());
		// The birthday label has no leading zeros, whereas the session label "02.05.2021" does.
		assertEquals("9.3.2015", persons.get(1).getBirthday());
		ArrayList<SessionLabel> sessions = store.getTestSessionLabels(zeta);
		assertEquals(2, sessions.size());
		assertEquals("02.05.2021", store.getTestSessionLabels(zeta).get(1).getLabel());

		TestSession read = store.getTestSession(second);
		assertEquals(zeta, read.getPersonID());
		assertEquals(15, read.getRawData(0));
		assertEquals(6, read.getAge(0));
		read.setRawData(0, 17);
		// Update and remove calls return an empty string on success.
		assertEquals("", store.updateTestSession(read));
		assertEquals(17, store.getTestSession(second).getRawData(0));
		Person person = store.getPerson(zeta);
		person.setDomicile("Musterstadt");
		assertEquals("", store.updatePerson(person));
		assertEquals("Musterstadt", store.getPerson(zeta).getDomicile());

		assertEquals("", store.removeTestSession(first));
		assertEquals(1, store.getTestSessions(zeta).length);
		assertEquals("", store.removePerson(zeta));
		assertNull(store.getPerson(zeta));
		// Removing the person also removed its remaining session.
		assertNull(store.getTestSession(second));
		assertEquals(1, store.getPersonLabels().size());
	}

	@Test
	public void restoreBringsBackTheBackedUpState() throws Exception {
		long kept = DatabaseConnector.getInstance().insertPerson(person("Carla", "Kept"));
		File backup = new File("target/backup-test.db");
		DatabaseConnector.getConnector().backup(backup.getPath());
		assertTrue(backup.length() > 0);

		DatabaseConnector.getInstance().removePerson(kept);
		DatabaseConnector.getInstance().insertPerson(person("Dora", "Later"));
		// Restoring undoes both the removal and the later insert.
		DatabaseConnector.getConnector().restore(backup.getPath());

		ArrayList<PersonLabel> persons = DatabaseConnector.getInstance().getPersonLabels();
		assertEquals(1, persons.size());
		assertEquals("Carla Kept", persons.get(0).getLabel());
	}

	@Test
	public void aBrokenDatabaseIsDeletedWhenTheUserAgrees() throws Exception {
		DatabaseConnector.getInstance().insertPerson(person("Emil", "Lost"));
		File broken = new File("target/broken-test.db");
		// 10000 'x' characters form a file that is not a database. The answerer starts after
		// restore returns and clicks Ja in the dialog beginning "Datenbank beschädigt"; afterwards
		// the store is empty and still takes new persons.
		Files.write(broken.toPath(), new String(new char[10000]).replace('\0', 'x').getBytes(StandardCharsets.UTF_8));
		DatabaseConnector.getConnector().restore(broken.getPath());
		Dialogs.answer("Ja");
		assertEquals(0, DatabaseConnector.getInstance().getPersonLabels().size());
		assertTrue(Dialogs.SEEN.get(Dialogs.SEEN.size() - 1).startsWith("Datenbank besch\u00e4digt"));
		assertTrue(DatabaseConnector.getInstance().insertPerson(person("Frida", "Neu")) >= 0);
	}
}

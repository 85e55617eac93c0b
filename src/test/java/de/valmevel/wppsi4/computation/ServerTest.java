/*
 * Runs one store, read, update and remove round trip against MariaDB, PostgreSQL and an H2 TCP
 * server standing in for the data server, switching the backend through the "location" preference
 * followed by a disconnect. Two tests answer the connection-failure dialogs from a helper thread
 * while the test thread waits in DatabaseConnector.getInstance(). A transfer test copies a person
 * with two sessions to the server and back through the DataTransfer panel. After each test
 * backToLocal() sets the location to 0 and disconnects, so no test inherits another's backend.
 */
package de.valmevel.wppsi4.computation;

import static de.valmevel.wppsi4.Components.button;
import static de.valmevel.wppsi4.Components.find;
import static de.valmevel.wppsi4.Components.onEdt;
import static de.valmevel.wppsi4.Components.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi4.Dialogs;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.PersonLabel;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;
import de.valmevel.wppsi4.gui.administration.DataTransfer;
import de.valmevel.wppsi4.gui.settings.DatastorePanelServer;

import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.h2.tools.Server;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database systems and the data server, reached through DatabaseConnector and ServerStore2.
 */
public class ServerTest {

	private static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/test?user=root";

	/**
	 * The data server's stand-in: H2's own TCP server.
	 */
	private static Server server;

	@BeforeClass
	public static void startDataServer() throws Exception {
		// Port "0" lets the system choose a free port, which useDataServer() reads back through
		// server.getPort(); the database files go under target/dataserver.
		server = Server.createTcpServer("-tcpPort", "0", "-baseDir", "target/dataserver").start();
		// ServerStore2 parents its dialogs to the first frame, as to the program's main window
		new JFrame();
	}

	@AfterClass
	public static void stopDataServer() {
		server.stop();
	}

	@After
	public void backToLocal() {
		TestLabel.PREFS.putInt("location", 0);
		// The disconnect drops the connection the test used, so the next test connects from the
		// local setting just written.
		DatabaseConnector.getConnector().disconnect();
	}

	/**
	 * Location 2 with empty user name and password selects a database system by JDBC URL; the
	 * disconnect lets the next getInstance() work from these values instead of an open connection.
	 */
	private static void useDatabaseSystem(String url) {
		TestLabel.PREFS.putInt("location", 2);
		TestLabel.PREFS.put("dbconnection", url);
		TestLabel.PREFS.put("dbusername", "");
		TestLabel.PREFS.put("dbpassword", "");
		DatabaseConnector.getConnector().disconnect();
	}

	private static void useDataServer() {
		// the address typed in, the port the one that the panel is handed
		TestLabel.PREFS.put("serveraddress", "127.0.0.1");
		TestLabel.PREFS.remove("serverport");
		// The preferences get exactly the entries the panel would save, including the location,
		// which storesOnTheDataServer() then expects to be 1.
		for (Map.Entry<String, String> e : new DatastorePanelServer(TestLabel.PREFS, server.getPort(), false).getSettings().entrySet()) {
			TestLabel.PREFS.put(e.getKey(), e.getValue());
		}
		DatabaseConnector.getConnector().disconnect();
	}

	/**
	 * Shared by the three backend tests: it requires a ServerStore2, and it counts an empty string
	 * from update and remove as success. It changes raw score 0 from 12 to 17. It also expects
	 * that removing the person drops its sessions and its label.
	 */
	private static void storesReadsUpdatesAndRemoves() {
		DataStore store = DatabaseConnector.getInstance();
		assertTrue(store instanceof ServerStore2);
		long person = store.insertPerson(LocalDataTest.person("Mia", "Server"));
		long session = store.insertTestSession(person, LocalDataTest.session(2020, 12));
		assertTrue(person > 0 && session > 0);

		Person read = store.getPerson(person);
		// getName() gives "last name, first name", so "Mia" and "Server" read as "Server, Mia".
		assertEquals("Server, Mia", read.getName());
		assertEquals(2015, read.getBirthDay(0));
		TestSession readSession = store.getTestSession(session);
		assertEquals(person, readSession.getPersonID());
		assertEquals(12, readSession.getRawData(0));
		assertEquals(1, store.getTestSessionLabels(person).size());

		read.setDomicile("Musterstadt");
		assertEquals("", store.updatePerson(read));
		assertEquals("Musterstadt", store.getPerson(person).getDomicile());
		readSession.setRawData(0, 17);
		assertEquals("", store.updateTestSession(readSession));
		assertEquals(17, store.getTestSession(session).getRawData(0));

		assertEquals("", store.removePerson(person));
		assertEquals(0, store.getTestSessionIndexes(person).length);
		for (PersonLabel label : store.getPersonLabels()) {
			assertTrue(label.getId() != person);
		}
	}

	@Test
	public void storesOnMariaDB() {
		useDatabaseSystem(MARIADB);
		storesReadsUpdatesAndRemoves();
	}

	@Test
	public void storesOnPostgreSQL() {
		useDatabaseSystem("jdbc:postgresql://127.0.0.1:5432/test?user=postgres");
		storesReadsUpdatesAndRemoves();
	}

	@Test
	public void storesOnTheDataServer() {
		useDataServer();
		assertEquals(1, TestLabel.PREFS.getInt("location", 0));
		storesReadsUpdatesAndRemoves();
	}

	/**
	 * The unknown JDBC scheme makes the connection fail. The helper thread confirms the first
	 * message and then closes the choice without picking an option. getInstance() must then return
	 * the connected local store, and the location preference must still be 2.
	 */
	@Test
	public void aFailedServerLeavesTheLocalDatabase() {
		useDatabaseSystem("jdbc:unknown://127.0.0.1/test");
		// The dialogs appear while this thread is inside getInstance(), so they are answered from
		// another thread.
		new Thread(() -> {
			Dialogs.answer("OK");
			// closing ServerStore2's choice picks none of its options
			JDialog choice = showing("Verbindungsproblem");
			onEdt(choice::dispose);
		}).start();
		DataStore store = DatabaseConnector.getInstance();
		assertSame(DatabaseConnector.getConnector().getLocalStore(), store);
		assertTrue(store.isConnected());
		assertEquals(2, TestLabel.PREFS.getInt("location", 0));
	}

	@Test
	public void settingsChosenAfterAFailureConnect() {
		useDatabaseSystem("jdbc:unknown://127.0.0.1/test");
		new Thread(() -> {
			// Confirms the first message and picks the settings option; entering the MariaDB URL
			// there and pressing OK must end in a ServerStore2 with that URL saved.
			Dialogs.answer("OK", "Einstellungen anzeigen");
			JDialog settings = showing("Einstellungen");
			onEdt(() -> {
				find(settings, JTextField.class).get(0).setText(MARIADB);
				button(settings, "OK").doClick();
			});
		}).start();
		assertTrue(DatabaseConnector.getInstance() instanceof ServerStore2);
		assertEquals(MARIADB, TestLabel.PREFS.get("dbconnection", ""));
	}

	/**
	 * Returns the largest person id in the store, or -1 if it has none; the copy made by the
	 * transfer is taken to be the newest entry.
	 */
	private static long newest(DataStore store) {
		long id = -1;
		for (PersonLabel label : store.getPersonLabels()) {
			id = Math.max(id, label.getId());
		}
		return id;
	}

	@Test
	public void dataTransferCopiesAPersonWithItsSessionsToTheServerAndBack() {
		// Location 0 first, so that the person and its two sessions (raw scores 11 and 13) go into
		// the local database before the server becomes the active store.
		TestLabel.PREFS.putInt("location", 0);
		LocalStore local = DatabaseConnector.getConnector().getLocalStore();
		long person = local.insertPerson(LocalDataTest.person("Lena", "Transfer"));
		local.insertTestSession(person, LocalDataTest.session(2020, 11));
		local.insertTestSession(person, LocalDataTest.session(2021, 13));
		useDataServer();

		JPanel panel = new DataTransfer().getPanel();
		// Of the panel's two lists, the first in component order lists the local persons and the
		// second the server's.
		JList<?> localList = find(panel, JList.class).get(0), serverList = find(panel, JList.class).get(1);
		select(localList, person);
		button(panel, "Auf den Server kopieren >>").doClick();
		DataStore server = DatabaseConnector.getConnector().getServerStore();
		long copy = newest(server);
		assertEquals("Transfer, Lena", server.getPerson(copy).getName());
		assertSessions(server.getTestSessions(copy));

		local.removePerson(person);
		select(serverList, copy);
		button(panel, "<< In die lokale Datenbank kopieren").doClick();
		long back = newest(local);
		assertEquals("Transfer, Lena", local.getPerson(back).getName());
		assertSessions(local.getTestSessions(back));
		// Both copies are removed, so neither database keeps the test person.
		local.removePerson(back);
		server.removePerson(copy);
	}

	/**
	 * Selects the row whose label has the given id; if no row matches, the selection stays as it
	 * was.
	 */
	private static void select(JList<?> list, long id) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (((PersonLabel) list.getModel().getElementAt(i)).getId() == id) {
				list.setSelectedIndex(i);
			}
		}
	}

	/**
	 * Expects the copied sessions in the order they were stored, raw score 0 being 11 and then 13.
	 */
	private static void assertSessions(TestSession[] sessions) {
		assertEquals(2, sessions.length);
		assertEquals(11, sessions[0].getRawData(0));
		assertEquals(13, sessions[1].getRawData(0));
	}
}

package de.valmevel.wppsi4.computation;

import static org.junit.Assert.assertEquals;

import de.valmevel.wppsi4.Dialogs;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.rules.ExternalResource;

/**
 * Stores a child, born 10.3.2015, with a session of the 2-3 form (aged 2;10) and one of the 4-7
 * form (aged 5;3) in the local database for each test, and fails the test if a dialog showed in
 * it (every dialog that shows is closed).
 */
public class NormFixture extends ExternalResource {

	/** raw scores of subtests 0 to 16, -1 where the 2-3 form has no subtest */
	static final int[] EARLY = { 11, 10, -1, -1, 14, -1, -1, -1, 10, 14, -1, -1, -1, 15, 13, -1, -1 };
	static final int[] LATE = { 16, 20, 13, 28, 19, 26, 17, 45, 12, 21, 28, 34, 29, 20, 18, 21, 26 };

	private final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
	private final Timer watch = new Timer(100, e -> {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				dialogs.add(Dialogs.text((JDialog) w));
				w.dispose();
			}
		}
	});
	public long person, early, late;

	@Override
	protected void before() {
		watch.start();
		TestLabel.PREFS.putBoolean("license", true);
		TestLabel.PREFS.putInt("location", 0);
		Person p = new Person();
		p.setFirstName("Mia");
		p.setLastName("Muster");
		p.setBirthDay(new int[] { 2015, 3, 10 });
		person = DatabaseConnector.getInstance().insertPerson(p);
		early = store(new int[] { 2018, 1, 15 }, EARLY);
		late = store(new int[] { 2020, 6, 15 }, LATE);
	}

	private long store(int[] day, int[] raw) {
		TestSession session = new TestSession();
		session.setTestDay(day);
		for (int i = 0; i < raw.length; i++) {
			session.setRawData(i, raw[i]);
		}
		return DatabaseConnector.getInstance().insertTestSession(person, session);
	}

	@Override
	protected void after() {
		watch.stop();
		DatabaseConnector.getInstance().removePerson(person);
		assertEquals("dialogs", new ArrayList<String>(), new ArrayList<String>(dialogs));
	}
}

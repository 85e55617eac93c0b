package de.valmevel.wppsi4.data;

import java.io.Serializable;

/**
 * <pre>
 * Kapselt Objekte der Klasse Person und Objekte der Klasse TestSession für die
 * Speicherung der Testdaten
 * </pre>
 */
public class DataContainer implements Serializable {

	/**
	 * A fixed value keeps previously saved containers readable as long as the serialized fields
	 * stay compatible.
	 */
	private static final long	serialVersionUID	= -7269518806387507993L;

	private Person				person;
	private TestSession[]		session;

	public DataContainer(Person person, TestSession[] session) {
		setPerson(person);
		setSession(session);
	}

	/**
	 * The array is stored as given, so later changes by the caller show up here.
	 */
	public void setSession(TestSession[] session) { this.session = session; }
	public TestSession[] getSession() { return session; }
	/**
	 * Throws if no session array is set or index is out of range.
	 */
	public TestSession getSession(int index) { return session[index]; }

	public void setPerson(Person person) { this.person = person; }
	public Person getPerson() { return person; }
}

package de.valmevel.wppsi4.data;

import java.io.Serializable;

/**
 * Die Klasse <em>PersonLabel</em> wird von den Datenbanken verwendet, um Personen in Listen
 * anzuzeigen. Sie enthält die Personen-ID, den Namen und das Geburtsdatum.
 */
public class PersonLabel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final String firstname;
	private final String lastname;
	/**
	 * As "day.month.year", e.g. "9.3.2016".
	 */
	private final String birthday;

	public PersonLabel(long id, String firstname, String lastname, String birthday) {
		this.id = id;
		this.firstname = firstname;
		this.lastname = lastname;
		this.birthday = birthday;
	}

	public long getId() {
		return id;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * @return "firstname lastname"
	 */
	public String getLabel() {
		return firstname + " " + lastname;
	}
}

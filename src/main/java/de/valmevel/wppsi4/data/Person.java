/*
 * Stores a tested person's identity, address and demographic codes as a serializable record.
 * Strings default to empty and numeric codes to -1, except sex, which defaults to 0. The label
 * getters map codes 1 and 2 to German text and anything else to an empty string. Names are kept as
 * separate first and last parts, which getName joins and setName splits.
 */
package de.valmevel.wppsi4.data;

import java.io.Serializable;

public class Person implements Serializable {

	private static final long serialVersionUID = -3815757127057442100L;
	private long id;
	private long modification;
	private String firstname;
	private String lastname;
	/**
	 * Three ints, printed by getBirthDayString in reverse index order.
	 */
	private int[] birthDay;
	private String comment;
	private int sex;
	private String street;
	private String streetNumber;
	private int plz;
	private String domicile;
	private int handedness;
	private String testPersonID;

	public Person()
	{
		// Always three elements, so getBirthDay(index) accepts indexes 0 to 2 until setBirthDay
		// replaces the array with one of a different length.
		birthDay = new int[3];
		id = -1;
		modification = 0;
		firstname = "";
		lastname = "";
		comment = "";
		sex = 0;
		street = "";
		streetNumber = "";
		plz = -1;
		domicile = "";
		handedness = -1;
		testPersonID = "";
	}

	public int[] getBirthDay() {
		return birthDay;
	}

	public String getBirthDayString()
	{
		// {2015, 3, 7} gives "7.3.2015"; values are not zero-padded.
		return birthDay[2] + "." + birthDay[1] + "." + birthDay[0];
	}

	public int getBirthDay(int index) {
		return birthDay[index];
	}

	public void setBirthDay(int[] birthDay) {
		this.birthDay = birthDay;
	}

	public String getFirstName() {
		return firstname;
	}

	public void setFirstName (String name) {
		this.firstname = name;
	}

	/**
	 * With both parts set, returns "last, first"; with only one set, returns that part alone; with
	 * neither, returns "unbekannt".
	 */
	public String getName() {
		if (firstname.length() > 0 && lastname.length() > 0) {
			return lastname + ", " + firstname;
		} else if (lastname.length() > 0) {
			return lastname;
		} else if (firstname.length() > 0) {
			return firstname;
		} else {
			return "unbekannt";
		}
	}

	/**
	 * Splits on commas: "X, Y" sets lastname to "X" and firstname to " Y", keeping the leading
	 * space. Text after a second comma is dropped. Without a comma only firstname changes, and
	 * lastname keeps its old value.
	 */
	public void setName(String name) {
		String names[] = name.split(",");
		try {
			if (names.length > 1) {
				firstname = names[1];
				lastname = names[0];
			} else {
				firstname = names[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLastName() {
		return lastname;
	}

	public void setLastName(String name) {
		this.lastname = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment( String comment) {
		this.comment = comment;
	}

	public int getSex() {
		return sex;
	}

	public String getSexLabel() {
		if (sex == 1) {
			return "männlich";
		} else if (sex == 2) {
			return "weiblich";
		} else {
			return "";
		}
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHandednessLabel() {
		if (handedness == 1) {
			return "rechtshändig";
		} else if (handedness == 2) {
			return "linkshändig";
		} else {
			return "";
		}
	}


	public long getModification() {
		return modification;
	}

	public void setModification(long modification) {
		this.modification = modification;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setPlz(int plz) {
		this.plz = plz;
	}

	public int getPlz() {
		return plz;
	}

	public void setDomicile(String domicile) {
		this.domicile = domicile;
	}

	public String getDomicile() {
		return domicile;
	}

	public int getHandedness() {
		return handedness;
	}

	public void setHandedness(int handedness) {
		this.handedness = handedness;
	}

	public String getTestPersonID() {
		return testPersonID;
	}

	public void setTestPersonID(String testPersonID) {
		this.testPersonID = testPersonID;
	}

}

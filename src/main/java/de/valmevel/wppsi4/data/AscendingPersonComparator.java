/*
 * Orders person labels by the text "lastname firstname", compared ignoring case; any exception
 * makes the pair compare as equal.
 */
package de.valmevel.wppsi4.data;

import java.util.Comparator;

public class AscendingPersonComparator implements Comparator<PersonLabel> {

	@Override
	public int compare(PersonLabel person1, PersonLabel person2) {
		try {
			return (person1.getLastname() + " " + person1.getFirstname()).compareToIgnoreCase(person2.getLastname() + " " + person2.getFirstname());
		}
		catch (Exception e) {return 0;}
	}

}

package de.valmevel.wppsi4.computation;

import de.valmevel.wppsi4.data.DateException;

/**
 * Age arithmetic on a simplified calendar where a year has 12 months and a month has 30 days.
 */
public class AgeCalculator {

	/**
	 * Adds the time to the birth day and returns the result as int[] {year, month, day}.
	 * This method simply uses that 1 year equals 12 months and 1 month equals 30 days.
	 * @param birth int[] {year, month, day}
	 * @param time int[] {year, month, day}
	 * @return int[] {year, month, day}
	 */
	public static int[] addTime( int[] birth, int[] time ) {
		// Works on a copy, so the caller's birth array is not changed.
		int[] target = new int[] {birth[0], birth[1], birth[2]};
		
		target[0] += time[0];
		target[1] += time[1];
		target[2] += time[2];
		
		// Only one carry per field is applied, and a day of exactly 31 is not carried. Example:
		// day 20 + 15 = 35 becomes 5 with one extra month.
		if ( target[2] > 31 ) {
			target[2] -= 30;
			target[1] += 1;
		}
		
		if ( target[1] > 12 ) {
			target[1] -= 12;
			target[0] += 1;
		}
		
		return target;
	}
	
	/**
	 * Computes the age of the test person. The values are normalized meaning that every month has 30 days.
	 * @param birthday int[] {year, month, day}
	 * @param testday int[] {year, month, day}
	 * @return age as int[] {years, months, days}
	 * @throws DateException
	 */
	public static int[] computeAge( int[] birthday, int[] testday ) throws DateException {
		
		int[] age = new int[3];
		for ( int i = 0; i < 3; i++ )
			age[i] = 0;
		
		// Changes the caller's arrays: a day of 31 is stored back as 30 in both birthday and
		// testday.
		if ( birthday[2] == 31 ) {
			birthday[2] = 30;
		}
		if ( testday[2] == 31 ) {
			testday[2] = 30;
		}
		
		age[0] = testday[0] - birthday[0];
		
		// Borrows a year when the test month comes before the birth month.
		if ( birthday[1] > testday[1] ) {
			
			// Procedure e.g. for 1.4.2013 ( birthday[1] = 4 ) and 1.3.2014 ( testday[1] = 3 )
			// age[0] = 2014 - 2013 = 1
			// age[1] = 3 + 12 - 4 = 11
			// age[0] = 1 - 1 = 0
			
			age[1] = testday[1] + 12 - birthday[1];
			age[0] -= 1;
			
		} else {
			age[1] = testday[1] - birthday[1];
		}
		
		// Borrows 30 days from the month count, and a year if the months drop below zero. Example:
		// 15.4.2013 to 4.3.2016 gives 3 years, then 2 years 11 months, then 2 years 10 months 19
		// days.
		if ( birthday[2] > testday[2] ) {
			
			// Procedure e.g. for birthday[2] = 15, testday[2] = 4 and age[1] = 0
			// age[2] = 4 + 30 - 15 = 19
			// age[1] = 0 - 1 + 12 = 11
			// age[0] = age[0] - 1
			
			age[2] = testday[2] + 30 - birthday[2];
			age[1] -= 1;
			if ( age[1] < 0 ) {
				age[1] += 12;
				age[0] -= 1;
			}
		} else {
			age[2] = testday[2] - birthday[2];
		}
		
		// Accepted range is 2 years 6 months to 7 years 7 months inclusive. Days are not checked,
		// so 7 years 7 months 29 days still passes.
		if ( age[0] < 2 || ( age[0] == 2 && age[1] < 6 ) ) {
			throw new DateException("Das Alter der getesten Person liegt unter 2 Jahre und 6 Monaten. F\u00fcr diesen Bereich ist der WPPSI-IV nicht normiert.\n" +
							   "Das berechnete Alter zum Testzeitpunkt betr\u00e4gt " + age[0] + " Jahre, " +
							   age[1] + " Monate und " + age[2] + " Tage. Bitte \u00fcberpr\u00fcfen Sie die Datumsangaben." );
		}
		
		if ( age[0] > 7 || ( age[0] == 7 && age[1] > 7 ) ) {
			throw new DateException("Das Alter der getesteten Person liegt oberhalb des Bereichs, f\u00fcr den der WPPSI-IV normiert ist.\n" +
					   "Das berechnete Alter zum Testzeitpunkt betr\u00e4gt " + age[0] + " Jahre, " +
					   age[1] + " Monate und " + age[2] + " Tage. Bitte \u00fcberpr\u00fcfen Sie die Datumsangaben." );
		}
		
		return age;
	}
	
	
	/**
	 * Computes the age and returns the result. No range checking.
	 * @param birthday int[] {yyyy, mm, dd}
	 * @param testday int[] {yyyy, mm, dd}
	 * @return the age as an int array {years, months, days}
	 */
	public static int[] computeAgeSilent( int[] birthday, int[] testday ) {
		// Same steps as computeAge, including setting day 31 to 30 in the caller's arrays. A test
		// day before the birthday gives negative years.
		int[] age = new int[3];
		
		for ( int i = 0; i < 3; i++ )
			age[i] = 0;
		
		if ( birthday[2] == 31 ) {
			birthday[2] = 30;
		}
		if ( testday[2] == 31 ) {
			testday[2] = 30;
		}
		
		age[0] = testday[0] - birthday[0];
		
		if ( birthday[1] > testday[1] ) {
			
			// Procedure e.g. for 1.4.2013 ( birthday[1] = 4 ) and 1.3.2014 ( testday[1] = 3 )
			// age[0] = 2014 - 2013 = 1
			// age[1] = 3 + 12 - 4 = 11
			// age[0] = 1 - 1 = 0
			
			age[1] = testday[1] + 12 - birthday[1];
			age[0] -= 1;
			
		} else {
			age[1] = testday[1] - birthday[1];
		}
		
		if ( birthday[2] > testday[2] ) {
			
			// Procedure e.g. for birthday[2] = 15, testday[2] = 4 and age[1] = 0
			// age[2] = 4 + 30 - 15 = 19
			// age[1] = 0 - 1 + 12 = 11
			// age[0] = age[0] - 1
			
			age[2] = testday[2] + 30 - birthday[2];
			age[1] -= 1;
			if ( age[1] < 0 ) {
				age[1] += 12;
				age[0] -= 1;
			}
		} else {
			age[2] = testday[2] - birthday[2];
		}
		
		return age;
	}
	
	/**
	 * Writes day.month.year without zero padding, e.g. {2014, 3, 1} gives "1.3.2014".
	 */
	public static String getFormattedDate( int[] date ) {
		return date[2] + "." + date[1] + "." + date[0];
	}
	
}

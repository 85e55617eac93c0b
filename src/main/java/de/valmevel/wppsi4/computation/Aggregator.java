/*
 * Builds the same per-session export as a tab-separated text table in memory and returns it as a
 * string. aggregate writes the header line, then fetches the person and sessions for each person
 * index from DatabaseConnector. It appends one CRLF-started line per non-null session, after
 * running NormCalculator.normalize on that session. addLabel and addNumber append a field plus a
 * trailing tab, so data lines end with a tab while the header line does not.
 */
package de.valmevel.wppsi4.computation;

import de.valmevel.wppsi4.data.IndexValue;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

public class Aggregator {

	public static String aggregate( long[] index ) {
		StringBuilder sheet = new StringBuilder();
		
		String[] header = new String[] {
				"Vorname",
				"Nachname",
				"Geburtsdatum",
				"ID",
				"Straße",
				"Hausnummer",
				"PLZ",
				"Ort",
				"Geschlecht",
				"Sonstige_Anmerkungen",
				"Testdatum",
				"Testleiter/in",
				"Testort",
				"MT_Rohwert",
				"AW_Rohwert",
				"MZ_Rohwert",
				"ISU_Rohwert",
				"BW_Rohwert",
				"GF_Rohwert",
				"BK_Rohwert",
				"OM_Rohwert",
				"TP_Rohwert",
				"FL_Rohwert",
				"WT_Rohwert",
				"TST_Rohwert",
				"AV_Rohwert",
				"PW_Rohwert",
				"BB_Rohwert",
				"OM-U_Rohwert",
				"OM-S_Rohwert",
				"MT_Wertpunkt",
				"AW_Wertpunkt",
				"MZ_Wertpunkt",
				"ISU_Wertpunkt",
				"BW_Wertpunkt",
				"GF_Wertpunkt",
				"BK_Wertpunkt",
				"OM_Wertpunkt",
				"TP_Wertpunkt",
				"FL_Wertpunkt",
				"WT_Wertpunkt",
				"TST_Wertpunkt",
				"AV_Wertpunkt",
				"PW_Wertpunkt",
				"BB_Wertpunkt",
				"OM-U_Wertpunkt-Äquivalent",
				"OM-S_Wertpunkt-Äquivalent",
				"SV",
				"VRV",
				"FS",
				"AGD",
				"VG",
				"G-IQ",
				"WE",
				"NVI",
				"AFI",
				"KLI"
		};
		
		// Header fields are joined with tabs, with no tab after the last one; an empty index array
		// returns just this line.
		for ( int i = 0; i < header.length - 1; i++ ) {
			sheet.append( header[i] + "\t" );
		}
		sheet.append(header[header.length - 1]);
		
		for ( int i = 0; i < index.length; i++ ) {
			Person person = DatabaseConnector.getInstance().getPerson( index[i] );
			TestSession[] session = DatabaseConnector.getInstance().getTestSessions( index[i] );
			
			for ( int j = 0; j < session.length; j++ ) {
				if ( session[j] != null ) {
					// The line break goes before each row, so the text never ends with a line
					// break.
					sheet.append("\r\n");
					NormCalculator.normalize( session[j] );
					
					addLabel( sheet, person.getFirstName() );
					addLabel( sheet, person.getLastName() );
					addLabel( sheet, person.getBirthDayString() );
					addLabel( sheet, person.getTestPersonID() );
					addLabel( sheet, person.getStreet() );
					addLabel( sheet, person.getStreetNumber() );
					addNumber( sheet, person.getPlz() );
					addLabel( sheet, person.getDomicile() );
					addLabel( sheet, TestLabel.SEX_ADJECTIVE[person.getSex()] );
					addLabel( sheet, person.getComment() );
					addLabel( sheet, session[j].getTestDayLabel() );
					addLabel( sheet, session[j].getTester() );
					addLabel( sheet, session[j].getLocation() );
					
					for ( int k = 0; k < 17; k++ ) {
						addNumber( sheet, session[j].getRawData( k ) );
					}
					for ( int k = 0; k < 17; k++ ) {
						addNumber( sheet, session[j].getIndexData( k ) );
					}
					for ( int k = 0; k < session[j].getIndexScale().length; k++ ) {
						addNumber( sheet, session[j].getIndexScale( k ).getIndex() );
					}
					IndexValue[] iv = session[j].getIndexScale2Full();
					for ( int k = 0; k < 4; k++ ) {
						addNumber( sheet, iv[k].getIndex() );
					}
				}
			}
			
		}
		return sheet.toString();
	}
	
	/**
	 * Text passes through replaceNonLatin, which also strips tabs and line breaks, so a value
	 * can't shift columns or start a new row.
	 */
	private static void addLabel( StringBuilder sheet, String s ) {
		sheet.append( replaceNonLatin(s) + "\t" );
	}
	
	private static void addNumber( StringBuilder sheet, int number ) {
		// A negative number becomes an empty field, which keeps the column count.
		if ( number < 0 ) {
			sheet.append("\t");
		} else {
			sheet.append( number + "\t" );
		}
	}
	
	/**
	 * Deletes every character outside the listed letters, digits, space and punctuation; for
	 * example "Anna_Lena\tB." becomes "AnnaLenaB.".
	 */
	public static String replaceNonLatin( String text ) {
		return text.replaceAll("[^a-zA-ZäöüÄÖÜßéèêëôÉÈÊËÇÀÁÂÅÃÆàáâæåãçÔÒÓÕØòóôõøœìíîÌÍÎùúûÙÚÛÑñ,0-9-;&:=\\.\\?()! /\\+\\%\\-\\#]", "");
	}
}

/*
 * Builds a German HTML short report for one stored test session, with result paragraphs followed
 * by score tables. generateDraft loads the session and its person through DatabaseConnector, runs
 * NormCalculator.normalize on the session, then hands both objects to one of two builders chosen
 * by the first age element. The two builders produce the same document structure. The older
 * variant walks scale and subtest positions directly, while the younger variant maps through
 * TestLabel.EARLY_SCALE and TestLabel.EARLY_INDEX. Both share getPRText and addCoefficient for
 * formatting percent ranks and confidence levels, along with the two static DecimalFormat
 * instances those helpers use.
 */
package de.valmevel.wppsi4.computation;

import de.valmevel.wppsi4.data.IndexValue;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.text.DecimalFormat;

/**
 * Stateless apart from the two shared formatters, so every method is static and each call builds a
 * fresh string.
 */
public class DraftGenerator {
	/**
	 * One-decimal formatter, using the symbols from TestLabel.DFS, applied by getPRText only to
	 * percent ranks below 1 or above 99.
	 */
	private static final DecimalFormat df1 = new DecimalFormat("0.0", TestLabel.DFS);
	/**
	 * Whole-number formatter for percent ranks from 1 up to 99 inclusive; DecimalFormat rounds
	 * half-even by default, so 42.6 prints as 43 and 50.5 as 50.
	 */
	private static final DecimalFormat df0 = new DecimalFormat("0", TestLabel.DFS);
	
	
	
	/**
	 * A draft report is created for the test session specified by
	 * the sessionid.
	 * 
	 * @param sessionid	The ID of the test session for that a draft report is to write
	 * @return			The draft report as HTML code
	 */
	public static String generateDraft(long sessionid) {

		// The session must be loaded first because the person is looked up by the person ID stored
		// in it.
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
		Person p = DatabaseConnector.getInstance().getPerson(session.getPersonID());
		
		// Normalization runs before the age check and before either builder. The builders only
		// read index scales, percent values and labels from the session, so those values must
		// already be filled in.
		NormCalculator.normalize(session);
		// The first age element is printed as years in the report text, so for example 4 years 0
		// months takes the older layout and 3 years 11 months the younger one.
		if(session.getAge()[0] > 3)
			return get4to7(p, session);
		
		return get2to3(p, session);
	}
	
	
	
	/**
	 * Appends, in order: the intro paragraph, the full-scale paragraph from iv[5], a bulleted
	 * paragraph for each primary scale except the last SCALE_LONG entry, and then three tables
	 * (subtests, primary indices, secondary indices). The method closes the markup with body/html
	 * tags.
	 */
	private static String get4to7(Person p, TestSession session) {
		
		// 5000 is only the initial capacity; the builder grows if the report is longer.
		StringBuilder draft = new StringBuilder(5000);
		IndexValue[] iv;
		String pr, itemText;
			
		draft.append("<html><h1>Schriftlicher Kurzreport</h1>");
		// Day, month and year are read at positions 2, 1 and 0, so dates print in day.month.year
		// order, and the age prints as getAge(0) years and getAge(1) months.
		draft.append(new StringBuilder("<p>").append(p.getFirstName()).append(" ").append(p.getLastName()).append(", geboren am ").append(p.getBirthDay(2)).append(".").append(p.getBirthDay(1)).append(".").append(p.getBirthDay(0)).append(", wurde am ").append(session.getTestDay(2)).append(".").append(session.getTestDay(1)).append(".").append(session.getTestDay(0)).append(" mit der Wechsler Preschool and Primary Scale of Intelligence - Fourth Edition (WPPSI-IV; Deutsche \u00dcbersetzung und Adaptation) getestet. Das Testalter betrug zum Testzeitpunkt ").append(session.getAge(0)).append(" Jahre und ").append(session.getAge(1)).append(" Monat(e). ").toString());
		draft.append("Dabei wurden die folgenden Ergebnisse erzielt:</p>");
		
		// Position 5 of this array is treated as the full-scale IQ below; the other positions are
		// the primary scales.
		iv = session.getIndexScale();
		
		draft.append("<br><br><p><b>Gesamt-IQ</b></p>");
		// The full-scale paragraph starts from explanation entry 5, which may be rewritten below
		// before the result sentence is appended.
		itemText = new StringBuilder(String.valueOf(TestLabel.SHORT_SCALE_EXPLANATION[5])).append(" ").toString();
		pr = "";
		
		// A negative percent value marks a missing full-scale result, and the whole paragraph is
		// then replaced by a single fixed sentence.
		if(iv[5].getPercentValue() >= 0.0F) {
			pr = getPRText(iv[5].getPercentValue(), 0, iv[5].getModificator());
			// String.replace is literal, so the explanation changes only if it contains exactly
			// this sentence; otherwise an interpolated result keeps the original wording.
			if(iv[5].isInterpolated())
				itemText = itemText.replace("Er wird aus den Wertpunktsummen von sieben Untertests abgeleitet", "Er wurde in diesem Fall wegen eines fehlenden Untertests aus den Wertpunktsummen von sechs Untertests hochgerechnet");
			// Mode 0 makes getPRText prefix the word form ("unter"/"über") rather than a symbol
			// when a modificator is set. The confidence label is chosen by the session's
			// confidence code, the same code addCoefficient turns into 90% or 95%.
			itemText = new StringBuilder(String.valueOf(itemText)).append(p.getFirstName()).append(" ").append(p.getLastName()).append(" erzielte in dieser Skala einen Indexwert von ").append(iv[5].getIndex()).append(" (").append(addCoefficient(session.getConfidence())).append("-Vertrauensintervall: ").append(iv[5].getConfidenceLabel(session.getConfidence())).append("). Dieses Ergebnis entspricht einem Prozentrang von ").append(pr).append(". Dabei handelt es sich um ein ").append(TestLabel.getFlectedInterpretation2(iv[5].getIndex())).append(" Ergebnis.").toString();
		} else
			itemText = "Der Gesamt-IQ konnte nicht ermittelt werden.";

		draft.append(new StringBuilder("<p>").append(itemText).append("</p>").toString());
		draft.append("<br><br><p><b>Prim\u00e4re Indexwerte</b></p><p><ul>");
		
		// Stops one short of the array length, so the last SCALE_LONG entry gets no paragraph
		// here, while the primary-index table below lists six entries.
		for(int i=0; i < TestLabel.SCALE_LONG.length - 1; i++) {
			// Stays -1 unless reading the index succeeds, so both a failed read and a negative
			// index lead to the "no results" line.
			int index = -1;
			
			// Any exception while reading, such as a null entry or an array shorter than i, is
			// swallowed and handled as a missing result.
			try {
				index = iv[i].getIndex();
			}
			catch(Exception e) {}
			
			if(index < 0) {
				// Only in this branch are hyphen-plus-newline pairs removed from the scale name;
				// the normal branch below uses the name unchanged.
				draft.append(new StringBuilder("<li>").append(TestLabel.SCALE_LONG[i].replaceAll("-\n", "")).append(": Keine Ergebnisse vorhanden.<br><br></li>").toString());
				continue;
			}
			
			itemText = new StringBuilder(String.valueOf(TestLabel.SCALE_LONG[i])).append(": ").toString();
			
			// The explanation and its trailing space are appended only when the entry is
			// non-empty.
			if(TestLabel.SHORT_SCALE_EXPLANATION[i].length() > 0)
				itemText = new StringBuilder(String.valueOf(itemText)).append(TestLabel.SHORT_SCALE_EXPLANATION[i]).append(" ").toString();
			
			pr = "";
			
			// With a negative percent value pr stays empty, so the sentence still prints but with
			// nothing after "Prozentrang von".
			if(iv[i].getPercentValue() >= 0.0F)
				pr = getPRText(iv[i].getPercentValue(), 0, iv[i].getModificator());

			itemText = new StringBuilder(String.valueOf(itemText)).append(p.getFirstName()).append(" ").append(p.getLastName()).append(" erzielte in dieser Skala einen Indexwert von ").append(iv[i].getIndex()).append(" (").append(addCoefficient(session.getConfidence())).append("-Vertrauensintervall: ").append(iv[i].getConfidenceLabel(session.getConfidence())).append("). Dieses Ergebnis entspricht einem Prozentrang von ").append(pr).append(". Dabei handelt es sich um ein ").append(TestLabel.getFlectedInterpretation2(iv[i].getIndex())).append(" Ergebnis.").toString();
			draft.append(new StringBuilder("<li>").append(itemText).append("<br><br></li>").toString());
		}

		draft.append("</ul></p><br><br>");
		
		
		//+++++++++ TABELLENÜBERSICHT +++++++++++++++++++++++++++++++++++++++		
						
		draft.append("<h2>Tabellarische Ergebnisse</h2>");
		
		//Untertestergebnisse
		draft.append("<p><b>Ergebnisse der Untertests</b></p>");	
		// Header row of a three-column table: subtest name, raw score and scaled score.
		draft.append("<table style='border-collapse: collapse; border: 1px solid black;' width=100%><tr style='border-collapse: collapse; border: 1px solid black;'><td style='border-collapse: collapse; border: 1px solid black;' width=250><b>Untertest</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Rohwert</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Wertpunkte</b></td></tr>");
		
		//Untertestwerte einsetzen fuer Varianten 4-7
		for(int i = 0; i < 15; i++) {
			draft.append("<tr style='border-collapse: collapse;order: 1px solid black;'><td style='border: 1px solid black;' width=250>");
			draft.append(TestLabel.SUBTEST[i]);
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			// A cell is left empty when the raw value is -1 or lower; the same rule applies to the
			// scaled value two lines down.
			if(session.getRawData(i) > -1)
				draft.append(session.getRawDataLabel(i));
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if(session.getIndexData(i) > -1)
				draft.append(session.getIndexDataLabel(i));
			draft.append("</td></tr>");
		}
		
		draft.append("</table>");
		draft.append("<br><br><p><b>Prim\u00e4re Indizes</b></p>");
		
		// The confidence column header carries the level from addCoefficient, for example
		// "90%-Konfidenz-intervall" when the confidence code is 0.
		draft.append(new StringBuilder("<table style='border-collapse: collapse; border: 1px solid black;' width=100%><tr style='border-collapse: collapse; border: 1px solid black;'><td style='border-collapse: collapse; border: 1px solid black;' width=250><b>Skala</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Wertpunkt-<br>Summe</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Index-<br>wert</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>").append(addCoefficient(session.getConfidence())).append("-Konfidenz-<br>intervall</b></td>").append("<td style='border-collapse: collapse; border: 1px solid black;'><b>Prozent-<br>rang</b></td></tr>").toString());
		
		// Six rows, positions 0 to 5, so unlike the paragraph list above this table includes the
		// full-scale entry. Every cell checks for a null scale separately and stays empty if it is
		// null.
		for(int i = 0; i < 6; i++) {
			draft.append("<tr style='border-collapse: collapse;order: 1px solid black;'><td style='border: 1px solid black;' width=250>");
			draft.append(TestLabel.SCALE_LONG[i]);
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale(i) != null)
				draft.append(session.getIndexScale(i).getSummLabel());
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale(i) != null)
				draft.append(session.getIndexScale(i).getIndexLabel());
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale(i) != null)
				draft.append(session.getIndexScale(i).getConfidenceLabel(session.getConfidence()));
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale(i) != null)
				draft.append(session.getIndexScale(i).getPercentRankLabel());
			
			draft.append("</td></tr>");
		}
		
		draft.append("</table>");
		draft.append("<br><br><p><b>Sekund\u00e4re Indizes</b></p>");
		
		draft.append(new StringBuilder("<table style='border-collapse: collapse; border: 1px solid black;' width=100%><tr style='border-collapse: collapse; border: 1px solid black;'><td style='border-collapse: collapse; border: 1px solid black;' width=250><b>Skala</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Wertpunkt-<br>Summe</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Index-<br>wert</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>").append(addCoefficient(session.getConfidence())).append("-Konfidenz-<br>intervall</b></td>").append("<td style='border-collapse: collapse; border: 1px solid black;'><b>Prozent-<br>rang</b></td></tr>").toString());
		
		// The secondary table shows every SCALE2_LONG entry and reads values through
		// getIndexScale2 instead of getIndexScale.
		for(int i = 0; i < TestLabel.SCALE2_LONG.length; i++) {
			draft.append("<tr style='border-collapse: collapse;order: 1px solid black;'><td style='border: 1px solid black;' width=250>");
			draft.append(TestLabel.SCALE2_LONG[i]);
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale2(i) != null)
				draft.append(session.getIndexScale2(i).getSummLabel());
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale2(i) != null)
				draft.append(session.getIndexScale2(i).getIndexLabel());
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale2(i) != null)
				draft.append(session.getIndexScale2(i).getConfidenceLabel(session.getConfidence()));
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale2(i) != null)
				draft.append(session.getIndexScale2(i).getPercentRankLabel());
			
			draft.append("</td></tr>");
		}
		
		draft.append("</table>");
		
		//+++++++++ TABELLENÜBERSICHT +++++++++++++++++++++++++++++++++++++++
		
		
		
		draft.append("<br><br></body></html>");
		
		// Returns the complete HTML; nothing is written back to the session or the database.
		return draft.toString();
	}
	
	
	
	/**
	 * Same structure and wording as get4to7, except that primary scales are picked through
	 * TestLabel.EARLY_SCALE positions and subtests through TestLabel.EARLY_INDEX positions.
	 */
	private static String get2to3(Person p, TestSession session) {
		
		StringBuilder draft = new StringBuilder(5000);
		IndexValue[] iv;
		String pr, itemText;
			
		draft.append("<html><h1>Schriftlicher Kurzreport</h1>");
		draft.append(new StringBuilder("<p>").append(p.getFirstName()).append(" ").append(p.getLastName()).append(", geboren am ").append(p.getBirthDay(2)).append(".").append(p.getBirthDay(1)).append(".").append(p.getBirthDay(0)).append(", wurde am ").append(session.getTestDay(2)).append(".").append(session.getTestDay(1)).append(".").append(session.getTestDay(0)).append(" mit der Wechsler Preschool and Primary Scale of Intelligence - Fourth Edition (WPPSI-IV; Deutsche \u00dcbersetzung und Adaptation) getestet. Das Testalter betrug zum Testzeitpunkt ").append(session.getAge(0)).append(" Jahre und ").append(session.getAge(1)).append(" Monat(e). ").toString());
		draft.append("Dabei wurden die folgenden Ergebnisse erzielt:</p>");
		
		// As in the older layout, iv[5] is used as the full-scale IQ regardless of the EARLY_SCALE
		// mapping.
		iv = session.getIndexScale();
		
		draft.append("<br><br><p><b>Gesamt-IQ</b></p>");
		itemText = new StringBuilder(String.valueOf(TestLabel.SHORT_SCALE_EXPLANATION[5])).append(" ").toString();
		pr = "";
		
		if(iv[5].getPercentValue() >= 0.0F) {
			pr = getPRText(iv[5].getPercentValue(), 0, iv[5].getModificator());
			if(iv[5].isInterpolated())
				itemText = itemText.replace("Er wird aus den Wertpunktsummen von sieben Untertests abgeleitet", "Er wurde in diesem Fall wegen eines fehlenden Untertests aus den Wertpunktsummen von sechs Untertests hochgerechnet");
			itemText = new StringBuilder(String.valueOf(itemText)).append(p.getFirstName()).append(" ").append(p.getLastName()).append(" erzielte in dieser Skala einen Indexwert von ").append(iv[5].getIndex()).append(" (").append(addCoefficient(session.getConfidence())).append("-Vertrauensintervall: ").append(iv[5].getConfidenceLabel(session.getConfidence())).append("). Dieses Ergebnis entspricht einem Prozentrang von ").append(pr).append(". Dabei handelt es sich um ein ").append(TestLabel.getFlectedInterpretation2(iv[5].getIndex())).append(" Ergebnis.").toString();
		} else
			itemText = "Der Gesamt-IQ konnte nicht ermittelt werden.";

		draft.append(new StringBuilder("<p>").append(itemText).append("</p>").toString());
		draft.append("<br><br><p><b>Prim\u00e4re Indexwerte</b></p><p><ul>");
		
		// Each EARLY_SCALE value is a position into iv, SCALE_LONG and SHORT_SCALE_EXPLANATION;
		// the last EARLY_SCALE entry is skipped in this paragraph list.
		for(int i=0; i < TestLabel.EARLY_SCALE.length - 1; i++) {
			int index = -1;
			
			// If the mapped position is out of range or holds null, the exception is swallowed and
			// the scale is reported as having no results.
			try {
				index = iv[TestLabel.EARLY_SCALE[i]].getIndex();
			}
			catch(Exception e) {}
			
			if(index < 0) {
				draft.append(new StringBuilder("<li>").append(TestLabel.SCALE_LONG[TestLabel.EARLY_SCALE[i]].replaceAll("-\n", "")).append(": Keine Ergebnisse vorhanden.<br><br></li>").toString());
				continue;
			}
			
			itemText = new StringBuilder(String.valueOf(TestLabel.SCALE_LONG[TestLabel.EARLY_SCALE[i]])).append(": ").toString();

			if(TestLabel.SHORT_SCALE_EXPLANATION[TestLabel.EARLY_SCALE[i]].length() > 0)
				itemText = new StringBuilder(String.valueOf(itemText)).append(TestLabel.SHORT_SCALE_EXPLANATION[TestLabel.EARLY_SCALE[i]]).append(" ").toString();

			pr = "";

			// When the mapped scale's percent value is negative, the rank text stays empty.
			if(iv[TestLabel.EARLY_SCALE[i]].getPercentValue() >= 0.0F)
				pr = getPRText(iv[TestLabel.EARLY_SCALE[i]].getPercentValue(), 0, iv[TestLabel.EARLY_SCALE[i]].getModificator());

			itemText = new StringBuilder(String.valueOf(itemText)).append(p.getFirstName()).append(" ").append(p.getLastName()).append(" erzielte in dieser Skala einen Indexwert von ").append(iv[TestLabel.EARLY_SCALE[i]].getIndex()).append(" (").append(addCoefficient(session.getConfidence())).append("-Vertrauensintervall: ").append(iv[TestLabel.EARLY_SCALE[i]].getConfidenceLabel(session.getConfidence())).append("). Dieses Ergebnis entspricht einem Prozentrang von ").append(pr).append(". Dabei handelt es sich um ein ").append(TestLabel.getFlectedInterpretation2(iv[TestLabel.EARLY_SCALE[i]].getIndex())).append(" Ergebnis.").toString();
			draft.append(new StringBuilder("<li>").append(itemText).append("<br><br></li>").toString());
		}

		draft.append("</ul></p><br><br>");
		
		
		//+++++++++ TABELLENÜBERSICHT +++++++++++++++++++++++++++++++++++++++		
						
		draft.append("<h2>Tabellarische Ergebnisse</h2>");
		
		//Untertestergebnisse
		draft.append("<p><b>Ergebnisse der Untertests</b></p>");	
		draft.append("<table style='border-collapse: collapse; border: 1px solid black;' width=100%><tr style='border-collapse: collapse; border: 1px solid black;'><td style='border-collapse: collapse; border: 1px solid black;' width=250><b>Untertest</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Rohwert</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Wertpunkte</b></td></tr>");
		
		//Untertestwerte einsetzen fuer Variante 2/3
		for(int i = 0; i < TestLabel.EARLY_INDEX.length; i++) {
			draft.append("<tr style='border-collapse: collapse;order: 1px solid black;'><td style='border: 1px solid black;' width=250>");
			draft.append(TestLabel.SUBTEST[TestLabel.EARLY_INDEX[i]]);
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if(session.getRawData(TestLabel.EARLY_INDEX[i]) > -1)
				draft.append(session.getRawDataLabel(TestLabel.EARLY_INDEX[i]));
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if(session.getIndexData(TestLabel.EARLY_INDEX[i]) > -1)
				draft.append(session.getIndexDataLabel(TestLabel.EARLY_INDEX[i]));
			draft.append("</td></tr>");
		}
		
		draft.append("</table>");
		draft.append("<br><br><p><b>Prim\u00e4re Indizes</b></p>");
		
		draft.append(new StringBuilder("<table style='border-collapse: collapse; border: 1px solid black;' width=100%><tr style='border-collapse: collapse; border: 1px solid black;'><td style='border-collapse: collapse; border: 1px solid black;' width=250><b>Skala</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Wertpunkt-<br>Summe</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Index-<br>wert</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>").append(addCoefficient(session.getConfidence())).append("-Konfidenz-<br>intervall</b></td>").append("<td style='border-collapse: collapse; border: 1px solid black;'><b>Prozent-<br>rang</b></td></tr>").toString());
		
		// Exactly the first four EARLY_SCALE positions get table rows; this assumes the array
		// holds at least four entries.
		for(int i = 0; i < 4; i++) {
			draft.append("<tr style='border-collapse: collapse;order: 1px solid black;'><td style='border: 1px solid black;' width=250>");
			draft.append(TestLabel.SCALE_LONG[TestLabel.EARLY_SCALE[i]]);
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale(TestLabel.EARLY_SCALE[i]) != null)
				draft.append(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getSummLabel());
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale(TestLabel.EARLY_SCALE[i]) != null)
				draft.append(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndexLabel());
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale(TestLabel.EARLY_SCALE[i]) != null)
				draft.append(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getConfidenceLabel(session.getConfidence()));
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale(TestLabel.EARLY_SCALE[i]) != null)
				draft.append(session.getIndexScale(TestLabel.EARLY_SCALE[i]).getPercentRankLabel());
			
			draft.append("</td></tr>");
		}
		
		draft.append("</table>");
		draft.append("<br><br><p><b>Sekund\u00e4re Indizes</b></p>");
		
		draft.append(new StringBuilder("<table style='border-collapse: collapse; border: 1px solid black;' width=100%><tr style='border-collapse: collapse; border: 1px solid black;'><td style='border-collapse: collapse; border: 1px solid black;' width=250><b>Skala</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Wertpunkt-<br>Summe</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Index-<br>wert</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>").append(addCoefficient(session.getConfidence())).append("-Konfidenz-<br>intervall</b></td>").append("<td style='border-collapse: collapse; border: 1px solid black;'><b>Prozent-<br>rang</b></td></tr>").toString());
		
		// Only the first three secondary scales are listed for this age group, rather than all of
		// SCALE2_LONG.
		for(int i = 0; i < 3; i++) {
			draft.append("<tr style='border-collapse: collapse;order: 1px solid black;'><td style='border: 1px solid black;' width=250>");
			draft.append(TestLabel.SCALE2_LONG[i]);
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale2(i) != null)
				draft.append(session.getIndexScale2(i).getSummLabel());
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale2(i) != null)
				draft.append(session.getIndexScale2(i).getIndexLabel());
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale2(i) != null)
				draft.append(session.getIndexScale2(i).getConfidenceLabel(session.getConfidence()));
			
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			
			if(session.getIndexScale2(i) != null)
				draft.append(session.getIndexScale2(i).getPercentRankLabel());
			
			draft.append("</td></tr>");
		}
		
		draft.append("</table>");
		
		//+++++++++ TABELLENÜBERSICHT +++++++++++++++++++++++++++++++++++++++
		
		
		
		draft.append("<br><br></body></html>");
		
		return draft.toString();
	}
	
	
	
	/**
	 * Formats a percent rank as text. Values from 0 up to but not including 1, and values above
	 * 99, get one decimal; values from 1 to 99 are whole numbers; negative values give an empty
	 * string. For example, 0.46 prints with one decimal as 0.5, 99.6 stays 99.6 and 42.3 becomes
	 * 42. A modificator of -1 or 1 then adds a prefix, such as "unter 0.5".
	 */
	private static String getPRText(float pr, int mode, int modificator) {
		// Rows are selected by the modificator sign (below or above) and columns by mode: 0 gives
		// the word and 1 the comparison symbol.
		String[][] mod = { {"unter", "<"}, {"\u00fcber", ">"} };
		String percent = "";
		
		if(pr >= 0.0F && pr < 1.0F)
			percent = df1.format(pr);
		else {
			if(pr > 99.0F)
				percent = df1.format(pr);
			else
				if(pr >= 0.0F)
					percent = df0.format(pr);
		}
		
		// Any modificator other than -1 or 1 leaves the number without a prefix. With a negative
		// pr and a set modificator, the result is only the prefix and a space.
		if(modificator == -1)
			percent = new StringBuilder(String.valueOf(mod[0][mode])).append(" ").append(percent).toString();
		else if(modificator == 1)
				 percent = new StringBuilder(String.valueOf(mod[1][mode])).append(" ").append(percent).toString();
		
		return percent;
	}
	
	
	
	/**
	 * A confidence code of 0 means 90%; every other value, including unexpected ones, yields 95%.
	 */
	private static String addCoefficient(int coefficient) {
		if(coefficient == 0)
			return "90%";
		
		return "95%";
	}
}

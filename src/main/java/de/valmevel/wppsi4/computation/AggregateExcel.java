/*
 * Exports the test results of the given persons as an Excel workbook through the jxl library.
 * write creates the file with one sheet named WPPSI4 and hands it to createSheet. createSheet
 * first builds the four static cell formats, then writes a bold caption row followed by one row
 * per stored test session. The add helpers read those static formats, so they work only after
 * createSheet has set them. Any failure is reported to the user in a dialog, and write then
 * returns false instead of throwing.
 */
package de.valmevel.wppsi4.computation;

import de.valmevel.wppsi4.data.IndexValue;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class AggregateExcel {

	/**
	 * Cell formats shared by the add helpers; they stay null until createSheet assigns them and
	 * are rebuilt on every export.
	 */
	private static WritableCellFormat
		arialBold, times, timesCenter, timesRight;
	
	
	/**
	 * Returns true only after the workbook was written and closed; an empty index array still
	 * yields a file with just the caption row.
	 */
	public static boolean write( long[] index, File file ) {
		WorkbookSettings wbSettings = new WorkbookSettings();
		wbSettings.setLocale( new Locale("de", "DE") );
		
		WritableWorkbook workbook = null;
		try {
			workbook = Workbook.createWorkbook( file, wbSettings );
			workbook.createSheet("WPPSI4", 0);
			WritableSheet excelSheet = workbook.getSheet(0);
			createSheet( excelSheet, index );
			
			// write must come before close, since jxl puts the cell data into the file on write
			// and close then finishes the file.
			workbook.write();
			workbook.close();
			// closed: the finally block below closes only a workbook left open by an error
			workbook = null;
			
			return true;
		} catch (IndexOutOfBoundsException e ) {
			// Raised, for example, when a session holds fewer than four full-scale index values or
			// a sex code falls outside TestLabel.SEX_ADJECTIVE.
			JOptionPane.showMessageDialog(JFrame.getFrames()[0], 
					"Beim Aggregieren ist ein Fehler aufgetreten. Fehlermeldung:\n" + e.getLocalizedMessage(), "Fehler beim Schreibzugriff!", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} catch( WriteException e ) {
			JOptionPane.showMessageDialog(JFrame.getFrames()[0], 
					"Beim Aggregieren ist ein Fehler aufgetreten. Fehlermeldung:\n" + e.getLocalizedMessage(), "Fehler beim Schreibzugriff!", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} catch ( IOException e ) {
			// An I/O failure is reported to the user as a file that is open in another program or
			// read-only; unlike the other branches, no stack trace is printed.
			JOptionPane.showMessageDialog(JFrame.getFrames()[0], 
					"Beim Versuch, in die Datei " + file.toString() + "\n"
							+ "zu schreiben ist ein Fehler aufgetreten.\n\n"
							+ "Bitte überprüfen Sie, ob die Datei nicht bereits von einem anderen Programm geÃ¶ffnet oder schreibgeschützt ist.", 
					"Fehler beim Schreibzugriff!", JOptionPane.ERROR_MESSAGE);
		} finally {
			if (workbook != null) {
				try {
					workbook.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Fills the sheet in row order: captions in row 0, then data rows from 1 upward, with the
	 * columns written in the same order as the header array.
	 */
	private static void createSheet( WritableSheet sheet, long[] index ) throws WriteException {
		
		WritableFont times10pt = new WritableFont( WritableFont.TIMES, 10 );
		times = new WritableCellFormat( times10pt );
		times.setWrap(true);
		times.setBorder( Border.ALL, BorderLineStyle.THIN, Colour.BLACK );
			
		timesCenter = new WritableCellFormat( times10pt );
		timesCenter.setWrap(true);
		timesCenter.setAlignment( Alignment.CENTRE );
		timesCenter.setBorder( Border.ALL, BorderLineStyle.THIN, Colour.BLACK );
		
		timesRight = new WritableCellFormat( times10pt );
		timesRight.setWrap(true);
		timesRight.setAlignment( Alignment.RIGHT );
		timesRight.setBorder( Border.ALL, BorderLineStyle.THIN, Colour.BLACK );
		
		WritableFont arial10ptBold = new WritableFont( WritableFont.ARIAL, 10, WritableFont.BOLD, false,
				UnderlineStyle.NO_UNDERLINE );
		arialBold = new WritableCellFormat( arial10ptBold );
		arialBold.setWrap(true);
		arialBold.setBorder( Border.ALL, BorderLineStyle.THIN, Colour.BLACK );
		
		CellView cv = new CellView();
		cv.setFormat(times);
		cv.setFormat(arialBold);
		cv.setFormat(timesCenter);
		cv.setFormat(timesRight);
		cv.setAutosize(true);		
		
		// 57 captions: 13 person and session fields, 17 raw scores, 17 scaled scores, then six and
		// four index columns; a data row lines up with them only when getIndexScale() has six
		// entries.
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
		
		// line is the sheet row and column the column index passed to addNumber.
		int line = 0;
		int column = 0;
		
		for ( int i = 0; i < header.length; i++ ) {
			addCaption( sheet, i, 0, header[i] );
		}
		
		for ( int i = 0; i < index.length; i++ ) {
			// The person is fetched once per index and reused for all of that person's session
			// rows.
			Person person = DatabaseConnector.getInstance().getPerson( index[i] );
			TestSession[] session = DatabaseConnector.getInstance().getTestSessions( index[i] );
			
			for ( int j = 0; j < session.length; j++ ) {
				// Null slots in the session array are skipped and use up no row.
				if ( session[j] != null ) {
					line++;
					// Each session goes through NormCalculator.normalize before any of its values
					// are read for the row.
					NormCalculator.normalize( session[j] );
					
					addLabel( sheet, 0, line, person.getFirstName() );
					addLabel( sheet, 1, line, person.getLastName() );
					addLabel( sheet, 2, line, person.getBirthDayString() );
					addLabel( sheet, 3, line, person.getTestPersonID() );
					addLabel( sheet, 4, line, person.getStreet() );
					addLabel( sheet, 5, line, person.getStreetNumber() );
					addNumber( sheet, 6, line, person.getPlz() );
					addLabel( sheet, 7, line, person.getDomicile() );
					// The sex code indexes TestLabel.SEX_ADJECTIVE directly; a code outside its
					// range throws, and write reports that in a dialog.
					addLabel( sheet, 8, line, TestLabel.SEX_ADJECTIVE[person.getSex()] );
					addLabel( sheet, 9, line, person.getComment() );
					addLabel( sheet, 10, line, session[j].getTestDayLabel() );
					addLabel( sheet, 11, line, session[j].getTester() );
					addLabel( sheet, 12, line, session[j].getLocation() );
					
					// Reset to the location column 12 and pre-incremented, so raw scores land in
					// 13 to 29, scaled scores in 30 to 46, six index scales in 47 to 52 and the
					// four full-scale values in 53 to 56.
					column = 12;
					for ( int k = 0; k < 17; k++ ) {
						column ++;
						addNumber( sheet, column, line, session[j].getRawData( k ) );
					}
					for ( int k = 0; k < 17; k++ ) {
						column ++;
						addNumber( sheet, column, line, session[j].getIndexData( k ) );
					}
					for ( int k = 0; k < session[j].getIndexScale().length; k++ ) {
						column ++;
						addNumber( sheet, column, line, session[j].getIndexScale( k ).getIndex() );
					}
					IndexValue[] iv = session[j].getIndexScale2Full();
					// Only the first four entries of getIndexScale2Full are written.
					for ( int k = 0; k < 4; k++ ) {
						column ++;
						addNumber( sheet, column, line, iv[k].getIndex() );
					}
				}
			}
			
		}
	}
	
	/**
	 * Captions use the bold Arial format, which createSheet must already have set.
	 */
	private static void addCaption( WritableSheet sheet, int column, int row, String s ) 
			throws RowsExceededException, WriteException {
		sheet.addCell( new Label( column, row, s, arialBold ) );
	}

	private static void addNumber(WritableSheet sheet, int column, int row, Integer integer) throws WriteException,
			RowsExceededException {
		// A negative value is written as an empty text cell, so the cell shows nothing instead of
		// the number; -1, for example, gives an empty label.
		if ( integer < 0 ) {
			addLabel(sheet, column, row, "");
			return;
		}
		sheet.addCell(new jxl.write.Number(column, row, integer, times));
	}

	private static void addDouble(WritableSheet sheet, int column, int row, Double d) throws WriteException,
			RowsExceededException {
		if ( d < 0 )
			return;
		sheet.addCell(new jxl.write.Number(column, row, d, times));
	}

	private static void addLabel(WritableSheet sheet, int column, int row, String s) throws WriteException,
			RowsExceededException {
		sheet.addCell(new Label(column, row, s, times));
	}

	private static void addLabel( WritableSheet sheet, int column, int row, String s, Alignment alignment ) throws WriteException, RowsExceededException {
		Label label;
		if ( alignment.equals( Alignment.CENTRE ) ) {
			label = new Label( column, row, s, timesCenter );
		} else if ( alignment.equals( Alignment.RIGHT ) ) {
			label = new Label(column, row, s, timesRight);
		} else {
			label = new Label(column, row, s, times);
		}
		sheet.addCell(label);
	}

}

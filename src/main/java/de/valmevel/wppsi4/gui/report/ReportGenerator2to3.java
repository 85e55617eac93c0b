/*
 * Builds a multi-page PDF record of one person's test session with iText and writes it to a file,
 * all from inside the three-argument constructor. generateReport sets the order: page one mixes
 * document-flow tables with ColumnText columns and profile charts drawn at fixed page coordinates,
 * and later pages, switched by preferences, add the primary and secondary analyses, observations,
 * remarks and a written short report. Each section builder returns a finished PdfPTable read from
 * the shared person and session fields. A second instance holding only the person handles page
 * events, creating a page-count template at open, stamping each footer and filling in the total at
 * close. File and layout errors are shown in a Swing dialog and not passed to the caller.
 */
package de.valmevel.wppsi4.gui.report;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.valmevel.icons.IconManager;
import de.valmevel.wppsi4.data.DifferenceValue;
import de.valmevel.wppsi4.data.IndexValue;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * Extends PdfPageEventHelper so an instance can be registered as the writer's page event; the
 * open, end-page and close callbacks are the ones overridden.
 */
public class ReportGenerator2to3 extends PdfPageEventHelper {

	/**
	 * Needed in both roles: the sections read names, birth date and comments from it, and the
	 * page-event instance reads the name for the footer, which is why both constructors set it.
	 */
	private final Person person;
	/**
	 * Source of every score in the report; it stays null in the page-event instance, so the event
	 * callbacks must never read it.
	 */
	private TestSession session;
	/**
	 * Target of the PDF, opened through a FileOutputStream in generateReport; null in the
	 * page-event instance.
	 */
	private File file;
	/**
	 * Factory for the fonts, colours, paragraphs and styled cells that every section builder uses.
	 */
	private final Formats formats = new Formats();

	/**
	 * One-decimal format used by getPRText for ranks below 1 or above 99; decimal separators come
	 * from TestLabel.DFS.
	 */
	private static final DecimalFormat df1 = new DecimalFormat("0.0", TestLabel.DFS);
	/**
	 * Whole-number format used by getPRText for ranks from 1 through 99.
	 */
	private static final DecimalFormat df0 = new DecimalFormat("0", TestLabel.DFS);

	/**
	 * Placeholder for the total page count: every footer draws this one template, and
	 * onCloseDocument writes the number into it once the count is known.
	 */
	protected PdfTemplate total;
	/**
	 * Footer font, created in onOpenDocument; onEndPage and onCloseDocument both need it set
	 * before the first page ends.
	 */
	protected BaseFont helv;

	/**
	 * Picks the four index scales shown in sections B and C; by the name list in getSectionC,
	 * positions 0, 1, 3 and 5 are Sprachverständnis, Visuell-Räumliche Verarbeitung,
	 * Arbeitsgedächtnis and Gesamt-IQ.
	 */
	private static final int[] scaleIndex = { 0, 1, 3, 5 };

	/**
	 * Writes the whole report at once; when this constructor returns, the file is finished or an
	 * error dialog has been shown.
	 */
	public ReportGenerator2to3(Person person, TestSession session, File file) {
		this.file = file;
		this.person = person;
		this.session = session;
		// Comes last because every section builder reads the three fields assigned above.
		generateReport();
	}

	/**
	 * Bare instance for the page-event role; session and file stay null, so generateReport must
	 * not run on it.
	 */
	public ReportGenerator2to3(Person person) {
		this.person = person;
	}

	/**
	 * Lays out the report in a fixed order: metadata, the first-page tables and columns, then the
	 * optional pages. Content added with document.add and content written through ColumnText share
	 * pages but are positioned independently, so the blank paragraphs and the column rectangles
	 * below are what keep them apart.
	 */
	private void generateReport() {
		// A4 with 30-point margins on every side; A4 is 595 by 842 points, so document.top() is
		// 812 and the text width is 535, which the absolute column coordinates below rely on.
		Document document = new Document(PageSize.A4, 30, 30, 30, 30);
		try {
			// The writer has to exist before open() so it receives the open event that creates the
			// footer template and font.
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			// Page events go to a separate instance that carries only the person, which is all the
			// footer reads.
			ReportGenerator2to3 event = new ReportGenerator2to3(person);
			writer.setPageEvent(event);

			// In the title the test date reads day.month.year, because index 0 of the test-day
			// array is the year and index 2 the day, as the Jahr/Monat/Tag columns of getSectionA
			// show.
			document.addAuthor("Beispielverlag GmbH");
			document.addTitle("WPPSI-IV Testergebnisse von " + person.getName() + ", Testergebnis vom "
			             + session.getTestDay(2) + "." + session.getTestDay(1) + "."
			             + session.getTestDay(0)); //$NON-NLS-1$
			document.addCreationDate();
			// Opening fires onOpenDocument on the event instance, so the template and font exist
			// before any page can end.
			document.open();
			// Top of page one: logo, names and the age table of section A.
			document.add(personaldata());
			document.add(formats.getText("\n")); //$NON-NLS-1$
			document.add(formats.getText("Übersicht\n", formats.HEADLINE[1])); //$NON-NLS-1$
			document.add(formats.getText(" \n ", formats.HEADLINE[1])); //$NON-NLS-1$
			document.add(formats.getText("\n")); //$NON-NLS-1$
			document.add(formats.getText("\n")); //$NON-NLS-1$
			// ColumnText writes straight onto the page at absolute coordinates, independent of how
			// far document.add has filled the page.
			PdfContentByte cb = writer.getDirectContent();
			ColumnText testInfo = new ColumnText(cb);
			Paragraph t = formats.getText("Protokollbogen", formats.HEADLINE[1], Element.ALIGN_LEFT, formats.RED1); //$NON-NLS-1$
			// The corners are passed right edge first; ColumnText orders them itself, so the box
			// spans x 200 to two points inside the right margin and reaches up to 18 points below
			// the top margin (y 794 on A4), and right alignment pins the label to the right edge.
			testInfo.setSimpleColumn(t, document.right() - 2f, document.top() - 18f, 200, 100, 0, Element.ALIGN_RIGHT);
			testInfo.go();
			testInfo = new ColumnText(cb);
			t = formats.getText("Alter 2;6–3;11", formats.HEADLINE[3], Element.ALIGN_LEFT, Color.black); //$NON-NLS-1$
			// Same box 15 points lower, up to y 779 on A4, for the age-range subtitle under the
			// red label.
			testInfo.setSimpleColumn(t, document.right() - 2f, document.top() - 33f, 200, 100, 0, Element.ALIGN_RIGHT);
			testInfo.go();
			ColumnText ct = new ColumnText(cb);
			// No fixed leading; each line gets 1.5 times the font size of its element.
			ct.setLeading(0, 1.5f);
			// Left column from the left margin (x 30) to x 310, from the page bottom up to 170
			// points below the top margin, which is y 642 on A4; the right column further down
			// starts at that same literal 642.
			ct.setSimpleColumn(document.left(), 0, 310, document.top() - 170);
			ct.go();

			// Each addElement is followed by go(), so the element is written at once and the
			// column's y position moves below it; the next element continues from there.
			ct.addElement(formats.getText("B. Umrechnung der Rohwerte in Wertpunkte", formats.HEADLINE[2])); //$NON-NLS-1$
			ct.go();
			ct.addElement(formats.getText("\n", 0));ct.go(); //$NON-NLS-1$
			// Section B, built from the raw and scaled subtest scores in the session.
			ct.addElement(getSectionB());
			ct.go();
			// Four blank paragraphs give the vertical gap between sections B and C inside the same
			// column.
			ct.addElement(formats.getText("\n", 0));ct.go(); //$NON-NLS-1$
			ct.addElement(formats.getText("\n", 0));ct.go(); //$NON-NLS-1$
			ct.addElement(formats.getText("\n", 0));ct.go(); //$NON-NLS-1$
			ct.addElement(formats.getText("\n", 0));ct.go(); //$NON-NLS-1$

			ct.addElement(formats.getText("\nC. Umrechnung der Wertpunktsummen in primäre\nIndexwerte und Gesamt-IQ", formats.HEADLINE[2])); //$NON-NLS-1$
			ct.go();
			ct.addElement(formats.getText("\n", 0));ct.go(); //$NON-NLS-1$
			ct.addElement(getSectionC());
			ct.go();
			// A new rectangle also resets the column's y position to its top, so section D starts
			// in the right half (x 320 to 560) level with the top of section B.
			ct.setSimpleColumn(320, 0, 560, 642);
			ct.addElement(formats.getText("D. Profil der Untertest-Wertpunkte", formats.HEADLINE[2])); //$NON-NLS-1$
			ct.go();

			// The subtest profile is drawn at fixed coordinates through the writer, not through
			// ct, so ct's y position is not moved by it.
			drawSubtestProfile(writer, session);
			ct.go();

			// Restarts the right column lower, at y 355, so the section E heading sits below the
			// space left for section D.
			ct.setSimpleColumn(320, 0, 560, 355);
			ct.addElement(formats.getText("E. Profil der Indexwerte und des Gesamt-IQ", formats.HEADLINE[2])); //$NON-NLS-1$
			ct.go();

			// Like section D, the index profile places itself through the writer rather than
			// through ct.
			IndexProfile2to3.draw(writer, session);
			ct.go();

			// Primary analysis page; a missing preference counts as on.
			if(TestLabel.PREFS.getBoolean("analysis2", true)) { //$NON-NLS-1$
				document.newPage();
				document.add(formats.getText("Primäranalyse", formats.HEADLINE[1])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[1])); //$NON-NLS-1$
				document.add(formats.getText("F. Stärken und Schwächen", formats.HEADLINE[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(getSectionF());
				document.add(formats.getText("\nG. Primäre Diskrepanzvergleiche", formats.HEADLINE[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[1])); //$NON-NLS-1$
				document.add(getSectionG());
			}
			// Secondary analysis page: the section K profile is placed in a right-hand column
			// first, then sections H, J and M flow down the page through document.add.
			if(TestLabel.PREFS.getBoolean("analysis3", true)) { //$NON-NLS-1$
				document.newPage();
				ct.go();
				// Column from x 375 rightwards and between y 200 and 785 on the new page, for the
				// section K heading and profile.
				ct.setSimpleColumn(375, 200, 700, 785);
				ct.addElement(formats.getText("K. Profil der sekundären Indexwerte", formats.HEADLINE[2])); //$NON-NLS-1$
				ct.go();
				// Drawn at fixed coordinates through the writer, like the first-page profiles.
				SecondaryIndexProfile2to3.draw(writer, session);
				ct.go();
				document.add(formats.getText("Sekundäranalyse", formats.HEADLINE[1])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				// Section H is 63 percent wide and left-aligned: 63 percent of the 535-point text
				// width is about 337 points, so it ends near x 367, just left of the section K
				// column at x 375.
				document.add(getSectionH("H. Wertpunktsummen für die sekundären Indexwerte")); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				// The eight blank paragraphs above push section J down; at 85 percent width (about
				// 455 points, reaching x 485) it runs into the x range of the K column, so it only
				// clears the profile when it starts below that column's bottom at y 200.
				document
				        .add(getSectionJ("J. Umrechnung der Wertpunktsummen in sekundäre Indexwerte")); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(getSectionM("M. Sekundäre Diskrepanzvergleiche")); //$NON-NLS-1$
			}
			// The observations page appears when the comments preference is on or the remarks are
			// not blank; the inner check decides whether comments print, so remarks alone still
			// get their own page.
			if(TestLabel.PREFS.getBoolean("analysis5", true) //$NON-NLS-1$
					|| session.getRemarks().trim().length() > 0) {
				document.newPage();
				if(TestLabel.PREFS.getBoolean("analysis5", true)) { //$NON-NLS-1$
					addComments(document);
				}
				// Gap between observations and remarks, added even when the comments are skipped.
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[2])); //$NON-NLS-1$
				// Returns without output for blank remarks, which can only reach here while the
				// comments preference is on.
				addRemarks(document);
			}
			// Short written report on a page of its own.
			if(TestLabel.PREFS.getBoolean("analysis6", true)) { //$NON-NLS-1$
				document.newPage();
				addReport(document);
			}
			// Closing fires onCloseDocument, which writes the page total shared by every footer.
			document.close();
		} catch(FileNotFoundException e) {
			// An unwritable target path ends here; nothing is rethrown, so the caller learns of
			// the failure only through the dialog.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
			        "Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n"
			             + " Fehlermeldung:\n" + e.getLocalizedMessage(),
			        "Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		} catch(DocumentException e) {
			// A layout error from any document.add or ct.go ends here and skips the rest of the
			// report.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
			        "Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n"
			             + " Fehlermeldung:\n" + e.getLocalizedMessage(),
			        "Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		} finally {
			// After an error the document is closed here, which also closes the file.
			if(document.isOpen()) {
				document.close();
			}
		}
	}

	/**
	 * Header block of page one: a three-column table whose left cell nests the logo and names,
	 * whose narrow middle cell is an empty gap, and whose right cell holds section A. Widths
	 * 15:1:10 over 26 units give roughly 58, 4 and 38 percent.
	 */
	private PdfPTable personaldata() {
		PdfPTable table = new PdfPTable(new float[] { 15, 1, 10 });
		table.setWidthPercentage(100f);
		PdfPCell cell = formats.getBorderlessCell();
		// Inner table at 1:4: the labels take a fifth of the left cell and the underlined values
		// the rest; the logo row and spacer row span both columns.
		PdfPTable innerTable = new PdfPTable(new float[] { 1, 4 });
		try {
			// If the logo cannot be loaded, the red product headline takes its place, so the first
			// row is never empty.
			Image image = Image.getInstance(IconManager.getBigLogo(), null);
			image.setWidthPercentage(80);
			image.setAlignment(PdfPCell.ALIGN_LEFT);
			cell.addElement(image);
		} catch(BadElementException | IOException e) {
			cell.addElement(formats.getText("WPPSI-IV", formats.HEADLINE[0], Element.ALIGN_LEFT, formats.RED1)); //$NON-NLS-1$
		}
		cell.setColspan(2);
		innerTable.addCell(cell);
		cell = formats.getBorderlessCell();
		cell.addElement(formats.getText("\n"));
		cell.setColspan(2);
		innerTable.addCell(cell);
		innerTable.setWidthPercentage(100f);
		innerTable.addCell(formats.getBorderlessCell(formats.getTextLeft("Testperson:"))); //$NON-NLS-1$
		// First name and last name joined by a space, in a bottom-border cell beside its label.
		PdfPCell nameCell = formats.getBottomBorderCell(person.getFirstName() + " " + person.getLastName()); //$NON-NLS-1$
		innerTable.addCell(nameCell);
		innerTable.addCell(formats.getBorderlessCell(formats.getTextLeft("Testleiter/in:"))); //$NON-NLS-1$
		nameCell = formats.getBottomBorderCell(session.getTester());
		innerTable.addCell(nameCell);
		cell = formats.getBorderlessCell();
		cell.addElement(innerTable);
		table.addCell(cell);
		cell = formats.getBorderlessCell();
		table.addCell(cell);
		cell = formats.getBorderlessCell();
		// Bottom-aligned in the row, whose height comes from whichever of the left or right cell
		// is taller.
		cell.addElement(getSectionA());
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		table.addCell(cell);
		return table;
	}

	/**
	 * Section A, the age table: a label column plus year, month and day columns at 2:1:1:1, so
	 * labels take 40 percent. Rows are test date, birth date and age.
	 */
	private PdfPTable getSectionA() {
		float[] colsWidth = { 2, 1, 1, 1 };
		PdfPTable table = new PdfPTable(colsWidth);
		table.setWidthPercentage(100f);
		PdfPCell cell;
		table.addCell(formats.getBorderlessCell());
		cell = formats.getBorderCell("A.", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
				Color.white, Color.white);
		table.addCell(cell);
		cell = formats.getBorderCell("Berechnung des Lebensalters", formats.TEXT[1], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, Color.white);
		cell.setBorderColorLeft(formats.RED1);
		cell.setColspan(3);
		table.addCell(cell);
		table.addCell(formats.getBorderlessCell());
		cell = formats.getBorderCell("Jahr", formats.TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED3, Color.white);
		table.addCell(cell);
		cell = formats.getBorderCell("Monat", formats.TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED3, Color.white);
		table.addCell(cell);
		cell = formats.getBorderCell("Tag", formats.TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED3, Color.white);
		table.addCell(cell);
		// Each array needs at least three entries: index 0 goes under Jahr, 1 under Monat and 2
		// under Tag.
		int[] testday = session.getTestDay();
		int[] age = session.getAge();
		int[] birthday = person.getBirthDay();
		cell = formats.getBorderCell("Testdatum:", formats.TEXT[1], Element.ALIGN_LEFT, Color.black, Color.white, //$NON-NLS-1$
				Color.white);
		cell.setBorderColorBottom(formats.RED2);
		table.addCell(cell);
		cell = formats.getBorderCell(testday[0] + "", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED4, Color.white);
		cell.setBorderColorBottom(formats.RED2);
		table.addCell(cell);
		cell = formats.getBorderCell(testday[1] + "", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED4, Color.white);
		cell.setBorderColorBottom(formats.RED2);
		table.addCell(cell);
		cell = formats.getBorderCell(testday[2] + "", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED4, Color.white);
		cell.setBorderColorBottom(formats.RED2);
		table.addCell(cell);
		cell = formats.getBorderCell("Geburtsdatum:", formats.TEXT[1], Element.ALIGN_LEFT, Color.black, Color.white, //$NON-NLS-1$
				Color.white);
		cell.setBorderColorBottom(formats.RED2);
		table.addCell(cell);
		cell = formats.getBorderCell(birthday[0] + "", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED4, Color.white);
		cell.setBorderColorBottom(formats.RED2);
		table.addCell(cell);
		cell = formats.getBorderCell(birthday[1] + "", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED4, Color.white);
		cell.setBorderColorBottom(formats.RED2);
		table.addCell(cell);
		cell = formats.getBorderCell(birthday[2] + "", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED4, Color.white);
		cell.setBorderColorBottom(formats.RED2);
		table.addCell(cell);
		cell = formats.getBorderCell("Lebensalter:", formats.TEXT[1], Element.ALIGN_LEFT, Color.black, Color.white, //$NON-NLS-1$
				Color.white);
		table.addCell(cell);
		cell = formats.getBorderCell(age[0] + "", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED4, Color.white);
		table.addCell(cell);
		cell = formats.getBorderCell(age[1] + "", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED4, Color.white);
		table.addCell(cell);
		cell = formats.getBorderCell(age[2] + "", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.black, formats.RED4, Color.white);
		table.addCell(cell);
		// Closing rule: four cells of fixed 2-point height without side borders, one per column,
		// with a 1.5-point bottom border.
		for(int i = 0; i < 4; i++) {
			cell = formats.getBorderCell("", formats.TEXT[2], Element.ALIGN_LEFT, Color.black, Color.white, Color.white); //$NON-NLS-1$
			cell.setBorderColorTop(formats.RED1);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthBottom(1.5f);
			cell.setFixedHeight(2f);
			table.addCell(cell);
		}
		return table;
	}

	/**
	 * Section B: one row per subtest in TestLabel.EARLY_INDEX with its raw score, the scaled score
	 * in the value columns its activeCell row enables, and a sum column; then the sums of the four
	 * scales in scaleIndex and their short labels. The table has six columns and each row fills
	 * them exactly: 1 + 1 + 4 in the header, 1 + 1 + 3 + 1 per subtest, 2 + 4 in the two closing
	 * rows.
	 */
	private PdfPTable getSectionB() {
		// per subtest row: which of the first three value columns are filled, last column is the sum column
		//@formatter:off
		final boolean[][] activeCell = new boolean[][]{
				{true, 		false, 		false, 		true},
				{false, 	true, 		false, 		true},
				{false, 	false, 		true, 		true},
				{true, 		false,		false, 		true},
				{false, 	true,		false, 		true},
				{false, 	false,		true, 		true},
				{false, 	false,		false, 		true},
		};
		//@formatter:on
		float[] colsWidth = { 4.5f, 1.5f, 1f, 1f, 1f, 1.2f };
		// activeCell is read by row for every EARLY_INDEX entry, so it needs at least
		// EARLY_INDEX.length rows; getSectionH reads EARLY_INDEX at positions 0 to 6, so both fit
		// together only when that list has exactly seven entries.
		PdfPTable table = new PdfPTable(colsWidth);
		table.setWidthPercentage(100f);
		PdfPCell cell = formats.getBorderCell("Untertest", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		cell = formats.getBorderCell("Roh-\nwert-\nsumme", formats.BOLD_TEXT[1], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		cell = formats.getBorderCell("Wertpunkte", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, Color.white);
		cell.setBorderColorRight(formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(4);
		table.addCell(cell);
		// *** Data rows ***
		for(int i = 0; i < TestLabel.EARLY_INDEX.length; i++) {
			// subtest name
			cell = formats.getBorderCell(TestLabel.SUBTEST[TestLabel.EARLY_INDEX[i]], formats.TEXT[1],
					Element.ALIGN_LEFT, Color.black, Color.white, formats.RED3);
			cell.setBorderColorLeft(Color.white);
			cell.setFixedHeight(19f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			// Every cell of the last subtest row gets a red bottom border, closing the data block
			// above the sum line.
			if(i == TestLabel.EARLY_INDEX.length - 1) {
				cell.setBorderColorBottom(formats.RED1);
			}
			table.addCell(cell);
			// raw score
			String raw = "";
			String index = "";
			// Scores below zero count as missing, and their cells stay empty instead of showing
			// the number.
			if(session.getRawData(TestLabel.EARLY_INDEX[i]) > -1)
				raw = session.getRawData(TestLabel.EARLY_INDEX[i]) + ""; //$NON-NLS-1$
			if(session.getIndexData(TestLabel.EARLY_INDEX[i]) > -1)
				index = session.getIndexData(TestLabel.EARLY_INDEX[i]) + ""; //$NON-NLS-1$
			cell = formats.getBorderCell(raw, formats.TEXT[0], Element.ALIGN_CENTER, Color.black,
					Color.white, formats.RED3);
			cell.setFixedHeight(19f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			if(i == TestLabel.EARLY_INDEX.length - 1) {
				cell.setBorderColorBottom(formats.RED1);
			}
			table.addCell(cell);
			// value columns
			for(int j = 0; j < 3; j++) {
				// Only columns 0 to 2 of activeCell are consulted here; enabled cells repeat the
				// scaled score, and disabled ones are empty and styled with RED1 instead of white.
				if(activeCell[i][j])
					cell = formats.getBorderCell(index, formats.TEXT[0], Element.ALIGN_CENTER,
							Color.black, Color.white, Color.white);
				else
					cell = formats.getBorderCell("", formats.TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
							Color.black, formats.RED1, Color.white);
				if(i == TestLabel.EARLY_INDEX.length - 1) {
					cell.setBorderColorBottom(formats.RED1);
				}
				cell.setFixedHeight(19f);
				cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				table.addCell(cell);
			}
			// SUMM Cell
			if(i >= 5) {
				index = "( " + index + " )";
			}
			cell = formats.getBorderCell(index, formats.TEXT[0], Element.ALIGN_CENTER, Color.black,
					Color.white, formats.RED3);
			if(i == TestLabel.EARLY_INDEX.length - 1) {
				cell.setBorderColorBottom(formats.RED1);
			}
			cell.setFixedHeight(19f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
		}
		// sum line
		cell = formats.getBorderCell("Wertpunktsumme", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_RIGHT, formats.RED1, Color.white, Color.white);
		cell.setColspan(2);
		cell.setBorderWidth(0f);
		table.addCell(cell);
		// sums
		for(int i = 0; i < scaleIndex.length; i++) {
			// A sum below zero leaves an empty box, with the same border as a filled one.
			if(session.getIndexScale(scaleIndex[i]).getSumm() > -1)
				cell = formats.getBorderCell(session.getIndexScale(scaleIndex[i]).getSumm() + "", //$NON-NLS-1$
						formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white,
						formats.RED3);
			else
				cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
						Color.black, Color.WHITE, formats.RED3);
			cell.setBorderWidth(1.5f);
			table.addCell(cell);
		}
		// last row
		cell = formats.getBorderCell("", formats.BOLD_TEXT[1], Element.ALIGN_RIGHT, formats.RED1, //$NON-NLS-1$
				Color.white, Color.white);
		cell.setColspan(2);
		cell.setBorderColorBottom(formats.RED1);
		cell.setBorderWidthLeft(0f);
		cell.setBorderWidthRight(0f);
		cell.setBorderWidthBottom(1.5f);
		table.addCell(cell);
		// Short labels from TestLabel.SCALE, placed column for column under the sums from the same
		// scaleIndex positions.
		for(int i = 0; i < scaleIndex.length; i++) {
			cell = formats.getBorderCell(TestLabel.SCALE[scaleIndex[i]], formats.BOLD_TEXT[1],
					Element.ALIGN_CENTER, formats.RED1, Color.WHITE, Color.WHITE);
			cell.setBorderColorBottom(formats.RED1);
			cell.setBorderColorTop(formats.RED3);
			cell.setBorderWidthTop(1.5f);
			cell.setBorderWidthTop(0f);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthBottom(1.5f);
			table.addCell(cell);
		}
		return table;
	}

	/**
	 * Section C: for each scale in scaleIndex, the scaled-score sum, the short label, the index
	 * value, the percentile rank and the confidence interval, all as ready-made labels from the
	 * session's index values. Widths 2:1:1:1:1:2 over 8 units give the name and the interval a
	 * quarter of the width each.
	 */
	private PdfPTable getSectionC() {
		float[] colsWidth = { 2, 1, 1, 1, 1, 2 };
		PdfPTable table = new PdfPTable(colsWidth);
		table.setWidthPercentage(100f);
		PdfPCell cell = formats.getBorderCell("Index", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		cell = formats.getBorderCell("Wert-\npunkt-\nsumme", formats.BOLD_TEXT[1], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		cell = formats.getBorderCell("Indexwert", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(2);
		table.addCell(cell);
		cell = formats.getBorderCell("Pro-\nzent-\nrang", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		// The header names the confidence level through TestLabel.CONFIDENCE, using the same
		// session setting that picks the interval label in each row.
		cell = formats.getBorderCell("Konfidenz-\nintervall:\n" + TestLabel.CONFIDENCE[session.getConfidence()], //$NON-NLS-1$
				formats.BOLD_TEXT[1], Element.ALIGN_CENTER, Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);

		// Long names indexed by scale number 0 to 5; only the positions in scaleIndex are printed.
		String[] scales = { "Sprach-\nverständnis", "Visuell-Räumli-\nche Verarbeitung", //$NON-NLS-1$ //$NON-NLS-2$
		                    "Fluides Schluss-\nfolgern", "Arbeits-\ngedächtnis",  //$NON-NLS-1$//$NON-NLS-2$
		                    "Verarbeitungs-\ngeschwindigkeit", "Gesamt-IQ"}; //$NON-NLS-1$ //$NON-NLS-2$
		for(int i = 0; i < scaleIndex.length; i++) {
			cell = formats.getBorderCell(scales[scaleIndex[i]], formats.TEXT[1], Element.ALIGN_LEFT, Color.black,
					Color.white, Color.white);
			cell.setFixedHeight(19f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(session.getIndexScale(scaleIndex[i]).getSummLabel(),
					formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.black, formats.RED3, Color.white);
			cell.setFixedHeight(19f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			// Right alignment places the short scale label next to the index value.
			cell = formats.getBorderCell(TestLabel.SCALE[scaleIndex[i]], formats.TEXT[0], Element.ALIGN_RIGHT,
					Color.black, Color.white, Color.white);
			cell.setFixedHeight(19f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(session.getIndexScale(scaleIndex[i]).getIndexLabel(),
					formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.black, formats.RED5, Color.white);
			cell.setFixedHeight(19f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(session.getIndexScale(scaleIndex[i]).getPercentRankLabel(),
					formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.black, formats.RED3, Color.white);
			cell.setFixedHeight(19f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(session.getIndexScale(scaleIndex[i])
					.getConfidenceLabel(session.getConfidence()), formats.BOLD_TEXT[0],
					Element.ALIGN_CENTER, Color.black, formats.RED5, Color.white);
			cell.setFixedHeight(19f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
		}
		// add a red line at the bottom
		cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
				Color.white, formats.RED1);
		// A single cell spanning all six columns draws the closing red rule, with only its
		// 1.5-point top border left.
		cell.setBorderWidthBottom(0f);
		cell.setBorderWidthLeft(0f);
		cell.setBorderWidthRight(0f);
		cell.setBorderWidthTop(1.5f);
		cell.setColspan(6);
		table.addCell(cell);
		return table;
	}

	/**
	 * Section F, strengths and weaknesses: a two-column frame whose narrow left column holds
	 * rotated level labels and whose right column nests three nine-column tables (header,
	 * index-level rows, subtest-level rows), followed by an explanation spanning both. Each data
	 * row reads value 1 – value 2 = difference, then critical value, strength or weakness mark and
	 * base rate. Element 0 of both strength arrays is read, so neither may be empty.
	 */
	private PdfPTable getSectionF() {
		float[] colsWidth = { 4f, 1, 0.3f, 1, 0.3f, 1, 1, 1.2f, 1.2f };
		PdfPTable nestedTable0 = new PdfPTable(colsWidth);
		nestedTable0.setWidthPercentage(100f);
		PdfPCell cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBorderColorRight(Color.white);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Wert-\npunkte", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBorderColorLeft(Color.white);
		cell.setColspan(1);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(1);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Ver-\ngleichs-\nwert", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(1);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(1);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Diffe-\nrenz", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBorderColorRight(Color.white);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Kriti-\nscher\nWert", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, formats.RED1);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Stärke/\nSchwäche", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, formats.RED1);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Grund-\nrate", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setBorderColorLeft(Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		nestedTable0.addCell(cell);
		// comparison against the G-IQ is shown without decimals
		boolean iq = session.getScaleStrength()[0].getScale2().equals("G-IQ"); //$NON-NLS-1$
		// Only the comparison value and the difference take this digit count; value 1 is always
		// asked for with 0 and the critical value with 2.
		int digits = 2;
		if(iq)
			digits = 0;
		// Two body tables with the header's column widths, so their columns line up when stacked
		// in the frame.
		PdfPTable[] nestedTable = { new PdfPTable(colsWidth), new PdfPTable(colsWidth) };
		for(int i = 0; i < session.getScaleStrength().length; i++) {
			cell = formats.getBorderCell(session.getScaleStrength()[i].getScale1(), formats.TEXT[0], Element.ALIGN_LEFT,
					Color.black, Color.white, Color.white);
			cell.setBorderColorBottom(formats.RED3);
			cell.setFixedHeight(17f);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			nestedTable[0].addCell(cell);

			// wert 1
			cell = formats.getBorderCell(session.getScaleStrength()[i].getValue1Text(0), formats.TEXT[0],
					Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			nestedTable[0].addCell(cell);
			// -
			cell = formats.getBorderCell("–", formats.TEXT[0], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
					Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			nestedTable[0].addCell(cell);
			// wert 2
			cell = formats.getBorderCell(session.getScaleStrength()[i].getValue2Text(digits),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			nestedTable[0].addCell(cell);
			// =
			cell = formats.getBorderCell("=", formats.TEXT[0], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
					Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			nestedTable[0].addCell(cell);
			// diff
			cell = formats.getBorderCell(session.getScaleStrength()[i].getDifferenceText(digits),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			nestedTable[0].addCell(cell);
			// krit
			cell = formats.getBorderCell(session.getScaleStrength()[i].getCriticalValueText(2),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, formats.RED2, Color.white);
			// Critical values get two digits in every index row, whatever the comparison basis.
			nestedTable[0].addCell(cell);
			// s/s
			cell = formats.getBorderCell(session.getScaleStrength()[i].getStrengthText(), formats.TEXT[0],
					Element.ALIGN_CENTER, Color.black, Color.white, Color.WHITE);
			cell.setBorderColorBottom(formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			nestedTable[0].addCell(cell);
			// grundrate
			cell = formats.getBorderCell(session.getScaleStrength()[i].getBaserateNonZero(), formats.TEXT[0], Element.ALIGN_CENTER, Color.black,
					formats.RED2, Color.white);
			nestedTable[0].addCell(cell);
		}
		// Subtest rows mirror the index rows but drop the bottom instead of the top border on the
		// name and sign cells, and always pass 2 digits for value 2 and the difference.
		for(int i = 0; i < session.getSubtestStrength().length; i++) {
			cell = formats.getBorderCell(session.getSubtestStrength()[i].getScale1(), formats.TEXT[0],
					Element.ALIGN_LEFT, Color.black, Color.white, formats.RED3);
			cell.setFixedHeight(17f);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthBottom(0f);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell(session.getSubtestStrength()[i].getValue1Text(0),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell("–", formats.TEXT[0], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
					Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthBottom(0f);
			nestedTable[1].addCell(cell);

			cell = formats.getBorderCell(session.getSubtestStrength()[i].getValue2Text(2),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell("=", formats.TEXT[0], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
					Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthBottom(0f);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell(session.getSubtestStrength()[i].getDifferenceText(2),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell(session.getSubtestStrength()[i].getCriticalValueText(2),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, formats.RED2, Color.white);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell(session.getSubtestStrength()[i].getStrengthText(),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthBottom(0f);
			nestedTable[1].addCell(cell);
			// grundrate
			cell = formats.getBorderCell(session.getSubtestStrength()[i].getBaserateNonZero(), formats.TEXT[0], Element.ALIGN_CENTER, Color.black,
					formats.RED2, Color.white);
			nestedTable[1].addCell(cell);

		}
		// Frame of 0.5 to 8, so the rotated labels take about 6 percent of the width.
		PdfPTable borderTable = new PdfPTable(new float[] { 0.5f, 8f });
		borderTable.setWidthPercentage(100);
		borderTable.getDefaultCell().setBorderColor(Color.white);
		// The header row gets an empty label cell so the header table lines up with the body
		// tables below.
		Paragraph p = formats.getText("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white); //$NON-NLS-1$
		cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white, //$NON-NLS-1$
				formats.RED1, Color.white);
		cell.addElement(p);
		cell.setBorderColorTop(Color.white);
		cell.setBorderColorBottom(Color.white);
		cell.setBorderWidthTop(1.5f);
		cell.setBorderWidthBottom(1.5f);
		borderTable.addCell(cell);
		borderTable.addCell(nestedTable0);
		p = formats.getText("Indexebene", formats.BOLD_TEXT[0],  //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white);
		cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white, //$NON-NLS-1$
				formats.RED2, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.addElement(p);
		// Rotated 90 degrees so the level name runs vertically beside its rows.
		cell.setRotation(90);
		borderTable.addCell(cell);
		borderTable.addCell(nestedTable[0]);
		p = formats.getText("Untertestebene", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white);
		cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white, //$NON-NLS-1$
				formats.RED2, Color.white);
		// Index-level explanation: MIW and G-IQ each get their own wording of the comparison
		// basis, followed by the significance level and base-rate sample; any other basis gives
		// the cannot-be-done note.
		String text = ""; //$NON-NLS-1$
		if(session.getScaleStrength()[0].getScale2().equals("MIW")) {
			text = "Indexebene: Der Vergleichswert basiert auf den drei Indexwerten (MIW). ";
		} else if(session.getScaleStrength()[0].getScale2().equals("G-IQ")) {
			text = "Indexebene: Der Vergleichswert basiert auf dem Gesamt-IQ. ";
		}
		if(text.length() > 0) {
			// This section uses significance slot 0 and comparison slot 0; sections G and M read
			// other slots.
			text += "Kritische Werte auf einem Signifikanzniveau von "
			             + TestLabel.SIGNIFICANCE[session.getSignificance(0)] + ". ";
			text += "Die Grundraten basieren auf "
			             + TestLabel.BASE_RATE_FLECTED2[session.getComparison(0)] + ". ";
		} else {
			text += "Indexebene: Die Analyse kann nicht durchgeführt werden.";
		}
		String text2 = ""; //$NON-NLS-1$
		if(session.getSubtestStrength()[0].getScale2().equals("WMW-P")) {
			text2 = "\nUntertestebene: Der Vergleichswert basiert auf den sechs primären Untertests (WMW-P). ";
		} else if(session.getSubtestStrength()[0].getScale2().equals("WMW-G")) {
			// For WMW-G the wording depends on whether five or four subtests went into the
			// full-scale IQ; with any other count text2 stays empty and the else branch below adds
			// the cannot-be-done note.
			if(session.getIndexScale(5).getTestList().size() == 5) {
				text2 = "\nUntertestebene: Der Vergleichswert basiert auf den fünf Untertests des Gesamt-IQ (WMW-G). ";
			} else if(session.getIndexScale(5).getTestList().size() == 4) {
				text2 = "\nUntertestebene: Der Vergleichswert basiert auf den vier Untertests, die in diesem Fall zur Berechnung des Gesamt-IQ herangezogen wurden (WMW-G). ";
			}
		}
		if(text2.length() > 0) {
			text2 += "Kritische Werte auf einem Signifikanzniveau von "
			             + TestLabel.SIGNIFICANCE[session.getSignificance(1)]
			             + ". (Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)"; //$NON-NLS-1$
		} else {
			// With text2 empty, the note goes onto text, so the joined explanation still ends with
			// it.
			text += "\nUntertestebene: Die Analyse kann nicht durchgeführt werden."; //$NON-NLS-1$
		}
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.addElement(p);
		cell.setRotation(90);
		borderTable.addCell(cell);
		borderTable.addCell(nestedTable[1]);
		// explanation below the table
		cell = formats.getBorderCell(text + text2, formats.TEXT[2], Element.ALIGN_BASELINE, Color.black, Color.white,
				Color.white);
		// The explanation cell spans both frame columns and carries the 1.5-point red rule that
		// closes the table.
		cell.setBorderColorTop(formats.RED1);
		cell.setBorderWidthTop(1.5f);
		cell.setColspan(2);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		borderTable.addCell(cell);
		return borderTable;
	}

	/**
	 * Section G, primary discrepancy comparisons: same frame and nine-column layout as section F,
	 * but each row names a pair of scales, shows both values and the difference as whole numbers,
	 * and marks significance instead of strength or weakness.
	 */
	private PdfPTable getSectionG() {
		float[] colsWidth = { 4f, 1, 0.3f, 1, 0.3f, 1, 1, 1.2f, 1.2f };
		PdfPTable nestedTable0 = new PdfPTable(colsWidth);
		nestedTable0.setWidthPercentage(100f);
		PdfPCell cell = formats.getBorderCell("Vergleich", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBorderColorRight(Color.white);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Wert 1", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBorderColorLeft(Color.white);
		cell.setColspan(1);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(1);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Wert 2", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(1);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(1);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Diffe-\nrenz", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBorderColorRight(Color.white);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Kriti-\nscher\nWert", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, formats.RED1);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Signi-\nfikante\nDifferenz", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, formats.RED1);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		nestedTable0.addCell(cell);
		cell = formats.getBorderCell("Grund-\nrate", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setBorderColorLeft(Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		nestedTable0.addCell(cell);

		PdfPTable[] nestedTable = { new PdfPTable(colsWidth), new PdfPTable(colsWidth) };
		for(int i = 0; i < session.getScaleDiscrepance().length; i++) {
			// Row label is the two compared names joined by an en dash.
			cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getScale1() + " – " //$NON-NLS-1$
			             + session.getScaleDiscrepance()[i].getScale2(), formats.TEXT[0], Element.ALIGN_LEFT,
					Color.black, Color.white, Color.white);
			cell.setBorderColorBottom(formats.RED3);
			cell.setFixedHeight(17f);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			nestedTable[0].addCell(cell);
			cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getValue1Text(0),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			nestedTable[0].addCell(cell);
			cell = formats.getBorderCell("–", formats.TEXT[0], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
					Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			nestedTable[0].addCell(cell);
			cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getValue2Text(0),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			nestedTable[0].addCell(cell);
			cell = formats.getBorderCell("=", formats.TEXT[0], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
					Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			nestedTable[0].addCell(cell);
			cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getDifferenceText(0),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			nestedTable[0].addCell(cell);
			cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getCriticalValueText(2),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, formats.RED2, Color.white);
			nestedTable[0].addCell(cell);
			cell = formats.getBorderCell(session.getScaleDiscrepance()[i].significanceText(),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, Color.WHITE);
			cell.setBorderColorBottom(formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			nestedTable[0].addCell(cell);
			cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getBaserateNonZero(),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, formats.RED2, Color.white);
			nestedTable[0].addCell(cell);
		}
		for(int i = 0; i < session.getSubtestDiscrepance().length; i++) {
			cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getScale1() + " – " //$NON-NLS-1$
			             + session.getSubtestDiscrepance()[i].getScale2(), formats.TEXT[1], Element.ALIGN_LEFT,
					Color.black, Color.white, formats.RED3);
			// Subtest rows are taller than index rows (24 instead of 17 points), use TEXT[1] for
			// the label and centre every cell vertically.
			cell.setFixedHeight(24f);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthBottom(0f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getValue1Text(0),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell("–", formats.TEXT[0], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
					Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthBottom(0f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getValue2Text(0),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell("=", formats.TEXT[0], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
					Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthBottom(0f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getDifferenceText(0),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getCriticalValueText(2),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, formats.RED2, Color.white);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].significanceText(),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthBottom(0f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			nestedTable[1].addCell(cell);
			cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getBaserateNonZero(),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, formats.RED2, Color.white);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			nestedTable[1].addCell(cell);
		}
		PdfPTable borderTable = new PdfPTable(new float[] { 0.5f, 8f });
		borderTable.setWidthPercentage(100);
		borderTable.getDefaultCell().setBorderColor(Color.white);
		Paragraph p = formats.getText("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white); //$NON-NLS-1$
		cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white, //$NON-NLS-1$
				formats.RED1, Color.white);
		cell.addElement(p);
		cell.setBorderColorTop(Color.white);
		cell.setBorderColorBottom(Color.white);
		cell.setBorderWidthTop(1.5f);
		cell.setBorderWidthBottom(1.5f);
		borderTable.addCell(cell);
		borderTable.addCell(nestedTable0);
		p = formats.getText("Indexebene", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white);
		cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white, //$NON-NLS-1$
				formats.RED2, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.addElement(p);
		cell.setRotation(90);
		borderTable.addCell(cell);
		borderTable.addCell(nestedTable[0]);
		p = formats.getText("Untertestebene", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white);
		cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white, //$NON-NLS-1$
				formats.RED2, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.addElement(p);
		cell.setRotation(90);
		borderTable.addCell(cell);
		borderTable.addCell(nestedTable[1]);
		// The footnote uses significance slots 2 and 3 and comparison slot 1.
		String sign = "Indexebene: Kritische Werte auf einem Signifikanzniveau von " //$NON-NLS-1$
		               + TestLabel.SIGNIFICANCE[session.getSignificance(2)]
		               + ". Die Grundraten basieren auf " //$NON-NLS-1$
		               + TestLabel.BASE_RATE_FLECTED2[session.getComparison(1)] + ". \n"; //$NON-NLS-1$
		// When comparison slot 1 is 1 and the full-scale index is negative, the sample named by
		// BASE_RATE_FLECTED2 is replaced by the total sample, with the missing G-IQ as the stated
		// cause.
		if(session.getComparison(1) == 1 && session.getIndexScale(5).getIndex() < 0) {
			sign = "Indexebene: Kritische Werte auf einem Signifikanzniveau von " //$NON-NLS-1$
			             + TestLabel.SIGNIFICANCE[session.getSignificance(2)]
			             + ". Die Grundraten basieren auf der Gesamtstichprobe, da der G-IQ nicht ermittelt werden konnte.\n"; //$NON-NLS-1$
		}
		sign += "Untertestebene: Kritische Werte auf einem Signifikanzniveau von " //$NON-NLS-1$
		             + TestLabel.SIGNIFICANCE[session.getSignificance(3)]
		             + ". (Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)"; //$NON-NLS-1$
		cell = formats.getBorderCell(sign, formats.TEXT[2], Element.ALIGN_LEFT, Color.black, Color.white, Color.white);
		cell.setColspan(2);
		// Fixed 20-point height for the two footnote lines; the row does not grow with the text.
		cell.setFixedHeight(20);
		cell.setBorderColorTop(formats.RED1);
		cell.setBorderWidthTop(1.5f);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		borderTable.addCell(cell);
		return borderTable;
	}

	/**
	 * Section H: which subtests feed the three secondary index sums. Each of the seven rows shows
	 * the subtest's scaled score in the columns its indexsum row enables; then come the three sums
	 * from getIndexScale2 and the long index names. EARLY_INDEX is read at positions 0 to 6, so it
	 * needs at least seven entries.
	 */
	private PdfPTable getSectionH(String headline) {
		// per subtest row: which of the three secondary index columns are filled
		boolean[][] indexsum = { { true, false, true },
		                         { false, true, true },
		                         { false, true, false },
		                         { false, false, true },
		                         { false, true, true },
		                         { false, true, false },
		                         { true, false, true } };
		// Four columns at 2:1:1:1 over 63 percent of the text width, left-aligned so the section K
		// column beside it stays clear.
		PdfPTable table = new PdfPTable(new float[] { 2, 1, 1, 1 });
		table.setWidthPercentage(63);
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		PdfPCell cell = formats.getBorderCell(headline, formats.HEADLINE[2],
				Element.ALIGN_LEFT, Color.black, Color.white, Color.white);
		cell.setColspan(6);
		cell.setFixedHeight(24f);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		table.addCell(cell);
		cell = formats.getBorderCell("\nUntertest\n ", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, Color.white);
		table.addCell(cell);
		cell = formats.getBorderCell("\nWertpunkte\n ", formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(3);
		table.addCell(cell);

		for(int i = 0; i < indexsum.length; i++) {
			cell = formats.getBorderCell(TestLabel.SUBTEST[TestLabel.EARLY_INDEX[i]], formats.TEXT[0],
					Element.ALIGN_LEFT, Color.BLACK, Color.white, Color.white);
			cell.setBorderColorBottom(formats.RED3);
			cell.setFixedHeight(22f);
			if(i == indexsum.length - 1) {
				cell.setBorderColorBottom(formats.RED1);
			}
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			for(int j = 0; j < indexsum[i].length; j++) {
				String text = ""; //$NON-NLS-1$
				if(indexsum[i][j]) {
					// getIndexDataLabel supplies the score already formatted as text.
					text = session.getIndexDataLabel(TestLabel.EARLY_INDEX[i]);
					// The last subtest's score in the third column is shown in parentheses padded
					// with four spaces on each side, e.g. "(    9    )".
					if(i == 6 && j == 2) {
						text = "(    " + text + "    )";
					}
					cell = formats.getBorderCell(text, formats.TEXT[0], Element.ALIGN_CENTER,
							Color.BLACK, Color.white, formats.RED3);
				} else {
					cell = formats.getBorderCell("", formats.TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
							Color.white, formats.RED1, Color.white);
				}
				// Red bottom rule under every value cell of the last subtest row.
				if(i == 6) {
					cell.setBorderColorBottom(formats.RED1);
				}
				cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				table.addCell(cell);
			}
		}
		cell = formats.getBorderCell("Wertpunktsumme", formats.BOLD_TEXT[0], Element.ALIGN_RIGHT, //$NON-NLS-1$
				formats.RED1, Color.white, Color.white);
		cell.setFixedHeight(22f);
		cell.setBorderWidthTop(0f);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		// A sum below zero leaves an empty box, as in section B.
		for(int i = 0; i < 3; i++) {
			if(session.getIndexScale2(i).getSumm() > -1)
				cell = formats.getBorderCell(session.getIndexScale2(i).getSumm() + "", //$NON-NLS-1$
						formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.black, Color.white,
						formats.RED3);
			else
				cell = formats.getBorderCell("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
						Color.black, Color.WHITE, formats.RED3);
			cell.setBorderWidth(1.5f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
		}
		// last row
		cell = formats.getBorderCell("", formats.BOLD_TEXT[1], Element.ALIGN_RIGHT, formats.RED1, //$NON-NLS-1$
				Color.white, Color.white);
		cell.setBorderColorBottom(formats.RED1);
		cell.setBorderWidthLeft(0f);
		cell.setBorderWidthRight(0f);
		cell.setBorderWidthBottom(1.5f);
		cell.setFixedHeight(26f);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		// Position i labels the sum from getIndexScale2(i) above it; the line breaks fit the names
		// into the narrow columns.
		String[] SCALE2_LONG = { "Wortschatz-\nerwerb", "Nonverbaler\nIndex", "Allgemeiner\nFähigkeits-\nindex" };
		for(int i = 0; i < 3; i++) {
			cell = formats.getBorderCell(SCALE2_LONG[i], formats.BOLD_TEXT[1],
					Element.ALIGN_CENTER, formats.RED1, Color.WHITE, Color.WHITE);
			cell.setBorderColorBottom(formats.RED1);
			cell.setBorderColorTop(formats.RED3);
			cell.setBorderWidthTop(1.5f);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthBottom(1.5f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

			table.addCell(cell);
		}
		return table;
	}

	/**
	 * Section J: one row per secondary index 0 to 2 with sum, index value, percentile rank and
	 * confidence interval, the last row closed by a 1.5-point red rule. Five columns at
	 * 4:2:3:1.5:2 over 85 percent of the width, left-aligned.
	 */
	private PdfPTable getSectionJ(String headline) {
		PdfPTable table = new PdfPTable(new float[] { 4, 2, 3, 1.5f, 2 });
		table.setWidthPercentage(85);
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		PdfPCell cell = formats.getBorderCell(headline, formats.HEADLINE[2],
				Element.ALIGN_LEFT, Color.black, Color.white, Color.white);
		cell.setColspan(5);
		cell.setFixedHeight(24f);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		table.addCell(cell);
		cell = formats.getBorderCell("Index", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		cell = formats.getBorderCell("Wertpunkt-\nsumme", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		cell = formats.getBorderCell("Indexwert", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		cell = formats.getBorderCell("Prozent-\nrang", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		// The header shows 90% or 95% from addCoefficient, the same confidence setting that
		// selects each row's interval label.
		cell = formats.getBorderCell("Konfidenz-\nintervall " + addCoefficient(session.getConfidence()), formats.BOLD_TEXT[0], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);

		String[] SCALE2_LONG = { "Wortschatzerwerb", "Nonverbaler Index", "Allgemeiner Fähigkeitsindex" };
		for(int i = 0; i < 3; i++) {
			cell = formats.getBorderCell(SCALE2_LONG[i], formats.TEXT[0], Element.ALIGN_LEFT, Color.black,
					Color.white, Color.white);
			cell.setFixedHeight(20f);
			// Each cell of the third row gets the closing rule, so it runs across the full width.
			if(i == 2) {
				cell.setBorderColorBottom(formats.RED1);
				cell.setBorderWidthBottom(1.5f);
			}
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(session.getIndexScale2(i).getSummLabel(), formats.TEXT[0],
					Element.ALIGN_CENTER, Color.black, formats.RED3, Color.white);
			if(i == 2) {
				cell.setBorderColorBottom(formats.RED1);
				cell.setBorderWidthBottom(1.5f);
			}
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(session.getIndexScale2(i).getIndexLabel(), formats.TEXT[0],
					Element.ALIGN_CENTER, Color.black, formats.RED5, Color.WHITE);
			if(i == 2) {
				cell.setBorderColorBottom(formats.RED1);
				cell.setBorderWidthBottom(1.5f);
			}
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(session.getIndexScale2(i).getPercentRankLabel(),
					formats.TEXT[0], Element.ALIGN_CENTER, Color.black, formats.RED3, Color.white);
			if(i == 2) {
				cell.setBorderColorBottom(formats.RED1);
				cell.setBorderWidthBottom(1.5f);
			}
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(session.getIndexScale2(i).getConfidenceLabel(
					session.getConfidence()), formats.TEXT[0], Element.ALIGN_CENTER, Color.black,
					formats.RED5, Color.WHITE);
			if(i == 2) {
				cell.setBorderColorBottom(formats.RED1);
				cell.setBorderWidthBottom(1.5f);
			}
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
		}
		return table;
	}

	/**
	 * Section M, secondary discrepancy comparisons, as one nine-column table with its own headline
	 * row: header, one row per entry of session.getSectionM(), an empty full-width row before the
	 * second entry, and a footnote. Values and differences show whole numbers, critical values two
	 * decimals.
	 */
	private PdfPTable getSectionM(String headline) {
		float[] colsWidth = { 4f, 1, 0.3f, 1, 0.3f, 1, 1, 1.2f, 1.2f };
		PdfPTable table = new PdfPTable(colsWidth);
		table.setWidthPercentage(100f);
		PdfPCell cell = formats.getBorderCell(headline, formats.HEADLINE[2],
				Element.ALIGN_LEFT, Color.black, Color.white, Color.white);
		cell.setColspan(9);
		cell.setFixedHeight(24f);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		table.addCell(cell);

		cell = formats.getBorderCell("Vergleich", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBorderColorRight(Color.white);
		table.addCell(cell);
		cell = formats.getBorderCell("Wert 1", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBorderColorLeft(Color.white);
		cell.setColspan(1);
		table.addCell(cell);
		cell = formats.getBorderCell("", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(1);
		table.addCell(cell);
		cell = formats.getBorderCell("Wert 2", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(1);
		table.addCell(cell);
		cell = formats.getBorderCell("", formats.BOLD_TEXT[1], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setColspan(1);
		table.addCell(cell);
		cell = formats.getBorderCell("Diffe-\nrenz", formats.BOLD_TEXT[1], Element.ALIGN_CENTER, //$NON-NLS-1$
				Color.white, formats.RED1, formats.RED1);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE );
		cell.setBorderColorRight(Color.white);
		table.addCell(cell);
		cell = formats.getBorderCell("Kriti-\nscher\nWert", formats.BOLD_TEXT[1], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, formats.RED1);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		cell = formats.getBorderCell("Signi-\nfikante\nDifferenz", formats.BOLD_TEXT[1], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, formats.RED1);
		cell.setBorderColorLeft(Color.white);
		cell.setBorderColorRight(Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		cell = formats.getBorderCell("Grund-\nrate", formats.BOLD_TEXT[1], //$NON-NLS-1$
				Element.ALIGN_CENTER, Color.white, formats.RED1, formats.RED1);
		cell.setBorderColorLeft(Color.white);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);
		// Data
		DifferenceValue[] diff = session.getSectionM();
		for(int i = 0; i < diff.length; i++) {
			// Before the second entry an empty row spanning all nine columns separates it from the
			// first.
			if(i == 1) { // empty row
				cell = formats.getBorderCell("", formats.TEXT[0], Element.ALIGN_LEFT, Color.black, Color.WHITE,
						Color.white);
				cell.setColspan(9);
				table.addCell(cell);
			}
			cell = formats.getBorderCell(diff[i].getScale1() + " – " + diff[i].getScale2(), //$NON-NLS-1$
					formats.TEXT[1], Element.ALIGN_LEFT, Color.black, Color.white, formats.RED3);
			cell.setFixedHeight(25f);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			// Entry 0 loses the top border and entry 1 the bottom border of its label and sign
			// cells; later entries keep both.
			if(i == 0)
				cell.setBorderWidthTop(0f);
			if(i == 1)
				cell.setBorderWidthBottom(0f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(diff[i].getValue1Text(0), formats.TEXT[1],
					Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell("–", formats.TEXT[1], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
					Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			if(i == 0)
				cell.setBorderWidthTop(0f);
			if(i == 1)
				cell.setBorderWidthBottom(0f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(diff[i].getValue2Text(0), formats.TEXT[1],
					Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell("=", formats.TEXT[1], Element.ALIGN_CENTER, Color.black, //$NON-NLS-1$
					Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			if(i == 0)
				cell.setBorderWidthTop(0f);
			if(i == 1)
				cell.setBorderWidthBottom(0f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(diff[i].getDifferenceText(0), formats.TEXT[1],
					Element.ALIGN_CENTER, Color.black, Color.white, formats.RED1);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(diff[i].getCriticalValueText(2), formats.TEXT[1],
					Element.ALIGN_CENTER, Color.black, formats.RED2, Color.white);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(diff[i].significanceText(), formats.TEXT[1],
					Element.ALIGN_CENTER, Color.black, Color.white, formats.RED3);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			if(i == 0)
				cell.setBorderWidthTop(0f);
			if(i == 1)
				cell.setBorderWidthBottom(0f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
			cell = formats.getBorderCell(diff[i].getBaserateNonZero(), formats.TEXT[1],
					Element.ALIGN_CENTER, Color.black, formats.RED2, Color.white);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
		}
		table.setWidthPercentage(100f);
		String sign = "";
		// The index-level footnote appears only when the first entry's first value is positive;
		// otherwise the index analysis is reported as impossible and only the subtest part with
		// significance slot 5 is printed. diff[0] is read, so at least one entry is needed.
		if(diff[0].getValue1() > 0) {
			sign = "Indexebene: Kritische Werte auf einem Signifikanzniveau von " + //$NON-NLS-1$
			        TestLabel.SIGNIFICANCE[session.getSignificance(4)] +
			        ". Die Grundraten basieren auf " +  //$NON-NLS-1$
			        TestLabel.BASE_RATE_FLECTED2[session.getComparison(2)] + ". \n" + //$NON-NLS-1$
					"Untertestebene: Kritische Werte auf einem Signifikanzniveau von " + //$NON-NLS-1$
			        TestLabel.SIGNIFICANCE[session.getSignificance(5)] + 
			        ". (Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)"; //$NON-NLS-1$
		} else {
			sign = "Indexebene: Die Analyse kann nicht durchgeführt werden.\nUntertestebene: Kritische Werte auf einem Signifikanzniveau von " + //$NON-NLS-1$
			        TestLabel.SIGNIFICANCE[session.getSignificance(5)] +
			        ". (Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)"; //$NON-NLS-1$
		}
		cell = formats.getBorderCell(sign, formats.TEXT[2], Element.ALIGN_LEFT, Color.black, Color.white, Color.white);
		cell.setColspan(9);
		// Fixed 25-point height, top-aligned, for the two footnote lines.
		cell.setFixedHeight(25f);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		cell.setBorderColorTop(formats.RED1);
		cell.setBorderWidthTop(1.5f);
		table.addCell(cell);
		return table;
	}

	/**
	 * Runs once as the document closes and writes the page total into the shared template, so
	 * every footer shows it. The writer's page number already stands one past the last page by
	 * then: five written pages give a counter of 6 and the text 5.
	 */
	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {
		total.beginText();
		total.setFontAndSize(helv, 8);
		// The text starts at the template's origin; onEndPage decides where the template itself
		// goes.
		total.setTextMatrix(0, 0);
		total.showText(String.valueOf(writer.getPageNumber() - 1));
		total.endText();
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		PdfContentByte cb = writer.getDirectContent();
		// Saving and restoring the graphics state keeps the footer's font and text settings from
		// affecting anything drawn on the page afterwards.
		cb.saveState();
		String text = "Seite " + writer.getPageNumber() + " von "; //$NON-NLS-1$ //$NON-NLS-2$
		float textBase = document.bottom() - 8f;
		float textSize = helv.getWidthPoint(text, 8);
		// Width of one digit at 8 points: the template sits this far left of the right margin, so
		// a one-digit total ends at the margin. With a label 40 points wide and a digit 4.5 wide,
		// the label starts 44.5 points and the total 4.5 points left of the margin.
		float adjust = helv.getWidthPoint("0", 8); //$NON-NLS-1$
		cb.beginText();
		cb.setFontAndSize(helv, 8);
		cb.setTextMatrix(document.right() - textSize - adjust, textBase);
		cb.showText(text);
		cb.setTextMatrix(document.left(), textBase);
		cb.showText("© 2018 Beispielverlag GmbH; Musterstadt " //$NON-NLS-1$
		             + "- Protokollbogen von " //$NON-NLS-1$
		             + person.getFirstName()
		             + " " + person.getLastName()); //$NON-NLS-1$
		cb.endText();
		// Each page adds the same template; its text only appears in onCloseDocument, and iText
		// writes the template's content when the document closes, so every page shows the final
		// count.
		cb.addTemplate(total, document.right() - adjust, textBase);
		cb.restoreState();
	}

	/**
	 * Creates the 100 by 100 template for the page total and the Helvetica footer font, once at
	 * document open and before any page can end.
	 */
	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {
		total = writer.getDirectContent().createTemplate(100, 100);
		// The bounding box reaches 20 points below and left of the origin, so text drawn at the
		// origin is not cut off at its edges.
		total.setBoundingBox(new Rectangle(-20, -20, 100, 100));
		try {
			// Standard Helvetica in Windows-1252 encoding, not embedded in the file.
			helv = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
		} catch(Exception e) {
			// ExceptionConverter wraps the checked exception so it can leave this callback, which
			// declares none.
			throw new ExceptionConverter(e);
		}
	}

	/**
	 * if modificator == -1 than "unter" is added, if == 1 "über" is added.
	 *
	 * @param mode 0=prozent, 1=normal number
	 */
	private String getPRText(float pr, int mode, int modificator) {
		// mode selects the column: 0 the words, 1 the < and > signs.
		String[][] mod = { { "unter", "<" }, { "über", ">" } }; //$NON-NLS-1$ //$NON-NLS-2$
		String percent = ""; //$NON-NLS-1$
		// Ranks below 1 and above 99 keep one decimal, ranks from 1 to 99 are rounded to whole
		// numbers (37.6 gives 38), and negative ranks give an empty string. With modificator -1
		// and mode 0, rank 0.4 yields "unter " followed by the rank in one-decimal form.
		if(pr >= 0 && pr < 1) {
			percent = df1.format(pr);
		} else if(pr > 99) {
			percent = df1.format(pr);
		} else if(pr >= 0) {
			percent = df0.format(pr);
		}
		// Any modificator other than -1 or 1 leaves the number without a prefix.
		if(modificator == -1) {
			percent = mod[0][mode] + " " + percent; //$NON-NLS-1$
		} else if(modificator == 1) {
			percent = mod[1][mode] + " " + percent; //$NON-NLS-1$
		}
		return percent;
	}

	/**
	 * Hands the fixed nested index array and the session to SubtestProfile2to3, which draws
	 * section D through the writer at its own coordinates.
	 */
	private void drawSubtestProfile(PdfWriter writer, TestSession session) {

		//@formatter:off
		final int[][] index = {
				{13, 1, 14, },
				{0, 	9},
				{4,8},
		};
		//@formatter:on
		SubtestProfile2to3.draw(writer, index, session);
	}

	/**
	 * Returns a new, empty Hashtable on every call.
	 */
	public Hashtable<String, String> getFiletable() {
		return new Hashtable<>();
	}

	/**
	 * Maps the confidence setting to its label: 0 gives "90%", every other value "95%".
	 */
	private String addCoefficient(int coefficient) {
		if(coefficient == 0) {
			return "90%";
		} else {
			return "95%";
		}
	}

	/**
	 * True when any session comment or the person's comment is non-empty, the same condition under
	 * which addComments prints at least one observation.
	 */
	private boolean isComments() {
		String[] comments = session.getComments();
		for(int i = 0; i < comments.length; i++) {
			if(comments[i].length() > 0)
				return true;
		}
		if(person.getComment().length() > 0)
			return true;
		return false;
	}

	/**
	 * Observations page: a heading row whose empty second cell keeps the heading to 80 percent of
	 * the width, then each non-empty session comment under its label, then the person's comment.
	 * nr counts the blocks printed; with none, a short note is added instead. Layout errors are
	 * shown in a dialog and swallowed, so generateReport carries on with the remarks.
	 */
	private void addComments(Document document) {
		try {
			PdfPTable table = new PdfPTable(new float[] { 8, 2 });
			table.addCell(formats.getBorderlessCell(formats.getText("Verhaltensbeobachtungen",
					formats.HEADLINE[1])));
			PdfPCell cell = formats.getBorderlessCell();
			table.addCell(cell);
			table.setWidthPercentage(100);
			document.add(table);
			document.add(formats.getText("\n")); //$NON-NLS-1$
			String[] comments = session.getComments();
			int nr = 0;
			// TestLabel.BEHAVIORAL_COMMENTS is read at the same index, so it needs an entry for
			// every comment slot.
			for(int i = 0; i < comments.length; i++) {
				if(comments[i].length() > 0) {
					nr++;
					document.add(formats.getText(TestLabel.BEHAVIORAL_COMMENTS[i] + "\n",
							formats.BOLD_TEXT[0]));
					// The trailing blank lines and the extra paragraph below set the gap before
					// the next observation.
					document.add(formats.getText(comments[i] + "\n\n\n", 0)); //$NON-NLS-1$
					document.add(formats.getText("\n", formats.TEXT[1])); //$NON-NLS-1$
				}
			}
			if(person.getComment().length() > 0) {
				nr++;
				document.add(formats.getText("Anmerkungen zur Person\n", formats.BOLD_TEXT[0]));
				document.add(formats.getText(person.getComment() + "\n\n\n", 0)); //$NON-NLS-1$
				document.add(formats.getText("\n", formats.TEXT[1])); //$NON-NLS-1$
			}
			if(nr == 0)
				document.add(formats.getText("Es sind keine Beobachtungen vorhanden", formats.TEXT[0]));
		} catch(DocumentException e) {
			JOptionPane.showMessageDialog(null,
			        "Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n"
			             + " Fehlermeldung:\n" + e.getLocalizedMessage(),
			        "Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Remarks as a list, one item per line of the trimmed text; blank lines in the middle become
	 * empty items. Blank remarks print nothing, not even the heading.
	 */
	private void addRemarks(Document document) {
		try {
			// Split before the emptiness check; the early return below drops the result when there
			// is nothing to print.
			String[] problems = session.getRemarks().trim().split("\n");
			if(session.getRemarks().trim().length() == 0)
				return;

			document.add(formats.getText("Anmerkungen zur Testauswertung", formats.HEADLINE[2]));
			document.add(formats.getText("Bei der Testauswertung wurden folgende Aspekte berücksichtigt:",
					formats.TEXT[1], Element.ALIGN_LEFT, Color.black));
			// Unnumbered list with a 10-point symbol indent.
			List list = new List(false, 10);
			for(int i = 0; i < problems.length; i++) {
				ListItem item = new ListItem(problems[i], formats.TEXT[1]);
				list.add(item);
			}
			document.add(list);

		} catch(DocumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
			        "Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n"
			             + " Fehlermeldung:\n" + e.getLocalizedMessage(),
			        "Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Short written report: personal data and test date, Gesamt-IQ and the primary index values.
	 *
	 * @param document
	 */
	private void addReport(Document document) {
		try {
			document.add(formats.getText("Schriftlicher Kurzreport", formats.HEADLINE[1]));
			document.add(formats.getText("\n", formats.TEXT[0]));
			// Index values by scale number; position 5 is the full-scale IQ, as in sections B and
			// C.
			IndexValue[] iv = session.getIndexScale();
			StringBuilder text = new StringBuilder();
			// Dates read day.month.year by going through the arrays from index 2 down to 0; the
			// age gives years and months only.
			text.append(person.getFirstName() + " " + person.getLastName()
			             + ", geboren am " + person.getBirthDay(2) + "." + person.getBirthDay(1)
			             + "." + person.getBirthDay(0) + ", wurde am " + session.getTestDay(2)
			             + "." + session.getTestDay(1) + "." + session.getTestDay(0)
			             + " mit der Wechsler Preschool and Primary Scale of Intelligence - Fourth Edition (WPPSI-IV; Deutsche Übersetzung und Adaptation) getestet. "); //$NON-NLS-1$
			text.append("Das Testalter betrug zum Testzeitpunkt " + session.getAge(0)
			             + " Jahre und " + session.getAge(1)
			             + " Monat(e). Dabei wurden die folgenden Ergebnisse erzielt:\n");
			document.add(formats.getText(text.toString(), 0));
			document.add(formats.getText("\n\n"));

			// gesamt IQ
			document.add(formats.getText("Gesamt-IQ:\n\n", formats.HEADLINE[2], Element.ALIGN_LEFT, Color.black));
			String itemText = TestLabel.SHORT_SCALE_EXPLANATION[5] + " ";
			String pr = "";
			// A negative percentile marks a missing full-scale result, and the whole paragraph,
			// explanation included, is replaced by a short note.
			if(iv[5].getPercentValue() >= 0) {
				pr = getPRText(iv[5].getPercentValue(), 0, iv[5].getModificator());
				// For an interpolated value one sentence of the explanation is swapped for one
				// about extrapolation from six subtests; if the explanation lacks that exact
				// sentence, replace leaves it unchanged.
				if(iv[5].isInterpolated())
					itemText = itemText.replace(
							"Er wird aus den Wertpunktsummen von sieben Untertests abgeleitet",
							"Er wurde in diesem Fall wegen eines fehlenden Untertests aus den Wertpunktsummen von sechs Untertests hochgerechnet");
				// The sentence joins the name, the index value, the confidence label, the rank
				// from getPRText in word form (mode 0) and the inflected interpretation of the
				// index value.
				itemText += person.getFirstName()
				             + " " + person.getLastName()
				             + " erzielte in dieser Skala einen Indexwert von " + iv[5].getIndex()
				             + " (" + addCoefficient(session.getConfidence()) + "-Vertrauensintervall: "
				             + iv[5].getConfidenceLabel(session.getConfidence()) + "). "
				             + "Dieses Ergebnis entspricht einem Prozentrang von " + pr //$NON-NLS-1$
				             + ". Dabei handelt es sich um ein " + TestLabel.getFlectedInterpretation2(iv[5].getIndex()) //$NON-NLS-1$
				             + " Ergebnis.";
			} else {
				itemText = "Der Gesamt-IQ konnte nicht berechnet werden.";
			}
			document.add(formats.getText(itemText, formats.TEXT[0],
					Element.ALIGN_JUSTIFIED, Color.BLACK));

			document.add(formats.getText("\n\n"));
			// primäre scalen
			document.add(formats.getText("Primäre Indexwerte:\n\n", formats.HEADLINE[2], Element.ALIGN_LEFT, Color.black));
			// Numbered list with a 20-point indent, one item per primary scale.
			List list = new List(true, 20);
			// Covers every EARLY_SCALE entry except the last.
			for(int i = 0; i < TestLabel.EARLY_SCALE.length - 1; i++) {
				int index = -1;
				// Any exception while reading the index, such as a missing array slot or a null
				// entry, leaves index at -1, so the scale is listed as having no results.
				try { // test all indexes for existance.
					index = iv[TestLabel.EARLY_SCALE[i]].getIndex();
				} catch(Exception e) {
				} // ignored
				ListItem item;
				if(index < 0) {
					// The "-\n" hyphenation breaks are stripped from the long name for the
					// no-results line.
					item = new ListItem(
							TestLabel.SCALE_LONG[TestLabel.EARLY_SCALE[i]].replaceAll("-\n", "") + ": Keine Ergebnisse vorhanden.\n\n",
							formats.TEXT[0]);
				} else {
					itemText = TestLabel.SCALE_LONG[TestLabel.EARLY_SCALE[i]] + ": ";
					// Empty explanations are skipped so no stray space is added.
					if(TestLabel.SHORT_SCALE_EXPLANATION[TestLabel.EARLY_SCALE[i]].length() > 0) {
						itemText += TestLabel.SHORT_SCALE_EXPLANATION[TestLabel.EARLY_SCALE[i]]
						             + " ";
					}
					// Reset for each scale so a previous scale's rank never carries over; it stays
					// empty when this rank is negative.
					pr = "";
					if(iv[TestLabel.EARLY_SCALE[i]].getPercentValue() >= 0) {
						pr = getPRText(iv[TestLabel.EARLY_SCALE[i]].getPercentValue(), 0,
								iv[TestLabel.EARLY_SCALE[i]].getModificator());
					}
					itemText += person.getFirstName()
					             + " " + person.getLastName()
					             + " erzielte in dieser Skala einen Indexwert von "
					             + iv[TestLabel.EARLY_SCALE[i]].getIndex() + " ("
					             + addCoefficient(session.getConfidence())
					             + "-Vertrauensintervall: "
					             + iv[TestLabel.EARLY_SCALE[i]].getConfidenceLabel(session
									             .getConfidence()) + "). "
					             + "Dieses Ergebnis entspricht einem Prozentrang von " + pr //$NON-NLS-1$
					             + ". Dabei handelt es sich um ein " //$NON-NLS-1$
					             + TestLabel.getFlectedInterpretation2(iv[TestLabel.EARLY_SCALE[i]]
									             .getIndex())
					             + " Ergebnis.";
					itemText += "\n\n";
					item = new ListItem(itemText, formats.TEXT[0]);
					item.setAlignment(ListItem.ALIGN_JUSTIFIED);
				}
				list.add(item);
			}
			// The list is added once, after all items are built.
			document.add(list);
		} catch(DocumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
			        "Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n"
			             + " Fehlermeldung:\n" + e.getLocalizedMessage(),
			        "Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		}

	}

}

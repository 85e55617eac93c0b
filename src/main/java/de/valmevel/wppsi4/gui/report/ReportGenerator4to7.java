/*
 * Builds the multi-page PDF record form for one test session and writes it to a file. The
 * three-argument constructor does all the work at once: generateReport lays out page one with
 * absolutely placed ColumnText blocks (personal data and age table, sections B and C on the left,
 * the D and E profiles on the right), then adds optional pages for primary analysis, secondary
 * analysis, comments and a written summary, each switched by a boolean preference. Each getSection
 * method returns a PdfPTable built from TestSession values through the Formats cell factories. A
 * second instance holding only the person is registered as the writer's page-event listener. Its
 * onOpenDocument must run before any page ends, because it creates the shared page-count template
 * and font that onEndPage stamps into every footer; onCloseDocument then fills in the final total.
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
 * Generates the PDF report (Protokollbogen) for the WPPSI-IV, age 4;0–7;7,
 * and draws the page footer with the page count.
 */

public class ReportGenerator4to7
        extends PdfPageEventHelper {

    /**
     * The tested person. It is the only data the footer-only instance has, and onEndPage prints
     * its first and last name on every page, so this field must be set by both constructors.
     */
    private final Person person;
    /**
     * Supplies every score, date, label and analysis choice. It stays null on the instance built
     * by the one-argument constructor, so nothing reachable from onOpenDocument, onEndPage or
     * onCloseDocument may read it.
     */
    private TestSession session;
    /**
     * Target PDF file, opened through a FileOutputStream in generateReport. Only the
     * three-argument constructor sets it.
     */
    private File file;
    /**
     * Supplies fonts, the RED1 to RED5 colours and the cell and paragraph factories that every
     * section builder uses. Each instance creates its own.
     */
    private final Formats formats = new Formats();
    /**
     * One-decimal format used by getPRText for percent ranks below 1 or above 99. Its symbols come
     * from TestLabel.DFS, so the decimal separator follows that setting.
     */
    private static final DecimalFormat df1 = new DecimalFormat("0.0", TestLabel.DFS);
    /**
     * Whole-number format used by getPRText for percent ranks from 1 through 99. DecimalFormat
     * rounds half-even by default, so 42.5 gives "42" and 43.5 gives "44".
     */
    private static final DecimalFormat df0 = new DecimalFormat("0", TestLabel.DFS);


    //FOOTER PART
    /**
     * The template with the total number of pages.
     */
    protected PdfTemplate total;

    /**
     * The font that will be used.
     */
    protected BaseFont helv;


    //CONSTRUCTORS
    public ReportGenerator4to7(Person person, TestSession session, File file) {
        // All three fields must be assigned before generateReport runs, because it reads them
        // immediately. Constructing this object therefore writes the complete file. Failures are
        // shown in a dialog and are not reported to the caller.
        this.file = file;
        this.person = person;
        this.session = session;
        generateReport();
    }

    /**
     * Instance used only as the page-event listener. Only person is set, so session and file stay
     * null and generateReport never runs. The footer methods read only person, helv and total.
     */
    public ReportGenerator4to7(Person person) {
        this.person = person;
    }

    /**
     * Writes every page in a fixed order: page one partly through absolute ColumnText placement,
     * then the primary analysis, the secondary analysis, the comments and remarks, and the written
     * report. Each later block is gated by a preference that defaults to true.
     * FileNotFoundException and DocumentException are reported in a modal Swing dialog and are not
     * rethrown.
     */
    private void generateReport() {

        //new document with page size A4
        Document document = new Document(PageSize.A4, 30, 30, 30, 30);

        try {
            // The writer must exist before document.open() so that the listener receives
            // onOpenDocument. If the path cannot be created or written, FileOutputStream throws
            // FileNotFoundException, which the first catch handles.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            // The listener is a separate instance, so the total and helv it initialises belong to
            // that object and not to this one. The footer only works because that instance carries
            // the person needed for the footer text.
            writer.setPageEvent(new ReportGenerator4to7(person));
            document.addAuthor("Beispielverlag GmbH");
            // The date is printed as day.month.year because getTestDay(2), (1) and (0) are joined
            // in that order. Section A confirms the layout: index 0 is shown under the year
            // column.
            document.addTitle("WPPSI-IV Testergebnisse von " + person.getName() + ", Testergebnis vom "
                    + session.getTestDay(2) + "." + session.getTestDay(1) + "." + session.getTestDay(0));
            document.addCreationDate();
            // Opening the document makes iText call onOpenDocument on the registered listener,
            // which creates the template for the total page count and the footer font.
            document.open();
            // The personal data and Section A table are added through normal flow, so they sit at
            // the top of page one, above the absolutely placed columns.
            document.add(personaldata());
            document.add(formats.getText("\n"));

            //subheadline indexes test results
            document.add(formats.getText("Übersicht\n", formats.HEADLINE[1]));
            // The blank heading line and the two empty lines only push the flowing content down.
            // Sections B to E start at fixed coordinates that do not depend on where this flow
            // ends, so the spacing and the column positions below must be kept in step by hand.
            document.add(formats.getText(" \n ", formats.HEADLINE[1]));
            document.add(formats.getText("\n"));
            document.add(formats.getText("\n"));

            //dynamic content: report title
            PdfContentByte cb = writer.getDirectContent();
            // A ColumnText on the writer's direct content draws at absolute page coordinates,
            // independent of where the document's normal flow currently stands.
            ColumnText testInfo = new ColumnText(cb);
            Paragraph t = formats.getText("Protokollbogen", formats.HEADLINE[1], 0, formats.RED1);
            // The column lies between x = 200 and the right margin minus 2 and is right-aligned,
            // so the title ends close to the right edge, 18 pt below the top margin. The age range
            // below reuses this placement 15 pt lower.
            testInfo.setSimpleColumn(t, document.right() - 2, document.top() - 18, 200, 100, 0, Element.ALIGN_RIGHT);
            testInfo.go();

            //dynamic content: age range
            testInfo = new ColumnText(cb);
            t = formats.getText("Alter 4;0–7;7", formats.HEADLINE[3], 0, Color.black);
            testInfo.setSimpleColumn(t, document.right() - 2, document.top() - 33, 200, 100, 0, Element.ALIGN_RIGHT);
            testInfo.go();

            //SECTION B. COLUMN LEFT 1
            ColumnText ct = new ColumnText(cb);
            // Leading is 0 fixed plus 1.5 times the font size, so line spacing follows the size of
            // each element's own font.
            ct.setLeading(0, 1.5f);
            // Left column from the left margin to x = 310, running from the page bottom up to 170
            // pt below the top margin. With A4's 842 pt height and a 30 pt margin, top() is 812,
            // so the column starts at y = 642, the same top used for the right column below.
            ct.setSimpleColumn(document.left(), 0, 310, document.top() - 170);
            ct.go();
            ct.addElement(formats.getText("B. Umrechnung der Rohwerte in Wertpunkte",
                    formats.HEADLINE[2]));
            // Calling go() after each addElement renders that element at the column's current y
            // position, so the next element continues directly below it. Anything that does not
            // fit stays queued in ct.
            ct.go();
            ct.addElement(formats.getText("\n", 0));
            ct.go();
            ct.addElement(getSectionB());
            ct.go();
            //S.B. ENDE

            //SECTION C. COLUMN 1 LEFT
            ct.addElement(formats.getText("\nC. Umrechnung der Wertpunktsummen in primäre\nIndexwerte und Gesamt-IQ",
                    formats.HEADLINE[2]));
            // Section C follows Section B in the same column, because ct keeps its y position
            // between calls.
            ct.go();
            ct.addElement(formats.getText("\n", 0));
            ct.go();
            ct.addElement(getSectionC());
            ct.go();
            //S.C. ENDE

            //RIGHT COLUMN: SUBTEST PROFILE
            ct.setSimpleColumn(320, 0, 560, 642);
            ct.addElement(formats.getText("D. Profil der Untertest-Wertpunkte", formats.HEADLINE[2]));
            ct.go();
            // The profile is drawn straight onto the writer at coordinates chosen inside
            // SubtestProfile; ct is not passed. The heading placed just above must therefore lie
            // above that drawing area.
            drawSubtestProfile(writer, session);
            ct.go();
            //SUBTEST PROFIL END

            //RIGHT COLUMN: INDEX PROFILE
            ct.setSimpleColumn(320, 0, 560, 358);
            ct.addElement(formats.getText("E. Profil der Indexwerte und des Gesamt-IQ",
                    formats.HEADLINE[2]));
            ct.go();
            IndexProfile.draw(writer, session);
            ct.go();
            //INDEX PROFILE END

            //BOOLEAN OPTION: New page if primary analyses will be done
            if (TestLabel.PREFS.getBoolean("analysis2", true)) {
                // newPage starts a fresh page. Sections F and G are flowing tables added with
                // document.add, so iText breaks them across pages by itself.
                document.newPage();
                //Primäranalyse
                document.add(formats.getText("Primäranalyse", formats.HEADLINE[1]));
                document.add(formats.getText("\n", formats.TEXT[1]));
                //SECTION F: Strength and Weakness
                document.add(formats.getText("F. Stärken und Schwächen",
                        formats.HEADLINE[2]));
                document.add(formats.getText("\n", formats.TEXT[2]));
                document.add(getSectionF());
                //SECTION F ENDE

                //SECTION G: Primary Intellectual Discrepancy Analysis
                document.add(formats.getText("\nG. Primäre Diskrepanzvergleiche",
                        formats.HEADLINE[2]));
                document.add(formats.getText("\n", formats.TEXT[1]));
                document.add(getSectionG());
                //SECTION G ENDE
            }//END OF PRIMARY ANALYSIS

            //BOOLEAN OPTION: New page for Secondary Analysis and Process Scales  with Intellectual Discrepancy Analysis

            if (TestLabel.PREFS.getBoolean("analysis3", true)) {
                document.newPage();
                //Right column for the secondary profile
                ct.go();
                // Section K's area starts at x = 375 and reaches up to y = 785. Section H's table
                // is restricted to 63 % width and left-aligned so that it fits beside this
                // profile.
                ct.setSimpleColumn(375, 200, 700, 785);
                //SECTION K: Secondary Profile
                ct.addElement(formats.getText("K. Profil der sekundären Indexwerte",
                        formats.HEADLINE[2]));
                ct.go();
                // Drawn directly on the new page at fixed coordinates, unaffected by the flowing
                // tables H to M that are added afterwards.
                SecondaryIndexProfile4to7.draw(writer, session);
                ct.go();

                //SECTION H
                document.add(formats.getText("Sekundäranalyse", formats.HEADLINE[1]));
                document.add(formats.getText("\n", formats.TEXT[2]));
                // Each secondary section builder receives its heading text as a parameter and puts
                // it inside its own table as the first full-width row.
                document.add(getSectionH("H. Wertpunktsummen für die sekundären Indexwerte"));
                document.add(formats.getText("\n", formats.TEXT[2]));

                //SECTION J
                document.add(formats.getText("\n", formats.TEXT[2]));
                document.add(getSectionJ("J. Umrechnung der Wertpunktsummen in sekundäre Indexwerte"));

                //SECTION L
                document.add(formats.getText("\n", formats.TEXT[2]));
                document.add(formats.getText("\n", formats.TEXT[2]));
                document.add(getSectionL("L. Umrechnung der Rohwerte in Wertpunktäquivalente für die Prozesswerte"));

                //SECTION M
                document.add(formats.getText("\n", formats.TEXT[2]));
                document.add(formats.getText("\n", formats.TEXT[2]));
                document.add(getSectionM("M. Sekundäre Diskrepanzvergleiche"));
            }

            //COMMENTS ON NEW PAGE //Comments and Remarks
            if (TestLabel.PREFS.getBoolean("analysis5", true)
                    || session.getRemarks().trim().length() > 0) {
                document.newPage();
                // Remarks still appear when comments are disabled. addRemarks itself returns
                // without output when the trimmed remark text is empty.
                if (TestLabel.PREFS.getBoolean("analysis5", true)) {
                    addComments(document);
                }
                document.add(formats.getText("\n", formats.TEXT[2]));
                document.add(formats.getText("\n", formats.TEXT[2]));
                addRemarks(document);
            }

            //Written report
            if (TestLabel.PREFS.getBoolean("analysis6", true)) {
                // The written report always starts on its own page.
                document.newPage();
                addReport(document);
            }

            // Closing ends the last page, which fires onEndPage for it and then onCloseDocument,
            // so the final total is written into the footer template shared by all pages.
            document.close();
        } catch (FileNotFoundException e) {
            // Raised only by the FileOutputStream constructor. After the dialog, finally runs and
            // the method returns without any output file content.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,
                    "Bei der Erstellung des Protokolls ist ein Fehler aufgetretene." +
                            " Das Protokoll kann nicht angezeigt werden.\n\n" +
                            " Fehlermeldung:\n" + e.getLocalizedMessage(), "Fehler bei der Protokoll-Generierung",
                    JOptionPane.ERROR_MESSAGE);
        } catch (DocumentException e) {
            // Any DocumentException from the document.add calls ends up here. Pages already laid
            // out are still written, because finally closes the document.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,
                    "Bei der Erstellung des Protokolls ist ein Fehler aufgetretene." +
                            " Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" +
                            e.getLocalizedMessage(), "Fehler bei der Protokoll-Generierung",
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // After an error the document is closed here, which also closes the file.
            if (document.isOpen()) {
                document.close();
            }
        }
    }//END OF METHOD: generateReport

    /**
     * Personaldata and section A
     *
     * @return generated Table
     */
    private PdfPTable personaldata() {

        // Three columns in the ratio 15 : 1 : 10: personal data on the left, a narrow empty
        // spacer, and Section A on the right. On A4 with 30 pt margins the 535 pt width splits
        // into roughly 309, 21 and 206 pt.
        PdfPTable table = new PdfPTable(new float[]
                {15f, 1f, 10f});
        table.setWidthPercentage(100);
        PdfPCell cell = formats.getBorderlessCell();
        // Inner 1 : 4 table holding the logo row, a spacer row and two label/value rows for the
        // person and the tester.
        PdfPTable innerTable = new PdfPTable(new float[]{1, 4});

        //Logo addition
        try {
            // If the logo cannot be turned into a PDF image, the catch puts a red "WPPSI-IV"
            // headline into the same cell instead, so the first row is filled either way.
            Image image = Image.getInstance(IconManager.getBigLogo(),
                    null);
            // Scales the logo to 80 % of the cell width.
            image.setWidthPercentage(80);
            image.setAlignment(Image.ALIGN_LEFT);
            cell.addElement(image);
        } catch (BadElementException | IOException e) {
            cell.addElement(formats.getText(
                    "WPPSI-IV",
                    formats.HEADLINE[0],
                    Element.ALIGN_LEFT,
                    formats.RED1
            ));
        }

        // The logo, or its fallback, spans both inner columns. The spacer cell below does the
        // same, so each of these rows is complete and gets drawn.
        cell.setColspan(2);
        innerTable.addCell(cell);
        cell = formats.getBorderlessCell();
        cell.addElement(formats.getText("\n"));
        cell.setColspan(2);
        innerTable.addCell(cell);
        innerTable.setWidthPercentage(100);

        //Name
        innerTable.addCell(formats.getBorderlessCell(
                formats.getTextLeft("Testperson:")));
        // This cell has only a bottom rule, like a line on a paper form. The name is first and
        // last name joined by one space.
        PdfPCell nameCell = formats.getBottomBorderCell(person.getFirstName() + " " + person.getLastName());
        innerTable.addCell(nameCell);

        //Tester
        innerTable.addCell(formats.getBorderlessCell(
                formats.getTextLeft("Testleiter/in:")));
        nameCell = formats.getBottomBorderCell(session.getTester());
        innerTable.addCell(nameCell);
        //tester end

        //PERSONALDATA
        cell = formats.getBorderlessCell();
        // The inner table is wrapped in a borderless cell so that it takes on the outer table's
        // borderless look.
        cell.addElement(innerTable);
        table.addCell(cell);
        // This empty cell fills the spacer column of weight 1.
        cell = formats.getBorderlessCell();
        table.addCell(cell);

        //SECTION A
        cell = formats.getBorderlessCell();
        cell.addElement(getSectionA());
        // Bottom alignment lines up Section A with the bottom edge of the personal data block next
        // to it.
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        table.addCell(cell);
        return table;
    }


    /**
     * Section A (Age calculation)
     *
     * @return Table
     */
    private PdfPTable getSectionA() {
        // Four columns: the row label is twice as wide as each of the year, month and day columns.
        float[] colsWidth = {2, 1, 1, 1};
        PdfPTable table = new PdfPTable(colsWidth);
        table.setWidthPercentage(100);

        table.addCell(formats.getBorderlessCell());
        PdfPCell cell = formats.getBorderCell(
                "A.",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.black, Color.white, Color.white);
        table.addCell(cell);
        cell = formats.getBorderCell(
                "Berechnung des Lebensalters",
                formats.TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                Color.white);
        cell.setBorderColorLeft(formats.RED1);
        cell.setColspan(3);
        table.addCell(cell);

        table.addCell(formats.getBorderlessCell());
        cell = formats.getBorderCell(
                "Jahr",
                formats.TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED3, Color.white);
        table.addCell(cell);
        cell = formats.getBorderCell("Monat",
                formats.TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED3, Color.white);
        table.addCell(cell);
        cell = formats.getBorderCell("Tag",
                formats.TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED3, Color.white);
        table.addCell(cell);

        // All three arrays are read at indices 0, 1 and 2 and printed under Jahr, Monat and Tag,
        // so index 0 is the year, 1 the month and 2 the day. Each array needs at least three
        // entries.
        int[] testday = session.getTestDay();
        int[] age = session.getAge();
        int[] birthday = person.getBirthDay();

        cell = formats.getBorderCell(
                "Testdatum:",
                formats.TEXT[1],
                Element.ALIGN_LEFT,
                Color.black,
                Color.white, Color.white);

        // Red bottom rules separate the test-date and birth-date rows. The age row gets no such
        // rule; its closing line comes from the loop at the end.
        cell.setBorderColorBottom(formats.RED2);
        table.addCell(cell);
        cell = formats.getBorderCell(testday[0] + "",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED4, Color.white);

        cell.setBorderColorBottom(formats.RED2);
        table.addCell(cell);
        cell = formats.getBorderCell(testday[1] + "",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED4, Color.white);

        cell.setBorderColorBottom(formats.RED2);
        table.addCell(cell);
        cell = formats.getBorderCell(testday[2] + "",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED4, Color.white);

        cell.setBorderColorBottom(formats.RED2);
        table.addCell(cell);
        cell = formats.getBorderCell(
                "Geburtsdatum:",
                formats.TEXT[1],
                Element.ALIGN_LEFT,
                Color.black,
                Color.white, Color.white);

        cell.setBorderColorBottom(formats.RED2);
        table.addCell(cell);
        cell = formats.getBorderCell(
                birthday[0] + "",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED4, Color.white);

        cell.setBorderColorBottom(formats.RED2);
        table.addCell(cell);
        cell = formats.getBorderCell(birthday[1] + "",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED4, Color.white);

        cell.setBorderColorBottom(formats.RED2);
        table.addCell(cell);
        cell = formats.getBorderCell(birthday[2] + "",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED4, Color.white);

        cell.setBorderColorBottom(formats.RED2);
        table.addCell(cell);
        //AGE
        cell = formats.getBorderCell("Lebensalter:",
                formats.TEXT[1],
                Element.ALIGN_LEFT,
                Color.black,
                Color.white, Color.white);

        table.addCell(cell);
        cell = formats.getBorderCell(age[0] + "",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED4, Color.white);

        table.addCell(cell);
        cell = formats.getBorderCell(age[1] + "",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED4, Color.white);

        table.addCell(cell);
        cell = formats.getBorderCell(age[2] + "",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.black,
                formats.RED4, Color.white);

        table.addCell(cell);

        // Four empty cells, 2 pt high, form one row across all columns. Their red top border and
        // 1.5 pt bottom border draw a narrow closing band under the age row.
        for (int i = 0; i < 4; i++) {
            cell = formats.getBorderCell("",
                    formats.TEXT[2],
                    Element.ALIGN_LEFT,
                    Color.black,
                    Color.white, Color.white);
            cell.setBorderColorTop(formats.RED1);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthBottom(1.5f);
            cell.setFixedHeight(2f);
            table.addCell(cell);
        }

        return table;
    }

    /**
     * Section B
     *
     * @return Table
     */
    private PdfPTable getSectionB() {

        //SubTestIDs
        boolean[][] activeCell = {
                {false, true, false, false, false, true},
                {true, false, false, false, false, true},
                {false, false, true, false, false, true},
                {false, false, false, false, true, true},
                {false, false, false, true, false, true},
                {true, false, false, false, false, true},
                {false, false, true, false, false, true},
                {false, false, false, false, true, true},
                {false, false, false, true, false, true},
                {false, true, false, false, false, true},
                {false, false, false, false, false, true},
                {false, false, false, false, false, true},
                {false, false, false, false, false, true},
                {false, false, false, false, false, true},
                {false, false, false, false, false, true}
        };

        // In activeCell, row i marks which of Section B's five index columns shows subtest i's
        // scaled score; the loop below reads the first five entries of each row. optionalTest
        // marks subtests 6 to 14, but only rows 6 to 12 get parentheses in the last column,
        // because of the i < 13 check below.
        boolean[] optionalTest = {false, false, false, false, false, false, true,
                true, true, true, true, true, true, true, true};

        //Float for Column weight
        float[] colsWidth = {4.5f, 1.5f, 1f, 1f, 1f, 1f, 1f, 1.2f};
        // Eight columns: subtest name, raw score, five index columns and one final column, with
        // weights 4.5, 1.5, five times 1, and 1.2.
        PdfPTable table = new PdfPTable(colsWidth);
        table.setWidthPercentage(100);

        //HEADLINE ROW
        PdfPCell cell = formats.getBorderCell(
                "Untertest",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);

        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        cell = formats.getBorderCell(
                "Roh-\nwert-\nsumme",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        cell = formats.getBorderCell(
                "Wertpunkte",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setBorderColorRight(formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        // The "Wertpunkte" header spans six columns, the five index columns plus the final one,
        // completing the eight-column header row.
        cell.setColspan(6);
        table.addCell(cell);


        //MAIN CONTENT
        for (int i = 0; i < 15; i++) {
            // The 15 rows follow TestLabel.SUBTEST order. Row 14 is the last one, and every cell
            // in it gets a RED1 bottom border to close the block.
            cell = formats.getBorderCell(TestLabel.SUBTEST[i],
                    formats.TEXT[1],
                    Element.ALIGN_LEFT,
                    Color.black,
                    Color.white,
                    formats.RED3);


            cell.setBorderColorLeft(Color.white);
            // A fixed height of 19 pt keeps every row the same height, whether its cells are
            // filled or empty.
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            if (i == 14) {
                cell.setBorderColorBottom(formats.RED1);
            }
            table.addCell(cell);
            String raw = "";
            String index = "";

            // A value of -1 or lower means nothing was entered, and the cell stays empty. The
            // scaled score below follows the same rule. For example, getRawData(3) = 0 prints "0",
            // while -1 prints nothing.
            if (session.getRawData(i) > -1) {
                raw = session.getRawData(i) + "";
            }

            if (session.getIndexData(i) > -1) {
                index = session.getIndexData(i) + "";
            }

            cell = formats.getBorderCell(raw,
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            if (i == 14) {
                cell.setBorderColorBottom(formats.RED1);
            }
            table.addCell(cell);

            // In each of the five index columns, an active cell repeats the scaled score and an
            // inactive one is an empty RED1 block, so a score shows only under the indexes it
            // feeds. For example, row 0 is active only in column 1, so its score appears in the
            // second index column and again in the final column.
            for (int j = 0; j < 5; j++) {
                if (activeCell[i][j]) {
                    cell = formats.getBorderCell(index,
                            formats.TEXT[0],
                            Element.ALIGN_CENTER,
                            Color.black,
                            Color.white,
                            Color.white);
                } else {
                    cell = formats.getBorderCell("",
                            formats.TEXT[0],
                            Element.ALIGN_CENTER,
                            Color.black,
                            formats.RED1,
                            Color.white);
                }

                if (i == 14) {
                    cell.setBorderColorBottom(formats.RED1);
                }
                cell.setFixedHeight(19);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table.addCell(cell);
            }

            // Optional subtests 6 to 12 get their score in parentheses in the final column, so 9
            // becomes "( 9 )". A missing score gives "(  )".
            if (optionalTest[i] && i < 13) {
                index = "( " + index + " )";
            }

            // Rows 13 and 14 get the same colour arguments as the header cells (white text on
            // RED1) in the final column, which sets them apart from the rows above.
            if (i < 13) {
                cell = formats.getBorderCell(index,
                        formats.TEXT[0],
                        Element.ALIGN_CENTER,
                        Color.black,
                        Color.white,
                        formats.RED3);
            } else {
                cell = formats.getBorderCell(index,
                        formats.TEXT[0],
                        Element.ALIGN_CENTER,
                        Color.white,
                        formats.RED1,
                        formats.RED3);
            }

            if (i == 14) {
                cell.setBorderColorBottom(formats.RED1);
            }
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
        }


        // Sum row: a label spanning two columns, then one cell per TestLabel.SCALE entry. In an
        // eight-column table this row is complete, and therefore drawn, only when SCALE has six
        // entries.
        cell = formats.getBorderCell(
                "Wertpunktsumme",
                formats.BOLD_TEXT[0],
                Element.ALIGN_RIGHT,
                formats.RED1,
                Color.white, Color.white);
        cell.setColspan(2);
        cell.setBorderWidth(0);
        table.addCell(cell);

        //SCALE Wertpunktsumme
        for (int i = 0; i < TestLabel.SCALE.length; i++) {
            // A sum of -1 or lower means the index could not be summed, and the cell stays blank.
            if (session.getIndexScale(i).getSumm() > -1) {
                cell = formats.getBorderCell(session.getIndexScale(i).getSumm() + "",
                        formats.BOLD_TEXT[0],
                        Element.ALIGN_CENTER,
                        Color.black,
                        Color.white,
                        formats.RED3);
            } else {
                cell = formats.getBorderCell("",
                        formats.BOLD_TEXT[0],
                        Element.ALIGN_CENTER,
                        Color.black,
                        Color.WHITE,
                        formats.RED3);
            }
            // A 1.5 pt border on every side boxes each sum.
            cell.setBorderWidth(1.5f);
            table.addCell(cell);
        }

        //INDEXNAMES
        cell = formats.getBorderCell("",
                formats.BOLD_TEXT[1],
                Element.ALIGN_RIGHT,
                formats.RED1,
                Color.white, Color.white);
        // The last row puts the index abbreviations from TestLabel.SCALE under their sums. It
        // starts with an empty two-column cell that carries a thick red bottom rule.
        cell.setColspan(2);
        cell.setBorderColorBottom(formats.RED1);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthBottom(1.5f);
        table.addCell(cell);

        for (int i = 0; i < TestLabel.SCALE.length; i++) {
            cell = formats.getBorderCell(
                    TestLabel.SCALE[i],
                    formats.BOLD_TEXT[1],
                    Element.ALIGN_CENTER,
                    formats.RED1,
                    Color.WHITE,
                    Color.WHITE);
            cell.setBorderColorBottom(formats.RED1);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthBottom(1.5f);
            table.addCell(cell);
        }
        return table;
    }


    /**
     * Builds the primary index table. For each of the five primary indexes and the full-scale IQ
     * (position 5) it shows the sum of scaled scores, the abbreviation and index value, the
     * percent rank and the confidence interval, all taken as ready-made labels from
     * session.getIndexScale(i).
     */
    private PdfPTable getSectionC() {

        // Six columns weighted 2 : 1 : 1 : 1 : 1 : 2. The "Indexwert" header spans two of them,
        // the abbreviation and the value.
        float[] colsWidth = {
                2, 1, 1, 1, 1, 2
        };
        PdfPTable table = new PdfPTable(colsWidth);
        table.setWidthPercentage(100);
        //HEADLINE
        PdfPCell cell = formats.getBorderCell(
                "Index",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setFixedHeight(30);
        table.addCell(cell);

        cell = formats.getBorderCell(
                "Wert-\npunkt-\nsumme",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        cell = formats.getBorderCell("Indexwert",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(2);
        table.addCell(cell);

        cell = formats.getBorderCell("Pro-\nzent-\nrang",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        // The header names the selected confidence level via TestLabel.CONFIDENCE, using the same
        // session.getConfidence() index that is later passed to getConfidenceLabel, so the header
        // and the intervals always match.
        cell = formats.getBorderCell("Konfidenz-\nintervall:\n" + TestLabel.CONFIDENCE[session.getConfidence()],
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        // Display names with manual line breaks to fit the narrow first column. Position i must
        // match getIndexScale(i) and TestLabel.SCALE[i], and position 5 is the full-scale IQ.
        String[] scales = {
                "Sprach-\nverständnis",
                "Visuell-Räumli-\nche Verarbeitung",
                "Fluides Schluss-\nfolgern",
                "Arbeits-\ngedächtnis",
                "Verarbeitungs-\ngeschwindigkeit",
                "Gesamt-IQ",
        };

        for (int i = 0; i < scales.length; i++) {
            //Indexname
            cell = formats.getBorderCell(scales[i],
                    formats.TEXT[1],
                    Element.ALIGN_LEFT,
                    Color.black,
                    Color.white, Color.white);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            // getSummLabel returns text directly, so empty or missing values are formatted by
            // IndexValue and not here.
            cell = formats.getBorderCell(session.getIndexScale(i).getSummLabel(),
                    formats.BOLD_TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED3, Color.white);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            //ratings
            cell = formats.getBorderCell(TestLabel.SCALE[i],
                    formats.TEXT[0],
                    Element.ALIGN_RIGHT,
                    Color.black,
                    Color.white, Color.white);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(session.getIndexScale(i).getIndexLabel(),
                    formats.BOLD_TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED5, Color.white);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(session.getIndexScale(i).getPercentRankLabel(),
                    formats.BOLD_TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED3, Color.white);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(session.getIndexScale(i).getConfidenceLabel(session.getConfidence()),
                    formats.BOLD_TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED5, Color.white);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

        }

        //Borderline cell
        cell = formats.getBorderCell("",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.black,
                Color.white,
                formats.RED1);
        // Closing rule across all six columns: only the 1.5 pt top border of this empty row stays
        // visible.
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(1.5f);
        cell.setColspan(6);
        table.addCell(cell);//End borderline cell

        return table;
    }

    /**
     * Section F (Strength, Weakness, and Base Rates)
     *
     * @return Table
     */
    private PdfPTable getSectionF() {
        // Nine columns, also used by Sections G and M: label, value 1, "–", value 2, "=",
        // difference, critical value, result, base rate. The 0.3 weights keep the operator columns
        // narrow.
        float[] colsWidth = {
                4, 1, 0.3f, 1, 0.3f, 1, 1, 1.2f, 1.2f
        };
        // The header row goes into its own table so that it can sit in the frame's first row next
        // to an empty label cell.
        PdfPTable nestedTable0 = new PdfPTable(colsWidth);
        nestedTable0.setWidthPercentage(100);

        PdfPCell cell = formats.getBorderCell("",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1
        );
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.white);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell(
                "Wert-\npunkte",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorLeft(Color.white);

        cell.setColspan(1);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell("Ver-\ngleichs-\nwert", formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell("Diffe-\nrenz", formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.white);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell("Kriti-\nscher\nWert", formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setBorderColorLeft(Color.white);
        cell.setBorderColorRight(Color.white);

        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell("Stärke/\nSchwäche",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setBorderColorLeft(Color.white);
        cell.setBorderColorRight(Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell("Grund-\nrate",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setBorderColorLeft(Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);

        // Number of decimals for index-level comparison values and differences: 2 by default, 0
        // when the comparison value is the full-scale IQ (scale2 "G-IQ"). Reading element 0 here
        // requires getScaleStrength() to have at least one entry.
        int digits = 2;
        boolean iq = session.getScaleStrength()[0].getScale2().equals("G-IQ");

        if (iq) {
            digits = 0;
        }

        // nestedTable[0] collects the index-level rows and nestedTable[1] the subtest-level rows.
        // Both use the header's column weights, so all three blocks line up inside the frame.
        PdfPTable[] nestedTable = {
                new PdfPTable(colsWidth),
                new PdfPTable(colsWidth)
        };

        // Each row reads "value 1 – value 2 = difference", followed by the critical value, the
        // strength/weakness mark and the base rate. The operator and result cells lose their side
        // and top borders, so only an underline remains.
        for (int i = 0; i < session.getScaleStrength().length; i++) {
            cell = formats.getBorderCell(
                    session.getScaleStrength()[i].getScale1(),
                    formats.TEXT[0],
                    Element.ALIGN_LEFT,
                    Color.black,
                    Color.white,
                    Color.white);
            cell.setBorderColorBottom(formats.RED3);
            cell.setFixedHeight(17);

            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);

            nestedTable[0].addCell(cell);

            // Value 1 is always formatted with 0 as the digit argument. Value 2 and the difference
            // use digits.
            cell = formats.getBorderCell(
                    session.getScaleStrength()[i].getValue1Text(0),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1
            );
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell("–",
                    formats.TEXT[0], Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);

            nestedTable[0].addCell(cell);

            cell = formats.getBorderCell(session.getScaleStrength()[i].getValue2Text(digits),
                    formats.TEXT[0], Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1);
            nestedTable[0].addCell(cell);

            cell = formats.getBorderCell("=",
                    formats.TEXT[0], Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);

            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleStrength()[i].getDifferenceText(digits),
                    formats.TEXT[0], Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1);
            nestedTable[0].addCell(cell);

            // The critical value is always formatted with argument 2, independent of digits.
            cell = formats.getBorderCell(session.getScaleStrength()[i].getCriticalValueText(2),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED2,
                    Color.white);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleStrength()[i].getStrengthText(),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    Color.WHITE);
            cell.setBorderColorBottom(formats.RED3);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);

            cell = formats.getBorderCell(session.getScaleStrength()[i].getBaserateNonZero(),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED2,
                    Color.white);
            nestedTable[0].addCell(cell);
        }

        // Subtest rows pass 2 as the digit argument for value 2, the difference and the critical
        // value.
        for (int i = 0; i < session.getSubtestStrength().length; i++) {
            cell = formats.getBorderCell(
                    session.getSubtestStrength()[i].getScale1(),
                    formats.TEXT[0],
                    Element.ALIGN_LEFT,
                    Color.black,
                    Color.white,
                    Color.white);
            cell.setBorderColorBottom(formats.RED3);
            cell.setBorderColorTop(formats.RED3);
            cell.setFixedHeight(17);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            // Only the first subtest row keeps its top border, which draws the divider from the
            // index block above; later rows drop it so borders are not doubled. The last row drops
            // the bottom border of its underline-style cells, leaving the footnote's rule below to
            // close the block.
            if (i > 0) {
                cell.setBorderWidthTop(0);
            }

            if (i == session.getSubtestStrength().length - 1) {
                cell.setBorderWidthBottom(0);
            }

            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(
                    session.getSubtestStrength()[i].getValue1Text(0),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1);
            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(
                    "–",
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);

            if (i > 0) {
                cell.setBorderWidthTop(0);
            }

            if (i == session.getSubtestStrength().length - 1) {
                cell.setBorderWidthBottom(0);
            }
            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(
                    session.getSubtestStrength()[i].getValue2Text(2),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1
            );

            if (i > 0) {
                cell.setBorderWidthTop(0);
            }
            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell("=", formats.TEXT[0], Element.ALIGN_CENTER, Color.black,
                    Color.white, formats.RED3);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            if (i > 0) {
                cell.setBorderWidthTop(0);
            }
            if (i == session.getSubtestStrength().length - 1) {
                cell.setBorderWidthBottom(0);
            }
            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(
                    session.getSubtestStrength()[i].getDifferenceText(2),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1
            );
            if (i > 0) {
                cell.setBorderWidthTop(0);
            }
            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(session.getSubtestStrength()[i].getCriticalValueText(2),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED2,
                    Color.white);

            if (i > 0) {
                cell.setBorderWidthTop(0);
            }

            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(
                    session.getSubtestStrength()[i].getStrengthText(),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    Color.white
            );
            cell.setBorderColorBottom(formats.RED3);
            cell.setBorderColorTop(formats.RED3);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);

            if (i > 0) {
                cell.setBorderWidthTop(0);
            }

            if (i == session.getSubtestStrength().length - 1) {
                cell.setBorderWidthBottom(0);
            }

            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(session.getSubtestStrength()[i].getBaserateNonZero(),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED2,
                    Color.white);

            if (i > 0) {
                cell.setBorderWidthTop(0);
            }

            nestedTable[1].addCell(cell);
        }

        PdfPTable borderTable;
        PdfPCell tableTextCell;
        Paragraph p;
        // Frame table: a narrow label column (0.5) and the content column (8). Its three rows hold
        // the header, the index block and the subtest block, each nested table placed as one whole
        // cell.
        float[] borderTableCol = {0.5f, 8};
        borderTable = new PdfPTable(borderTableCol);
        borderTable.setWidthPercentage(100);
        // The white default border hides the frame lines around the nested tables added through
        // addCell(PdfPTable).
        borderTable.getDefaultCell().setBorderColor(Color.white);

        // The first label cell is empty. Its top and bottom borders are white and 2 pt wide, so no
        // line shows beside the header row.
        p = formats.getText("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white);
        tableTextCell = formats.getBorderCell("",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                Color.white);
        tableTextCell.addElement(p);
        tableTextCell.setBorderColorTop(Color.white);
        tableTextCell.setBorderColorBottom(Color.white);
        tableTextCell.setBorderWidthTop(2);
        tableTextCell.setBorderWidthBottom(2);
        borderTable.addCell(tableTextCell);
        borderTable.addCell(nestedTable0);
        p = formats.getText("Indexebene", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white);
        tableTextCell = formats.getBorderCell("",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED2,
                Color.white);
        tableTextCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tableTextCell.addElement(p);
        // A 90 degree rotation runs the label vertically along its block, so the narrow column can
        // hold "Indexebene". The block's height comes from the nested table beside it.
        tableTextCell.setRotation(90);
        borderTable.addCell(tableTextCell);
        borderTable.addCell(nestedTable[0]);

        p = formats.getText("Untertestebene", formats.BOLD_TEXT[0], Element.ALIGN_CENTER,
                Color.white);
        tableTextCell = formats.getBorderCell(
                "",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED2,
                Color.white);
        tableTextCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tableTextCell.addElement(p);
        tableTextCell.setRotation(90);
        borderTable.addCell(tableTextCell);
        borderTable.addCell(nestedTable[1]);

        // The index-level footnote is chosen from scale2 of the first index comparison: "MIW" or
        // "G-IQ" gets a basis sentence followed by the significance level (setting 0) and the base
        // rate (comparison 0). Any other value gets the sentence saying the analysis cannot be
        // carried out.
        String text = "";
        String text2 = "";
        if (session.getScaleStrength()[0].getScale2().equals("MIW")) {
            text = "Indexebene: Der Vergleichswert basiert auf den fünf Indexwerten (MIW). ";
        } else if (session.getScaleStrength()[0].getScale2().equals("G-IQ")) {
            text = "Indexebene: Der Vergleichswert basiert auf dem Gesamt-IQ. ";

        }
        if (text.length() > 0) {
            text += "Kritische Werte auf einem Signifikanzniveau von " +
                    TestLabel.SIGNIFICANCE[session.getSignificance(0)] + ". ";
            text += "Die Grundraten basieren auf "
                    + TestLabel.BASE_RATE_FLECTED2[session.getComparison(0)] + ". ";
        } else {
            text += "Indexebene: Die Analyse kann nicht durchgeführt werden.";
        }

        // The subtest basis is "WMW-P", or "WMW-G", where the size of the full-scale IQ's test
        // list (6 or 5) picks the wording. Any other size or basis leaves text2 empty, and the
        // failure sentence is then appended to text, so text + text2 still gives the index note
        // first and the subtest note second.
        if (session.getSubtestStrength()[0].getScale2().equals("WMW-P")) {
            text2 = "\nUntertestebene: Der Vergleichswert basiert auf den zehn primären Untertests (WMW-P). ";
        } else if (session.getSubtestStrength()[0].getScale2().equals("WMW-G")) {
            if (session.getIndexScale(5).getTestList().size() == 6) {
                text2 = "\nUntertestebene: Der Vergleichswert basiert auf den sechs Untertests des Gesamt-IQ (WMW-G). ";
            } else if (session.getIndexScale(5).getTestList().size() == 5) {
                text2 =
                        "\nUntertestebene: Der Vergleichswert basiert auf den " +
                                "fünf Untertests, die in diesem Fall zur Berechnung des Gesamt-IQ herangezogen wurden (WMW-G). ";
            }
        }
        if (text2.length() > 0) {
            text2 += "Kritische Werte auf einem Signifikanzniveau von "
                    + TestLabel.SIGNIFICANCE[session.getSignificance(1)] + ". "
                    + "(Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)";
        } else {
            text += "\nUntertestebene: Die Analyse kann nicht durchgeführt werden.";
        }

        // The footnote spans both frame columns and gets a thick red top rule, which is the lower
        // edge of the subtest block.
        cell = formats.getBorderCell(text+text2,
                formats.TEXT[2],
                Element.ALIGN_BASELINE,
                Color.black,
                Color.white,
                Color.white);
        cell.setBorderColorTop(formats.RED1);
        cell.setBorderWidthTop(1.5f);
        cell.setColspan(2);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        borderTable.addCell(cell);

        return borderTable;
    }


    /**
     * Builds the primary discrepancy table inside the same three-row frame as Section F. Index
     * pairs come from getScaleDiscrepance and subtest pairs from getSubtestDiscrepance. Each row
     * is labelled "scale1 – scale2", and all values and differences use 0 as the digit argument.
     */
    private PdfPTable getSectionG() {
        float[] colsWidth = {
                4, 1, 0.3f, 1, 0.3f, 1, 1, 1.2f, 1.2f
        };
        PdfPTable nestedTable0 = new PdfPTable(colsWidth);
        nestedTable0.setWidthPercentage(100);
        //HEADLINE ROW
        PdfPCell cell = formats.getBorderCell(
                "Vergleich",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1
        );
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.white);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell(
                "Wert 1",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorLeft(Color.white);

        cell.setColspan(1);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell("Wert 2", formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell("Diffe-\nrenz", formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.white);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell("Kriti-\nscher\nWert",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setBorderColorLeft(Color.white);
        cell.setBorderColorRight(Color.white);

        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell(
                "Signi-\nfikante\nDifferenz",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setBorderColorLeft(Color.white);
        cell.setBorderColorRight(Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);

        cell = formats.getBorderCell("Grund-\nrate",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setBorderColorLeft(Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);

        PdfPTable[] nestedTable = {
                new PdfPTable(colsWidth),
                new PdfPTable(colsWidth)
        };

        // Index rows: same pattern as in Section F, with underline-only operator and result cells,
        // and significanceText in place of the strength mark.
        for (int i = 0; i < session.getScaleDiscrepance().length; i++) {
            cell = formats.getBorderCell(
                    session.getScaleDiscrepance()[i].getScale1() + " – "
                            + session.getScaleDiscrepance()[i].getScale2(),
                    formats.TEXT[0],
                    Element.ALIGN_LEFT,
                    Color.black,
                    Color.white,
                    Color.white);
            cell.setBorderColorBottom(formats.RED3);
            cell.setFixedHeight(17);

            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);

            nestedTable[0].addCell(cell);

            cell = formats.getBorderCell(
                    session.getScaleDiscrepance()[i].getValue1Text(0),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1
            );
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell("–",
                    formats.TEXT[0], Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);

            nestedTable[0].addCell(cell);

            cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getValue2Text(0),
                    formats.TEXT[0], Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1);
            nestedTable[0].addCell(cell);

            cell = formats.getBorderCell("=",
                    formats.TEXT[0], Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);

            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getDifferenceText(0),
                    formats.TEXT[0], Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1);
            nestedTable[0].addCell(cell);

            cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getCriticalValueText(2),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED2,
                    Color.white);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleDiscrepance()[i].significanceText(),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    Color.WHITE);
            cell.setBorderColorBottom(formats.RED3);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);

            cell = formats.getBorderCell(
                    session.getScaleDiscrepance()[i].getBaserateNonZero(),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED2,
                    Color.white
            );

            nestedTable[0].addCell(cell);
        }

        // Subtest rows handle borders the other way round: the side and bottom borders go and the
        // top stays, so each row is ruled off from the one above. The label uses TEXT[1] instead
        // of TEXT[0].
        for (int i = 0; i < session.getSubtestDiscrepance().length; i++) {
            cell = formats.getBorderCell(
                    session.getSubtestDiscrepance()[i].getScale1() + " – "
                            + session.getSubtestDiscrepance()[i].getScale2(),
                    formats.TEXT[1],
                    Element.ALIGN_LEFT,
                    Color.black,
                    Color.white,
                    formats.RED3);

            cell.setFixedHeight(17);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthBottom(0);

            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getValue1Text(0),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1);
            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell("–",
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthBottom(0);

            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getValue2Text(0),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1
            );
            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell("=", formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3);

            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthBottom(0);
            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getDifferenceText(0),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1);

            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(
                    session.getSubtestDiscrepance()[i].getCriticalValueText(2),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED2,
                    Color.white);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].significanceText(),
                    formats.TEXT[0], Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3);

            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthBottom(0);
            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(
                    session.getSubtestDiscrepance()[i].getBaserateNonZero(),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED2,
                    Color.white
            );
            nestedTable[1].addCell(cell);
        }//for
        //TABLE CELL FOR THE THREE TABLES (INCLUDE ROTATION)
        PdfPTable borderTable;
        PdfPCell tableTextCell;
        Paragraph p;

        float[] borderTableCol = {
                0.5f, 8
        };

        borderTable = new PdfPTable(borderTableCol);
        borderTable.setWidthPercentage(100);
        borderTable.getDefaultCell().setBorderColor(Color.white);
        //FIRST ROW OF TABLE
        p = formats.getText("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white);
        tableTextCell = formats.getBorderCell("",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white, formats.RED1, Color.white);
        tableTextCell.addElement(p);
        tableTextCell.setBorderColorTop(Color.white);
        tableTextCell.setBorderColorBottom(Color.white);
        tableTextCell.setBorderWidthTop(2);
        tableTextCell.setBorderWidthBottom(2);

        borderTable.addCell(tableTextCell);
        borderTable.addCell(nestedTable0);
        //SECOND ROW OF TABLE (ROTATION)
        p = formats.getText("Indexebene", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white);
        tableTextCell = formats.getBorderCell(
                "",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white, formats.RED2, Color.white);
        tableTextCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tableTextCell.addElement(p);
        tableTextCell.setRotation(90);
        borderTable.addCell(tableTextCell);
        borderTable.addCell(nestedTable[0]);

        //THIRD ROW OF TABLE (ROTATION)
        p = formats.getText("Untertestebene", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.white);
        tableTextCell = formats.getBorderCell(
                "",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED2,
                Color.white
        );
        tableTextCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tableTextCell.addElement(p);
        tableTextCell.setRotation(90);
        borderTable.addCell(tableTextCell);
        borderTable.addCell(nestedTable[1]);

        // Footnote: significance settings 2 (index level) and 3 (subtest level), base-rate
        // comparison 1.
        String sign = "Indexebene: Kritische Werte auf einem Signifikanzniveau von "
                + TestLabel.SIGNIFICANCE[session.getSignificance(2)] + ". "
                + "Die Grundraten basieren auf "
                + TestLabel.BASE_RATE_FLECTED2[session.getComparison(1)] + ". \n";

        // When base-rate option 1 is chosen but the full-scale IQ index is below 0 (not computed),
        // the base-rate sentence is replaced by a note that the total sample was used because the
        // full-scale IQ could not be determined.
        if (session.getComparison(1) == 1 && session.getIndexScale(5).getIndex() < 0) {
            sign = "Indexebene: Kritische Werte auf einem Signifikanzniveau von "
                    + TestLabel.SIGNIFICANCE[session.getSignificance(2)] + ". "
                    + "Die Grundraten basieren auf der Gesamtstichprobe," +
                    " da der G-IQ nicht ermittelt werden konnte.\n";
        }

        sign += "Untertestebene: Kritische Werte auf einem Signifikanzniveau von "
                + TestLabel.SIGNIFICANCE[session.getSignificance(3)] + ". "
                + "(Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)";

        cell = formats.getBorderCell(
                sign,
                formats.TEXT[2],
                Element.ALIGN_LEFT,
                Color.black, Color.white, Color.white);
        cell.setColspan(2);
        // A fixed 20 pt height holds the two-line note.
        cell.setFixedHeight(20f);
        cell.setBorderColorTop(formats.RED1);
        cell.setBorderWidthTop(1.5f);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        borderTable.addCell(cell);

        return borderTable;

    }


    /**
     * Builds the secondary index sums table. Rows are the 15 subtests and columns the four
     * secondary indexes. A subtest's scaled-score label appears in every column it feeds, optional
     * contributions are in parentheses, and two final rows give the sums and the index names.
     */
    private PdfPTable getSectionH(String headline) {

        // indexsum[i][j] is true when subtest i feeds secondary index j, in TestLabel.SCALE2_LONG
        // column order. For example, row 3 feeds columns 1 and 3, and rows 13 and 14 feed only
        // column 0.
        boolean[][] indexsum = {
                {false, true, true, false},
                {false, false, true, false},
                {false, true, true, false},
                {false, true, false, true},
                {false, true, false, true},
                {false, false, true, false},
                {false, true, true, false},
                {false, true, false, true},
                {false, true, false, true},
                {false, true, true, false},
                {false, false, true, false},
                {false, true, false, true},
                {false, false, true, false},
                {true, false, false, false},
                {true, false, false, false}
        };

        //Optional Subtest
        boolean[][] optionalTest = {
                {false, false, false, false},
                {false, false, false, false},
                {false, false, false, false},
                {false, false, false, false},
                {false, false, false, false},
                {false, false, false, false},
                {false, false, true, false},
                {false, true, false, false},
                {false, true, false, false},
                {false, true, true, false},
                {false, false, true, false},
                {false, true, false, true},
                {false, false, true, false},
                {false, false, false, false},
                {false, false, false, false},
        };

        // Five columns: the subtest name is twice as wide as each of the four index columns.
        float[] colsWidth = {
                2, 1, 1, 1, 1
        };
        PdfPTable table = new PdfPTable(colsWidth);
        // 63 % of A4's 535 pt text width is about 337 pt, so this left-aligned table ends near x =
        // 367, just left of the K profile drawn from x = 375.
        table.setWidthPercentage(63);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);

        PdfPCell cell = formats.getBorderCell(headline,
                formats.HEADLINE[2],
                Element.ALIGN_LEFT, Color.black, Color.white, Color.white);
        cell.setColspan(6);
        cell.setFixedHeight(20);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        table.addCell(cell);

        cell = formats.getBorderCell("\nUntertest\n ",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                Color.white);
        table.addCell(cell);

        cell = formats.getBorderCell("\nWertpunkte\n ",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                Color.white);
        cell.setColspan(4);
        table.addCell(cell);

        for (int i = 0; i < indexsum.length; i++) {
            cell = formats.getBorderCell(TestLabel.SUBTEST[i],
                    formats.TEXT[0], Element.ALIGN_LEFT,
                    Color.BLACK,
                    Color.white,
                    Color.white
            );
            cell.setBorderColorBottom(formats.RED3);
            cell.setVerticalAlignment(Element.ALIGN_TOP);

            if (i == 14) {
                cell.setBorderColorBottom(formats.RED1);
            }

            table.addCell(cell);

            for (int j = 0; j < indexsum[i].length; j++) {
                String text = "";
                // Active cells show session.getIndexDataLabel(i). Optional ones are padded inside
                // parentheses, for example "(    8    )". Inactive cells are empty RED1 blocks.
                if (indexsum[i][j]) {
                    text = session.getIndexDataLabel(i);

                    if (optionalTest[i][j]) {
                        text = "(    " + text + "    )";
                    }
                    cell = formats.getBorderCell(text,
                            formats.TEXT[0],
                            Element.ALIGN_CENTER,
                            Color.BLACK, Color.white, formats.RED3);
                } else {
                    cell = formats.getBorderCell("",
                            formats.TEXT[0],
                            Element.ALIGN_CENTER,
                            Color.white,
                            formats.RED1,
                            Color.white
                    );
                }

                if (i == 14) {
                    cell.setBorderColorBottom(formats.RED1);
                }

                cell.setVerticalAlignment(Element.ALIGN_TOP);
                table.addCell(cell);
            }
        }

        cell = formats.getBorderCell(
                "Wertpunktsumme",
                formats.BOLD_TEXT[0],
                Element.ALIGN_RIGHT,
                formats.RED1,
                Color.white, Color.white);

        cell.setBorderWidthTop(0);
        table.addCell(cell);

        // Sum row: after the label, one cell per TestLabel.SCALE2_LONG entry, blank when the sum
        // is -1 or lower. The row is complete only when there are four entries, one for each index
        // column.
        for (int i = 0; i < TestLabel.SCALE2_LONG.length; i++) {
            if (session.getIndexScale2(i).getSumm() > -1) {
                cell = formats.getBorderCell(
                        session.getIndexScale2(i).getSumm() + "",
                        formats.BOLD_TEXT[0],
                        Element.ALIGN_CENTER,
                        Color.black,
                        Color.white,
                        formats.RED3);
            } else {
                cell = formats.getBorderCell("",
                        formats.BOLD_TEXT[0],
                        Element.ALIGN_CENTER,
                        Color.black,
                        Color.WHITE,
                        formats.RED3);
            }

            cell.setBorderWidth(1.5f);
            table.addCell(cell);
        }

        cell = formats.getBorderCell(
                "",
                formats.BOLD_TEXT[1],
                Element.ALIGN_RIGHT,
                formats.RED1,
                Color.white, Color.white);
        cell.setBorderColorBottom(formats.RED1);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthBottom(1.5f);
        cell.setFixedHeight(26);
        table.addCell(cell);

        // Local names with line breaks for the bottom label row. The fixed heights of 26 and 37 pt
        // leave room for up to three lines. Section J uses TestLabel.SCALE2_LONG as stored.
        String[] SCALE2_LONG = {
                "Wortschatz-\nerwerb",
                "Nonverbaler\nIndex",
                "Allgemeiner\nFähigkeits-\nindex",
                "Kognitiver\nLeistungs-\nindex"
        };
        for (int i = 0; i < SCALE2_LONG.length; i++) {
            cell = formats.getBorderCell(
                    SCALE2_LONG[i],
                    formats.BOLD_TEXT[1],
                    Element.ALIGN_CENTER,
                    formats.RED1,
                    Color.WHITE,
                    Color.WHITE);

            cell.setBorderColorBottom(formats.RED1);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthBottom(1.5f);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setFixedHeight(37);
            table.addCell(cell);
        }
        return table;
    }

    /**
     * Builds the secondary index conversion table: one row per TestLabel.SCALE2_LONG entry with
     * sum, index value, percent rank and confidence interval from session.getIndexScale2(i). The
     * heading is the first row, spanning all five columns.
     */
    private PdfPTable getSectionJ(String headline) {
        float[] colsWidth = {
                4, 2, 3, 1, 2
        };
        PdfPTable table = new PdfPTable(colsWidth);

        table.setWidthPercentage(100);

        PdfPCell cell = formats.getBorderCell(headline, formats.HEADLINE[2],
                Element.ALIGN_LEFT, Color.black, Color.white, Color.white);
        cell.setColspan(5);
        cell.setFixedHeight(20);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        table.addCell(cell);

        //Table Header
        cell = formats.getBorderCell("Index",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        cell = formats.getBorderCell(
                "Wertpunkt-\nsumme",
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        cell = formats.getBorderCell("Indexwert", formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER, Color.white, formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        cell = formats.getBorderCell("Prozent-\nrang", formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        // addCoefficient maps confidence choice 0 to "90%" and any other choice to "95%", so the
        // header reads, for example, "Konfidenz-\nintervall 95%".
        cell = formats.getBorderCell("Konfidenz-\nintervall " + addCoefficient(session.getConfidence()),
                formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        for (int i = 0; i < TestLabel.SCALE2_LONG.length; i++) {
            cell = formats.getBorderCell(TestLabel.SCALE2_LONG[i],
                    formats.TEXT[0],
                    Element.ALIGN_LEFT,
                    Color.black,
                    Color.white,
                    Color.white);

            cell.setFixedHeight(20);

            //last row
            if (i == TestLabel.SCALE2_LONG.length - 1) {
                // Every cell of the last row gets the same 1.5 pt RED1 bottom rule, and together
                // they form one continuous line that closes the table.
                cell.setBorderColorBottom(formats.RED1);
                cell.setBorderWidthBottom(1.5f);
            }
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(session.getIndexScale2(i).getSummLabel(),
                    formats.TEXT[0], Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED3,
                    Color.white);

            //last row
            if (i == TestLabel.SCALE2_LONG.length - 1) {
                cell.setBorderColorBottom(formats.RED1);
                cell.setBorderWidthBottom(1.5f);
            }
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(session.getIndexScale2(i).getIndexLabel(),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED5,
                    Color.WHITE);

            //last row
            if (i == TestLabel.SCALE2_LONG.length - 1) {
                cell.setBorderColorBottom(formats.RED1);
                cell.setBorderWidthBottom(1.5f);
            }
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(session.getIndexScale2(i).getPercentRankLabel(),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED3,
                    Color.white);

            //last row
            if (i == TestLabel.SCALE2_LONG.length - 1) {
                cell.setBorderColorBottom(formats.RED1);
                cell.setBorderWidthBottom(1.5f);
            }
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(
                    session.getIndexScale2(i).getConfidenceLabel(session.getConfidence()),
                    formats.TEXT[0],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED5,
                    Color.WHITE);

            //last row
            if (i == TestLabel.SCALE2_LONG.length - 1) {
                cell.setBorderColorBottom(formats.RED1);
                cell.setBorderWidthBottom(1.5f);
            }
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
        }
        return table;
    }

    /**
     * Builds the process score table: name, raw score and scaled-score equivalent for each entry
     * of session.getProcessIndex(). The number of rows follows that array, so an empty array
     * leaves only the two heading rows.
     */
    private PdfPTable getSectionL(String headline) {

        float[] colsWidth = {3, 1, 1};
        PdfPTable table = new PdfPTable(colsWidth);
        //HEADLINE
        table.setWidthPercentage(100);
        PdfPCell cell = formats.getBorderCell
                (headline, formats.HEADLINE[2], Element.ALIGN_LEFT, Color.black, Color.white, Color.white);
        cell.setColspan(3);
        cell.setFixedHeight(20);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        table.addCell(cell);

        //SECOND ROW OF HEADLINE
        cell = formats.getBorderCell("Prozesswert",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.white);
        table.addCell(cell);
        cell = formats.getBorderCell("Rohwert",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.white);
        table.addCell(cell);
        cell = formats.getBorderCell("Wertpunkt-\näquivalent",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1, Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.white);
        table.addCell(cell);
        //END OF HEADLINE

        IndexValue[] iv = session.getProcessIndex();
        //TABLE CONTENT MAIN PART
        for (int i = 0; i < iv.length; i++) {
            cell = formats.getBorderCell(iv[i].getName(),
                    formats.TEXT[1],
                    Element.ALIGN_LEFT,
                    Color.black,
                    Color.white,
                    Color.white);
            cell.setFixedHeight(20);

            // The last row gets a thick red bottom rule on every cell. The equivalent column also
            // gets a thin right border.
            if (i == iv.length - 1) {
                cell.setBorderColorBottom(formats.RED1);
                cell.setBorderWidthBottom(1.5f);
            }

            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);


            cell = formats.getBorderCell(iv[i].getSummLabel(),
                    formats.TEXT[1],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED3, Color.white);
            cell.setFixedHeight(20);

            if (i == iv.length - 1) {
                cell.setBorderColorBottom(formats.RED1);
                cell.setBorderWidthBottom(1.5f);
            }

            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(iv[i].getIndexLabel(),
                    formats.TEXT[1],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED3,
                    Color.white);
            cell.setFixedHeight(20);

            if (i == iv.length - 1) {
                cell.setBorderColorBottom(formats.RED1);
                cell.setBorderWidthBottom(1.5f);
            }

            cell.setBorderWidthRight(.5f);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
        }

        return table;
    }


    /**
     * Builds the secondary discrepancy table from session.getSectionM(). It uses the nine columns
     * of Sections F and G, but puts its heading in the first row and has no rotated frame.
     */
    private PdfPTable getSectionM(String headline) {

        float[] colsWidth = {
                4, 1, 0.3f, 1, 0.3f, 1, 1, 1.2f, 1.2f
        };
        PdfPTable table = new PdfPTable(colsWidth);
        table.setWidthPercentage(100);

        PdfPCell cell = formats.getBorderCell(headline, formats.HEADLINE[2],
                Element.ALIGN_LEFT, Color.black, Color.white, Color.white);
        cell.setColspan(9);
        cell.setFixedHeight(20);
        cell.setVerticalAlignment(Element.ALIGN_TOP);

        table.addCell(cell);

        //HEADLINE ROW
        cell = formats.getBorderCell(
                "Vergleich",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1
        );
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.white);
        table.addCell(cell);

        cell = formats.getBorderCell("Wert 1",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorLeft(Color.white);
        cell.setColspan(1);
        table.addCell(cell);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        table.addCell(cell);
        cell = formats.getBorderCell("Wert 2", formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        table.addCell(cell);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        table.addCell(cell);

        cell = formats.getBorderCell("Diffe-\nrenz", formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.white);
        table.addCell(cell);

        cell = formats.getBorderCell("Kriti-\nscher\nWert", formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setBorderColorLeft(Color.white);
        cell.setBorderColorRight(Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        cell = formats.getBorderCell("Signi-\nfikante\nDifferenz", formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setBorderColorLeft(Color.white);
        cell.setBorderColorRight(Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        cell = formats.getBorderCell("Grund-\nrate",
                formats.BOLD_TEXT[1],
                Element.ALIGN_CENTER,
                Color.white,
                formats.RED1,
                formats.RED1);
        cell.setBorderColorLeft(Color.white);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        //END OF HEADLINE ROW
        DifferenceValue[] diff = session.getSectionM();


        for (int i = 0; i < diff.length; i++) {
            //empty spacer row before the later comparisons
            if (i > 1) {
                // From the third comparison on, an empty nine-column row separates the entries.
                // The first two follow each other without a gap.
                cell = formats.getBorderCell("", formats.TEXT[0],
                        Element.ALIGN_LEFT,
                        Color.black,
                        Color.WHITE,
                        Color.white);
                cell.setColspan(9);
                table.addCell(cell);
            }

            // The first two labels stay on one line. Later ones break after the dash, as in "A
            // –\nB", and fit within the fixed 22 pt height.
            if (i < 2) {
                cell = formats.getBorderCell(
                        diff[i].getScale1() + " – " + diff[i].getScale2(),
                        formats.TEXT[1],
                        Element.ALIGN_LEFT,
                        Color.black,
                        Color.white,
                        formats.RED3);
            } else {
                cell = formats.getBorderCell(
                        diff[i].getScale1() + " –\n" + diff[i].getScale2(),
                        formats.TEXT[1],
                        Element.ALIGN_LEFT,
                        Color.black,
                        Color.white,
                        formats.RED3);
            }
            cell.setFixedHeight(22);

            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);

            // The first two rows drop the top border of their underline-style cells, and row 3
            // drops the bottom border. The same pattern repeats for the operator and result cells
            // below.
            if (i < 2) {
                cell.setBorderWidthTop(0);
            }

            if (i == 3) {
                cell.setBorderWidthBottom(0);
            }
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            //Value 1
            cell = formats.getBorderCell(diff[i].getValue1Text(0), formats.TEXT[1],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            table.addCell(cell);

            //Symbol
            cell = formats.getBorderCell(
                    "–",
                    formats.TEXT[1],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3
            );
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);

            if (i < 2) {
                cell.setBorderWidthTop(0);
            }

            if (i == 3) {
                cell.setBorderWidthBottom(0);
            }

            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            //Value 2
            cell = formats.getBorderCell(
                    diff[i].getValue2Text(0),
                    formats.TEXT[1],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1
            );
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            table.addCell(cell);

            cell = formats.getBorderCell("=", formats.TEXT[1],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);

            if (i < 2) {
                cell.setBorderWidthTop(0);
            }

            if (i == 3) {
                cell.setBorderWidthBottom(0);
            }

            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(
                    diff[i].getDifferenceText(0), formats.TEXT[1], Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED1
            );
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(
                    diff[i].getCriticalValueText(2),
                    formats.TEXT[1],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED2,
                    Color.white
            );
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(
                    diff[i].significanceText(),
                    formats.TEXT[1],
                    Element.ALIGN_CENTER,
                    Color.black,
                    Color.white,
                    formats.RED3
            );

            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);

            if (i < 2) {
                cell.setBorderWidthTop(0);
            }

            if (i == 3) {
                cell.setBorderWidthBottom(0);
            }
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);

            cell = formats.getBorderCell(
                    diff[i].getBaserateNonZero(),
                    formats.TEXT[1],
                    Element.ALIGN_CENTER,
                    Color.black,
                    formats.RED2,
                    Color.white
            );
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
        }
        table.setWidthPercentage(100);
        String sign = "";

        // The index-level sentence is printed only when the first comparison's value 1 is above 0;
        // otherwise it says the analysis cannot be carried out. Because diff[0] is read,
        // getSectionM() must return at least one entry. The significance settings are 4 and 5, and
        // the base-rate comparison is 2.
        if (diff[0].getValue1() > 0) {
            sign = "Indexebene: Kritische Werte auf einem Signifikanzniveau von " +
                    TestLabel.SIGNIFICANCE[session.getSignificance(4)] + ". " +
                    "Die Grundraten basieren auf "
                    + TestLabel.BASE_RATE_FLECTED2[session.getComparison(2)] + ". \n"
                    + "Untertest- und Prozessebene: Kritische Werte auf einem Signifikanzniveau von "
                    + TestLabel.SIGNIFICANCE[session.getSignificance(5)] + ". "
                    + "(Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)";
        } else {
            sign = "Indexebene: Die Analyse kann nicht durchgeführt werden.\n" +
                    "Untertest- und Prozessebene: Kritische Werte auf einem Signifikanzniveau von "
                    + TestLabel.SIGNIFICANCE[session.getSignificance(5)] + ". "
                    + "(Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)";
        }

        // A fixed 25 pt height with top alignment keeps the two-line note directly under the red
        // rule.
        cell = formats.getBorderCell(
                sign,
                formats.TEXT[2],
                Element.ALIGN_LEFT,
                Color.black,
                Color.white,
                Color.white
        );
        cell.setColspan(9);

        cell.setFixedHeight(25);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setBorderColorTop(formats.RED1);
        cell.setBorderWidthTop(1.5f);
        table.addCell(cell);

        return table;
    }


//FOOTER (PAGE X OF SUM OF PAGES)

    /**
     * Fills out the total number of pages before the document is closed.
     *
     */

    public void onCloseDocument(PdfWriter writer, Document document) {
        // The template is written only once, at close. Every footer already references it, so
        // every page shows the final total, for example "Seite 2 von 5".
        total.beginText();
        total.setFontAndSize(helv, 8);
        total.setTextMatrix(0, 0);
        // At close the writer's page counter stands one past the last finished page, so
        // subtracting one gives the number of pages.
        int maxPage = writer.getPageNumber() - 1;
        total.showText(String.valueOf(maxPage));
        total.endText();
    }

    /**
     * Adds the page footer to each page.
     *
     */

    public void onEndPage(PdfWriter writer, Document document) {
        //FOOTER
        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState keep the font and text state set here from affecting later
        // direct content on the same page.
        cb.saveState();
        String text = "Seite " + writer.getPageNumber() + " von ";
        // The baseline sits 8 pt below the bottom margin, inside the margin area.
        float textBase = document.bottom() - 8;
        float textSize = helv.getWidthPoint(text, 8);
        // adjust reserves the width of one "0" for the total. For example, if the text is 50 pt
        // wide and "0" is 4.4 pt, the text starts at right − 54.4 and the template at right − 4.4,
        // so a one-digit total ends at the margin.
        float adjust = helv.getWidthPoint("0", 8);
        cb.beginText();
        cb.setFontAndSize(helv, 8);
        cb.setTextMatrix(document.right() - textSize - adjust, textBase);
        cb.showText(text);
        // The left-aligned line includes the person's first and last name, which is why the footer
        // instance must carry person.
        cb.setTextMatrix(document.left(), textBase);
        cb.showText("© 2018 Beispielverlag GmbH; Musterstadt" +
                " - Protokollbogen von " + person.getFirstName() +
                " " + person.getLastName());
        cb.endText();
        // The same template is placed on every page, so all pages show the number that
        // onCloseDocument writes later.
        cb.addTemplate(total, document.right() - adjust, textBase);
        cb.restoreState();
    }

    /**
     * Initializes a template and a font that will be used in the
     * onEndPage method.
     *
     */

    public void onOpenDocument(PdfWriter writer, Document document) {
        // Runs during document.open(). It creates the 100 × 100 template that will hold the total,
        // and the non-embedded Helvetica font with CP1252 encoding used by both footer methods.
        // onEndPage depends on this having run first.
        total = writer.getDirectContent().createTemplate
                (100, 100);
        // Starting the bounding box at −20 extends the template left of and below its origin, so
        // text drawn at the origin is not clipped at its edges.
        total.setBoundingBox(new Rectangle(-20, -20, 100, 100));
        try {
            helv = BaseFont.createFont(BaseFont.HELVETICA,
                    BaseFont.CP1252, false);
        } catch (Exception e) {
            // createFont declares checked exceptions, which this event method cannot throw.
            // ExceptionConverter wraps them as a runtime exception.
            throw new ExceptionConverter(e);
        }
    }//END FOOTER

    /**
     * Returns the Percent Rank as formatted String
     *
     * @param pr        Percent Rank
     * @param mode      mode = 0 for the word prefix ("unter"/"über"), mode = 1 for the symbol ("<"/">")
     * @param modifier -1 for "below", 1 for "above", otherwise no prefix
     * @return the formatted percent rank
     */
    private String getPRText(float pr, int mode, int modifier) {
        // In mode 0 (words), for example: pr 0.4 with modifier −1 gives "unter 0.4" (separator
        // from TestLabel.DFS), 99.7 with modifier 1 gives "über 99.7", and 42.3 with modifier 0
        // gives "42". A negative pr leaves the number empty, but a modifier still adds its prefix.
        String[][] mod = {
                {"unter","<"}, {"über",">"}
        };

        String percent = "";

        // Ranks below 1 and above 99 keep one decimal, so values at the extremes stay distinct.
        // Ranks from 1 through 99, including exactly 99, are rounded to whole numbers.
        if (pr >= 0 && pr < 1) {
            percent = df1.format(pr);
        } else if (pr > 99) {
            percent = df1.format(pr);
        } else if (pr >= 0) {
            percent = df0.format(pr);
        }

        // mode picks the column of mod: 0 for the word, 1 for the symbol. Any modifier other than
        // −1 or 1 adds no prefix.
        if (modifier == -1) {
            percent = mod[0][mode] + " " + percent;
        } else if (modifier == 1) {
            percent = mod[1][mode] + " " + percent;
        }

        return percent;
    }

    /**
     * Draws the subtest profile (section D)
     */

    private void drawSubtestProfile(PdfWriter writer, TestSession session) {
        //subtest indices grouped by primary index
        int[][] index = {
                {1, 5, 10, 12},
                {0, 9},
                {2, 6},
                {4, 8},
                {3, 7, 11}
        };
        // Each inner array lists the subtests of one profile group, in Section B's column order.
        // Subtests 1 and 5 are active in B's first index column, 0 and 9 in the second, 2 and 6 in
        // the third, 4 and 8 in the fourth, and 3 and 7 in the fifth. 10 and 12 join the first
        // group and 11 the fifth. SubtestProfile.draw gets this grouping with the session and
        // draws at its own coordinates.
        SubtestProfile.draw(writer, index, session);
    }

    public Hashtable<String, String> getFiletable() {
        return new Hashtable<>();
    }

    /**
     * Only 0 gives "90%". Every other value, including negative ones, gives "95%". Used in the
     * Section J header and in the report text.
     */
    private String addCoefficient(int coefficient) {
        if (coefficient == 0) {
            return "90%";
        } else {
            return "95%";
        }
    }

    private boolean isComments() {
        String[] comments = session.getComments();
        for (int i = 0; i < comments.length; i++) {
            if (comments[i].length() > 0) {
                return true;
            }
        }

        if (person.getComment().length() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Writes the observations part: a heading row, then for every non-empty entry of
     * session.getComments() its TestLabel.BEHAVIORAL_COMMENTS label and text, then the comment on
     * the person. BEHAVIORAL_COMMENTS needs at least as many entries as getComments(). A
     * DocumentException shows a dialog without being rethrown, so generateReport carries on with
     * the remarks.
     */
    private void addComments(Document document) {
        try {
            // Two columns, 8 : 2: the heading on the left and an empty cell on the right, so the
            // single row is complete and gets drawn.
            PdfPTable table = new PdfPTable(new float[] {8, 2});
            table.addCell(formats.getBorderlessCell(
                    formats.getText("Verhaltensbeobachtungen", formats.HEADLINE[1])));
            PdfPCell cell = formats.getBorderlessCell();

            table.addCell(cell);
            table.setWidthPercentage(100);
            document.add(table);
            document.add(formats.getText("\n"));

            String[] comments = session.getComments();
            // nr counts the entries printed, including the comment on the person. If it stays 0, a
            // single sentence says that there are no observations.
            int nr = 0;
            for (int i = 0; i < comments.length; i++) {
                // Only an empty string is skipped, so a comment made of spaces is still printed.
                // Every entry must be non-null.
                if (comments[i].length() > 0) {
                    nr++;
                    document.add(formats.getText(TestLabel.BEHAVIORAL_COMMENTS[i] + "\n",
                            formats.BOLD_TEXT[0]));
                    document.add(formats.getText(comments[i] + "\n\n\n", 0));
                    document.add(formats.getText("\n", formats.TEXT[1]));
                }
            }

            if (person.getComment().length() > 0) {
                nr++;
                document.add(formats.getText("Anmerkungen zur Person\n",
                        formats.BOLD_TEXT[0]));
                document.add(formats.getText(person.getComment() + "\n\n\n", 0));
                document.add(formats.getText("\n", formats.TEXT[1]));
            }

            if (nr == 0) {
                document.add(formats.getText("Es sind keine Beobachtungen vorhanden",
                        formats.TEXT[0]));
            }
        } catch (DocumentException e) {
            JOptionPane.showMessageDialog(null,
                    "Bei der Erstellung des Protokolls ist ein Fehler aufgetreten." +
                            " Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" +
                            e.getLocalizedMessage(), "Fehler bei der Protokoll-Generierung",
                    JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Adds the remarks on the test evaluation as a list, one item per line.
     */
    private void addRemarks(Document document) {
        try {
            // Splitting the trimmed text on "\n" gives one list item per line, and blank lines
            // between remarks become empty items. For example, "a\n\nb" gives the items "a", ""
            // and "b".
            String[] problems = session.getRemarks().trim().split("\n");

            // Empty or whitespace-only remarks return before the heading is written, so the page
            // then shows no remarks heading at all.
            if (session.getRemarks().trim().length() == 0) {
                return;
            }

            document.add(formats.getText("Anmerkungen zur Testauswertung",
                    formats.HEADLINE[2]));
            document.add(formats.getText(
                    "Bei der Testauswertung wurden folgende Aspekte berücksichtigt:",
                    formats.TEXT[1], Element.ALIGN_LEFT, Color.black));

            // Bulleted rather than numbered list, with a 10 pt indent for the symbol.
            List list = new List(false, 10.0f);
            for (int i = 0; i < problems.length; i++) {
                ListItem item = new ListItem(problems[i], formats.TEXT[1]);
                list.add(item);
            }
            document.add(list);

        } catch (DocumentException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,
                    "Bei der Erstellung des Protokolls ist ein Fehler aufgetreten." +
                            " Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"
                            + e.getLocalizedMessage(),
                    "Fehler bei der Protokoll-Generierung",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the short narrative: an introduction with name, birth and test dates and age, a
     * paragraph for the full-scale IQ (iv[5]), then a numbered list with one item per primary
     * index. Percent ranks use getPRText in word mode, and the interval text uses addCoefficient
     * and the same confidence index as Section C.
     */
    private void addReport(Document document) {
        try {
            document.add(formats.getText("Schriftlicher Kurzreport", formats.HEADLINE[1]));
            document.add(formats.getText("\n", formats.TEXT[0]));

            // Index 5 is read directly, so the array needs at least six entries.
            IndexValue[] iv = session.getIndexScale();

            StringBuilder text = new StringBuilder();
            // Dates are printed as day.month.year via indices 2, 1 and 0. The age is given as
            // years from getAge(0) and months from getAge(1).
            text.append(person.getFirstName() + " " + person.getLastName() + ", geboren am "
                    + person.getBirthDay(2) + "." + person.getBirthDay(1) + "." + person.getBirthDay(0) + ", wurde am "
                    + session.getTestDay(2) + "." + session.getTestDay(1) + "." + session.getTestDay(0)
                    + " mit der Wechsler Preschool and Primary Scale of Intelligence"
                    + " - Fourth Edition (WPPSI-IV; Deutsche Übersetzung und Adaptation) getestet. ");
            text.append("Das Testalter betrug zum Testzeitpunkt " + session.getAge(0) + " Jahre und " + session.getAge(1)
                    + " Monat(e). Dabei wurden die folgenden Ergebnisse erzielt:\n");

            document.add(formats.getText(text.toString(), 0));

            document.add(formats.getText("\n\n"));
            document.add(formats.getText("Gesamt-IQ:\n\n", formats.HEADLINE[2], Element.ALIGN_LEFT, Color.black));

            String itemText = TestLabel.SHORT_SCALE_EXPLANATION[5] + " ";
            String pr = "";

            // A negative percent value for the full scale means it was not computed, and the whole
            // paragraph is then replaced by one sentence.
            if (iv[5].getPercentValue() >= 0) {
                pr = getPRText(iv[5].getPercentValue(), 0, iv[5].getModificator());

                // replace changes the explanation only when it contains this exact fragment;
                // otherwise the text stays as it is.
                if (iv[5].isInterpolated()) {
                    itemText = itemText.replace(
                            "Er wird aus den Wertpunktsummen von sieben Untertests abgeleitet",
                            "Er wurde in diesem Fall wegen eines fehlenden Untertests aus den Wertpunktsummen von sechs Untertests hochgerechnet");
                }

                // For example, index 108, confidence choice 1 and percent rank 70 with modifier 0
                // give "...Indexwert von 108 (95%-Vertrauensintervall: …). Dieses Ergebnis
                // entspricht einem Prozentrang von 70." The adjective comes from
                // TestLabel.getFlectedInterpretation2 for the index.
                itemText += person.getFirstName() + " " + person.getLastName()
                        + " erzielte in dieser Skala einen Indexwert von " + iv[5].getIndex() + " ("
                        + addCoefficient(session.getConfidence()) + "-Vertrauensintervall: "
                        + iv[5].getConfidenceLabel(session.getConfidence())
                        + "). Dieses Ergebnis entspricht einem Prozentrang von " + pr
                        + ". Dabei handelt es sich um ein "
                        + TestLabel.getFlectedInterpretation2(iv[5].getIndex()) + " Ergebnis.";
            } else {
                itemText = "Der Gesamt-IQ konnte nicht berechnet werden.";
            }
            document.add(formats.getText(itemText, formats.TEXT[0], Element.ALIGN_JUSTIFIED, Color.BLACK));
            document.add(formats.getText("\n\n"));
            document.add(formats.getText("Primäre Indexwerte:\n\n", formats.HEADLINE[2],
                    Element.ALIGN_LEFT, Color.black));
            // Numbered list with a 20 pt indent.
            List list = new List(true, 20f);
            // The loop stops one short of SCALE_LONG's length, so the last entry of SCALE_LONG is
            // not listed. iv[i] is read for every i from 0 to length − 2.
            for (int i = 0; i < TestLabel.SCALE_LONG.length - 1; i++) {
                int index = -1;
                // Any exception while reading iv[i], such as an index outside the array, leaves
                // index at −1, which produces the "no results" item instead of ending the report.
                try {
                    index = iv[i].getIndex();
                } catch (Exception e) {
                }

                ListItem item;

                if (index < 0) {
                    // In the "no results" item, the manual line breaks are removed from the name,
                    // so a name like "Sprach-\nverständnis" becomes "Sprachverständnis". Result
                    // items use the name as stored.
                    item = new ListItem(
                            TestLabel.SCALE_LONG[i].replaceAll("-\n", "") + ": Keine Ergebnisse vorhanden.\n\n",
                            formats.TEXT[0]);
                } else {
                    itemText = TestLabel.SCALE_LONG[i] + ": ";
                    // An empty explanation is skipped, so the colon is followed directly by the
                    // result sentence.
                    if (TestLabel.SHORT_SCALE_EXPLANATION[i].length() > 0) {
                        itemText += TestLabel.SHORT_SCALE_EXPLANATION[i] + " ";
                    }
                    pr = "";
                    // pr stays empty when the percent value is negative. Otherwise it gets the
                    // same word-mode formatting as the full-scale paragraph.
                    if (iv[i].getPercentValue() >= 0) {
                        pr = getPRText(iv[i].getPercentValue(), 0, iv[i].getModificator());
                    }
                    itemText += person.getFirstName() + " " + person.getLastName()
                            + " erzielte in dieser Skala einen Indexwert von " + iv[i].getIndex() + " ("
                            + addCoefficient(session.getConfidence()) + "-Vertrauensintervall: "
                            + iv[i].getConfidenceLabel(session.getConfidence())
                            + "). Dieses Ergebnis entspricht einem Prozentrang von " + pr
                            + ". Dabei handelt es sich um ein "
                            + TestLabel.getFlectedInterpretation2(iv[i].getIndex()) + " Ergebnis.";
                    itemText += "\n\n";
                    item = new ListItem(itemText, formats.TEXT[0]);
                    item.setAlignment(Element.ALIGN_JUSTIFIED);
                }
                list.add(item);
            }
            document.add(list);
        } catch (DocumentException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,
                    "Bei der Erstellung des Protokolls ist ein Fehler aufgetreten." +
                            " Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" +
                            e.getLocalizedMessage(), "Fehler bei der Protokoll-Generierung",
                    JOptionPane.ERROR_MESSAGE);
        }
    }


}//End of class

/*
 * Normalizes each of NormFixture's two sessions and writes its PDF protocol with the generator for
 * that age form. PDFBox then counts the large form objects per page: page 1 must hold two and page
 * 3 one. The fixture rule stores the child and sessions before each test, removes them afterwards,
 * and fails the test if any dialog showed.
 */
package de.valmevel.wppsi4.gui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi4.computation.DatabaseConnector;
import de.valmevel.wppsi4.computation.NormCalculator;
import de.valmevel.wppsi4.computation.NormFixture;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.TestSession;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.junit.Rule;
import org.junit.Test;

/**
 * The PDF protocol of each form, written from a normed session as the program writes it.
 */
public class ReportGeneratorTest {

	/**
	 * A rule instance, so each test gets freshly stored data and its own dialog check.
	 */
	@Rule
	public final NormFixture fixture = new NormFixture();

	/**
	 * Writes the protocol of the session and counts the charts per page: form objects taller than
	 * the page footer's.
	 */
	private static int[] charts(long sessionid) throws Exception {
		TestSession session = NormCalculator.normalize(sessionid);
		Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());
		File file = new File("target/protocol-" + sessionid + ".pdf");
		// Ages above three years take the 4-7 form, so the fixture's late session (5;3) goes to
		// ReportGenerator4to7 and the early one (2;10) to ReportGenerator2to3.
		if (session.getAge()[0] > 3) {
			new ReportGenerator4to7(person, session, file);
		} else {
			new ReportGenerator2to3(person, session, file);
		}
		// ISO-8859-1 maps every byte to one character, so the binary file decodes without loss and
		// the "%PDF" header can be checked.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
		try (PDDocument pdf = PDDocument.load(file)) {
			int[] charts = new int[pdf.getNumberOfPages()];
			for (int i = 0; i < charts.length; i++) {
				PDPage page = pdf.getPage(i);
				for (COSName name : page.getResources().getXObjectNames()) {
					PDXObject form = page.getResources().getXObject(name);
					// A height above 200 PDF units counts a form object as a chart, which leaves
					// out the smaller footer form.
					if (form instanceof PDFormXObject && ((PDFormXObject) form).getBBox().getHeight() > 200) {
						charts[i]++;
					}
				}
			}
			return charts;
		}
	}

	@Test
	public void protocolOfTheOlderFormHasItsProfiles() throws Exception {
		int[] charts = charts(fixture.late);
		// charts[0] is page 1 and charts[2] is page 3.
		assertEquals("subtest and index profile", 2, charts[0]);
		assertEquals("secondary index profile", 1, charts[2]);
	}

	@Test
	public void protocolOfTheYoungerFormHasItsProfiles() throws Exception {
		int[] charts = charts(fixture.early);
		assertEquals("subtest and index profile", 2, charts[0]);
		assertEquals("secondary index profile", 1, charts[2]);
	}
}

/*
 * Scores the sessions a NormFixture rule provides, one per test form, and checks the shape of the
 * results rather than exact norm values: scaled scores within 1 to 19, index sums equal to the
 * scores they combine, indexes and confidence bounds in range, and critical values with percent
 * base rates. It also checks that the short report quotes each form's full-scale IQ, and that the
 * text and Excel aggregations hold one row per session whose cells equal the labels normalize
 * gives.
 */
package de.valmevel.wppsi4.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi4.data.DifferenceValue;
import de.valmevel.wppsi4.data.IndexValue;
import de.valmevel.wppsi4.data.TestSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;

/**
 * Scoring on the shipped norm tables, and the short report and the aggregation that rest on it.
 */
public class NormCalculatorTest {

	@Rule
	public final NormFixture fixture = new NormFixture();

	/**
	 * The sum of the listed scaled scores must equal getSumm; the index must lie in 40 to 160, the
	 * percentile strictly between 0 and 100, and confidence levels 0 and 1 must both enclose the
	 * index strictly.
	 */
	private static void assertIndex(String name, IndexValue v, int... subtestScores) {
		int sum = 0;
		for (int s : subtestScores) {
			sum += s;
		}
		assertEquals(name, sum, v.getSumm());
		assertTrue(name, v.getIndex() >= 40 && v.getIndex() <= 160);
		assertTrue(name, v.getPercentValue() > 0 && v.getPercentValue() < 100);
		for (int level = 0; level < 2; level++) {
			assertTrue(name, v.getConfidenceMin(level) < v.getIndex() && v.getIndex() < v.getConfidenceMax(level));
		}
	}

	private static void assertDifferences(DifferenceValue[]... tables) {
		for (DifferenceValue[] table : tables) {
			for (DifferenceValue d : table) {
				String name = d.getScale1() + "/" + d.getScale2();
				assertTrue(name, d.getCriticalValue() > 0);
				assertTrue(name + ": " + d.getBaserate(), d.getBaserate().endsWith("%"));
			}
		}
	}

	@Test
	public void sessionOfTheOlderFormIsScored() {
		TestSession s = NormCalculator.normalize(fixture.late);
		// Only the first 17 entries, one per subtest, are checked and summed below.
		int[] w = Arrays.copyOf(s.getIndexData(), 17);
		for (int i = 0; i < 17; i++) {
			assertTrue("Wertpunkt " + i, w[i] >= 1 && w[i] <= 19);
		}
		assertEquals("", s.getRemarks());
		// Each call lists the subtests whose scores the index adds up: SV from subtests 1 and 5.
		assertIndex("SV", s.getIndexScale(0), w[1], w[5]);
		assertIndex("VRV", s.getIndexScale(1), w[0], w[9]);
		assertIndex("FS", s.getIndexScale(2), w[2], w[6]);
		assertIndex("AGD", s.getIndexScale(3), w[4], w[8]);
		assertIndex("VG", s.getIndexScale(4), w[3], w[7]);
		assertIndex("G-IQ", s.getIndexScale(5), w[0], w[1], w[2], w[3], w[4], w[5]);
		assertIndex("WE", s.getIndexScale2(0), w[13], w[14]);
		assertIndex("NVI", s.getIndexScale2(1), w[0], w[2], w[3], w[4], w[6]);
		assertIndex("AFI", s.getIndexScale2(2), w[0], w[1], w[2], w[5]);
		assertIndex("KLI", s.getIndexScale2(3), w[3], w[4], w[7], w[8]);
		// The older form gives ten scale discrepancy comparisons, the younger three.
		assertEquals(10, s.getScaleDiscrepance().length);
		assertDifferences(s.getScaleStrength(), s.getSubtestStrength(), s.getScaleDiscrepance(), s.getSubtestDiscrepance(), s.getSectionM());
	}

	@Test
	public void sessionOfTheYoungerFormIsScored() {
		TestSession s = NormCalculator.normalize(fixture.early);
		int[] w = s.getIndexData();
		for (int i = 0; i < 17; i++) {
			// A subtest the younger form does not give, marked by a negative value in
			// NormFixture.EARLY, must also get a negative scaled score; all others must lie in 1
			// to 19.
			assertEquals("Wertpunkt " + i, NormFixture.EARLY[i] < 0, w[i] < 0);
			assertTrue("Wertpunkt " + i, w[i] < 0 || w[i] >= 1 && w[i] <= 19);
		}
		assertEquals("", s.getRemarks());
		assertIndex("SV", s.getIndexScale(0), w[13], w[1]);
		assertIndex("VRV", s.getIndexScale(1), w[0], w[9]);
		assertIndex("AGD", s.getIndexScale(3), w[4], w[8]);
		assertIndex("G-IQ", s.getIndexScale(5), w[13], w[0], w[4], w[1], w[9]);
		assertIndex("WE", s.getIndexScale2(0), w[13], w[14]);
		assertIndex("NVI", s.getIndexScale2(1), w[0], w[4], w[8], w[9]);
		assertIndex("AFI", s.getIndexScale2(2), w[0], w[1], w[9], w[13]);
		assertEquals(3, s.getScaleDiscrepance().length);
		assertDifferences(s.getScaleStrength(), s.getSubtestStrength(), s.getScaleDiscrepance(), s.getSubtestDiscrepance(), s.getSectionM());
	}

	@Test
	public void shortReportGivesTheFullScaleIqOfEachForm() {
		for (long id : new long[] { fixture.late, fixture.early }) {
			int iq = NormCalculator.normalize(id).getIndexScale(5).getIndex();
			String draft = DraftGenerator.generateDraft(id);
			assertTrue(draft, draft.startsWith("<html><h1>Schriftlicher Kurzreport</h1>"));
			// The space after the IQ stops a prefix match, so an IQ of 10 does not pass on "105 ".
			assertTrue(draft, draft.contains("Mia Muster erzielte in dieser Skala einen Indexwert von " + iq + " "));
		}
	}

	/** the test date and the normed values that a row of the aggregation holds for each session */
	private List<String> expectedRows() {
		// Each row joins the test day label, 17 subtest labels and the labels of both index-scale
		// lists with spaces; sorting makes the comparison independent of session order.
		List<String> rows = new ArrayList<String>();
		for (long id : new long[] { fixture.early, fixture.late }) {
			TestSession s = NormCalculator.normalize(id);
			StringBuilder row = new StringBuilder(s.getTestDayLabel());
			for (int k = 0; k < 17; k++) {
				row.append(' ').append(s.getIndexDataLabel(k));
			}
			for (IndexValue v : s.getIndexScale()) {
				row.append(' ').append(v.getIndexLabel());
			}
			for (IndexValue v : s.getIndexScale2Full()) {
				row.append(' ').append(v.getIndexLabel());
			}
			rows.add(row.toString());
		}
		Collections.sort(rows);
		return rows;
	}

	@Test
	public void textAggregationHasOneRowPerSession() {
		// Rows are split on CRLF; three lines mean a header and the person's two sessions.
		String[] lines = Aggregator.aggregate(new long[] { fixture.person }).split("\r\n");
		assertEquals(3, lines.length);
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i < lines.length; i++) {
			// The limit -1 keeps trailing empty cells, so column numbers stay aligned.
			String[] cells = lines[i].split("\t", -1);
			// Column 10 holds the test date and columns 30 through 56 the normed values compared
			// with expectedRows.
			StringBuilder row = new StringBuilder(cells[10]);
			for (int k = 30; k < 57; k++) {
				row.append(' ').append(cells[k]);
			}
			rows.add(row.toString());
		}
		Collections.sort(rows);
		assertEquals(expectedRows(), rows);
	}

	@Test
	public void excelAggregationHasOneRowPerSession() throws Exception {
		File file = new File("target/aggregate-test.xls");
		// The Excel sheet uses the same columns, read back as cell text.
		assertTrue(AggregateExcel.write(new long[] { fixture.person }, file));
		Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
		assertEquals(3, sheet.getRows());
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i < sheet.getRows(); i++) {
			StringBuilder row = new StringBuilder(sheet.getCell(10, i).getContents());
			for (int k = 30; k < 57; k++) {
				row.append(' ').append(sheet.getCell(k, i).getContents());
			}
			rows.add(row.toString());
		}
		Collections.sort(rows);
		assertEquals(expectedRows(), rows);
	}
}

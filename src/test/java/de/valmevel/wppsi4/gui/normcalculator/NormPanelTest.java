package de.valmevel.wppsi4.gui.normcalculator;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NormPanelTest {
	private NormFrame frame;
	private NormPanel panel;

	@Before
	public void open() {
		// The Evaluation and the frame as WPPSI4.calculator() builds them
		Evaluation evaluation = new Evaluation();
		evaluation.add(2, "<html><b>Bewertung:</b> weit überdurchschnittlich");
		evaluation.add(1, "<html><b>Bewertung:</b> überdurchschnittlich");
		evaluation.add(-1, "<html><b>Bewertung:</b> durchschnittlich");
		evaluation.add(-2, "<html><b>Bewertung:</b> unterdurchschnittlich");
		evaluation.add(-5, "<html><b>Bewertung:</b> weit unterdurchschnittlich");
		evaluation.add(Double.NEGATIVE_INFINITY, "<html><b>Bewertung:</b> sehr niedrig");
		frame = new NormFrame(evaluation, "normwertrechner", "", "WPPSI4-Auswertungsprogramm", -1, 1);
		panel = (NormPanel) frame.getContentPane();
	}

	@After
	public void close() {
		frame.dispose();
	}

	private void type(JTextField field, String text) {
		field.setText(text);
		field.postActionEvent();
	}

	private void assertValues(String index, String z, String t, String iq) {
		assertEquals(index, panel.indexField.getText());
		assertEquals(z, panel.zField.getText());
		assertEquals(t, panel.tField.getText());
		assertEquals(iq, panel.iqField.getText());
	}

	@Test
	public void iqAndPercentileRankGiveAllScales() {
		type(panel.iqField, "115");
		assertValues("13,00", "1,00", "60,00", "115,00");
		assertEquals("84,13", panel.prField.getText());
		assertEquals(100, panel.slider.getValue());
		assertEquals("<html><b>Bewertung:</b> überdurchschnittlich", panel.interpretation.getText());

		type(panel.iqField, "100");
		type(panel.prField, "84,13");
		assertValues("13,00", "1,00", "60,00", "115,00");
	}

	@Test
	public void refusedInputChangesNothingAndSliderComputes() {
		type(panel.tField, "abc");
		type(panel.prField, "100");
		assertValues("10,00", "0,00", "50,00", "100,00");
		assertEquals("50,00", panel.prField.getText());

		panel.slider.setValue(-200);
		assertValues("4,00", "-2,00", "30,00", "70,00");
		assertEquals("<html><b>Bewertung:</b> unterdurchschnittlich", panel.interpretation.getText());
	}
}

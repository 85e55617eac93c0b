/*
 * Starts the standalone norm calculator on the event thread and checks how a value entered in one
 * scale, or a slider move, fills the other fields. Values use a decimal comma. Each test disposes
 * the frame afterwards.
 */
package de.valmevel.wppsi4.gui.normcalculator;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The norm calculator on its own, as NormFrame.main() starts it.
 */
public class NormPanelTest {
	private NormPanel panel;

	@Before
	public void open() throws Exception {
		// invokeAndWait returns only after main() has run, so the frame is there to read as the
		// first frame.
		SwingUtilities.invokeAndWait(() -> NormFrame.main(new String[0]));
		panel = (NormPanel) ((NormFrame) Frame.getFrames()[0]).getContentPane();
	}

	@After
	public void close() {
		Frame.getFrames()[0].dispose();
	}

	private void type(JTextField field, String text) {
		field.setText(text);
		// Fires the field's action as Enter would, which is what makes the panel compute.
		field.postActionEvent();
	}

	private void assertValues(String index, String z, String t, String iq) {
		assertEquals(index, panel.indexField.getText());
		assertEquals(z, panel.zField.getText());
		assertEquals(t, panel.tField.getText());
		assertEquals(iq, panel.iqField.getText());
	}

	@Test
	public void percentileRankGivesAllScales() {
		type(panel.prField, "84,13");
		// Percentile rank 84,13 gives z = 1: index 10 + 3·1 = 13, T 50 + 10·1 = 60, IQ 100 + 15·1
		// = 115, and the slider shows 100.
		assertValues("13,00", "1,00", "60,00", "115,00");
		assertEquals(100, panel.slider.getValue());
	}

	@Test
	public void refusedInputChangesNothingAndSliderComputes() {
		type(panel.tField, "abc");
		// "abc" in the T field must leave the fields as they were. Percentile rank 100 then leaves
		// z at 0, and the rank field reads 50,00.
		type(panel.prField, "100");
		assertValues("10,00", "0,00", "50,00", "100,00");
		assertEquals("50,00", panel.prField.getText());

		// Slider -200 gives z = -2: index 10 - 6 = 4, T 50 - 20 = 30, IQ 100 - 30 = 70.
		panel.slider.setValue(-200);
		assertValues("4,00", "-2,00", "30,00", "70,00");
		assertEquals("<html><html><b>Bewertung:</b> niedriges Testergebnis", panel.interpretation.getText());
	}
}

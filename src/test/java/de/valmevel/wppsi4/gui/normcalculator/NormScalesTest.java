package de.valmevel.wppsi4.gui.normcalculator;

import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi4.data.TestLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.Test;

public class NormScalesTest {

	// Collects the components of the given type in the order they were added
	private static <T> void collect(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) collect((Container) child, type, found);
		}
	}

	private static int number(JTextField field) {
		return field.getText().isEmpty() ? -1 : Integer.parseInt(field.getText());
	}

	@Test
	public void rawScoresGiveScaledScoresAndIndexValues() {
		// Closes the error dialog of missing norm tables, so that the test fails instead of blocking
		Timer closer = new Timer(500, e -> {
			for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) w.dispose();
		});
		closer.start();
		JPanel panel = new NormScales().getPanel();
		List<JComboBox> boxes = new ArrayList<JComboBox>();
		collect(panel, JComboBox.class, boxes);
		boxes.get(0).setSelectedIndex(3); // 5 years
		boxes.get(1).setSelectedIndex(0); // 0 months
		List<JTextField> fields = new ArrayList<JTextField>();
		collect(panel, JTextField.class, fields);
		List<JTextField> raw = new ArrayList<JTextField>(), output = new ArrayList<JTextField>();
		for (JTextField f : fields) (f.isEditable() ? raw : output).add(f);
		for (int i = 0; i < raw.size(); i++) raw.get(i).setText("" + TestLabel.SUBTEST_RANGE_LATE[i] / 2);
		// 15 scaled scores of the subtests, then the six index values
		for (int i = 0; i < 10; i++) {
			int scaled = number(output.get(i));
			assertTrue("Wertpunkt " + i + ": " + scaled, scaled >= 1 && scaled <= 19);
		}
		for (int i = 15; i < 21; i++) {
			int index = number(output.get(i));
			assertTrue("Index " + i + ": " + index, index >= 40 && index <= 160);
		}
		closer.stop();
	}
}

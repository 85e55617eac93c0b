/*
 * Holds one wrapped text area per entry of TestLabel.BEHAVIORAL_COMMENTS and can prefill them from
 * a stored session. It lays the areas out as label and field pairs in a scrolling form and reads
 * the texts back. Index i of the areas, the labels and the returned array always refers to the
 * same observation.
 */
package de.valmevel.wppsi4.gui.dataentry;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The behavioural observations of a test session: one text field for each of
 * TestLabel.BEHAVIORAL_COMMENTS.
 */
public class BehavioralObservation {

	private final JTextArea[] comment = new JTextArea[TestLabel.BEHAVIORAL_COMMENTS.length];

	public BehavioralObservation() {
		for (int i = 0; i < comment.length; i++) {
			// Each area is 3 rows by 60 columns and wraps at word boundaries.
			comment[i] = new JTextArea(3, 60);
			comment[i].setLineWrap(true);
			comment[i].setWrapStyleWord(true);
		}
	}

	/**
	 * Fills the fields with the observations stored in the session.
	 */
	public BehavioralObservation(TestSession session) {
		// Creates the empty areas first, so they exist before the texts are set.
		this();
		String[] comments = session.getComments();
		for (int i = 0; i < comment.length; i++) {
			// The session's comment array must have at least as many entries as there are areas.
			comment[i].setText(comments[i]);
		}
	}

	public JPanel getPanel() {
		// One leading gap row, then four rows per field (label, gap, area, gap); two fields would
		// give nine rows.
		String rows = "3dlu";
		for (int i = 0; i < comment.length; i++) {
			rows += ", pref, 2dlu, pref, 8dlu";
		}
		JPanel fields = new JPanel(new FormLayout("3dlu, fill:pref:grow, 3dlu", rows));
		for (int i = 0; i < comment.length; i++) {
			// Field i's label goes in row 4i + 2 and its area in row 4i + 4, so for i = 0 these
			// are rows 2 and 4, after the leading gap.
			fields.add(new JLabel("<html><b>" + TestLabel.BEHAVIORAL_COMMENTS[i]), CC.xy(2, 4 * i + 2));
			fields.add(new JScrollPane(comment[i]), CC.xy(2, 4 * i + 4));
		}
		JPanel panel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(fields);
		// The outer scroll pane has no border of its own, since each area already sits in a scroll
		// pane.
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		panel.add(scrollPane, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * @return the nine observations in the order of TestLabel.BEHAVIORAL_COMMENTS
	 */
	public String[] getComments() {
		// A new array is built on each call from the current texts.
		String[] comments = new String[comment.length];
		for (int i = 0; i < comment.length; i++) {
			comments[i] = comment[i].getText();
		}
		return comments;
	}
}

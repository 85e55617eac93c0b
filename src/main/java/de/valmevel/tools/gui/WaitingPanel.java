package de.valmevel.tools.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A text over a running progress bar, shown while the program works.
 */
public class WaitingPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param indeterminate <code>true</code> if the bar runs without a known end
	 */
	public WaitingPanel(boolean indeterminate, String text) {
		super(new BorderLayout(5, 5));
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(indeterminate);
		add(new JLabel(text), BorderLayout.NORTH);
		add(bar, BorderLayout.CENTER);
	}
}

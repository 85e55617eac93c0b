/*
 * Limits a text pane's styled document to a greatest number of characters. Any insertion that
 * would pass the limit is refused whole and signalled through the look and feel's error feedback
 * on the pane.
 */
package de.valmevel.tools.gui.documents;

import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * A styled document that takes text up to a greatest length.
 */
public class StyledStringDocument extends DefaultStyledDocument {

	private static final long serialVersionUID = 1L;

	private final JTextPane pane;

	private final int maxLength;

	public StyledStringDocument(JTextPane pane, int maxLength) {
		this.pane = pane;
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		// A paste of 5 characters into a pane holding 97 of 100 is refused entirely rather than
		// shortened to 3.
		if (getLength() + str.length() <= maxLength) {
			super.insertString(offset, str, a);
		} else {
			UIManager.getLookAndFeel().provideErrorFeedback(pane);
		}
	}
}

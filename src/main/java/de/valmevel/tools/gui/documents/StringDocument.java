/*
 * Limits a text field's document to a greatest number of characters. Any insertion that would pass
 * the limit is refused whole and signalled through the look and feel's error feedback.
 */
package de.valmevel.tools.gui.documents;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that takes text up to a greatest length.
 */
public class StringDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private final JTextField field;

	private final int maxLength;

	public StringDocument(JTextField field, int maxLength) {
		this.field = field;
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		// The inserted string is refused whole, not cut: with 8 of 10 characters used, pasting 3
		// changes nothing.
		if (getLength() + str.length() <= maxLength) {
			super.insertString(offset, str, a);
		} else {
			UIManager.getLookAndFeel().provideErrorFeedback(field);
		}
	}
}

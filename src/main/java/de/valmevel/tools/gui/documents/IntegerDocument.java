package de.valmevel.tools.gui.documents;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that takes only whole numbers up to a number of digits and a greatest value.
 */
public class IntegerDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private final JTextField field;

	private final int maxLength;

	private final int maxValue;

	private final boolean feedback;

	public IntegerDocument(JTextField field, int maxLength, int maxValue) {
		this(field, maxLength, maxValue, true);
	}

	/**
	 * @param feedback <code>true</code> if refused input gives the look and feel's error feedback
	 */
	public IntegerDocument(JTextField field, int maxLength, int maxValue, boolean feedback) {
		this.field = field;
		this.maxLength = maxLength;
		this.maxValue = maxValue;
		this.feedback = feedback;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		String text = getText(0, getLength());
		text = text.substring(0, offset) + str + text.substring(offset);
		if (text.length() <= maxLength && text.matches("[0-9]+") && Long.parseLong(text) <= maxValue) {
			super.insertString(offset, str, a);
		} else if (feedback) {
			UIManager.getLookAndFeel().provideErrorFeedback(field);
		}
	}
}

/*
 * Checked exception for faulty date input: the no-argument form carries a fixed German message,
 * the other a caller's message.
 */
package de.valmevel.wppsi4.data;

/**
 * <pre>
 * Exception für fehlerhafte Datumsangaben.
 * </pre>
 */
public class DateException extends Exception {

	private static final long serialVersionUID = 1L;

	public DateException() {
		super("Es liegt ein Fehler in den Datumsangaben vor. Bitte \u00fcberpr\u00fcfen Sie die Angaben.");
	}

	public DateException(String message) {
		super(message);
	}
}

package de.valmevel.wppsi4.interfaces;

/**
 * Called by the person editor when it is done.
 */
public interface AdminCallback {

	/**
	 * Shows the administration with the person chosen.
	 */
	public void administration(long personid);

	public void back();
}

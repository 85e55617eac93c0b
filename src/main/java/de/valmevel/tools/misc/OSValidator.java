/*
 * Tells whether the operating system's name contains "mac", ignoring case.
 */
package de.valmevel.tools.misc;

public class OSValidator {

	public static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().indexOf("mac") > -1;
	}
}

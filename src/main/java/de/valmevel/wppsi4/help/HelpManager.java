package de.valmevel.wppsi4.help;

import javax.help.HelpSet;
import javax.help.HelpSetException;

/**
 * Loads the help set that lies on the classpath beside this class.
 */
public class HelpManager {

	/**
	 * Returns the help set of the program.
	 * @return the help set read from help.hs
	 * @throws HelpSetException if the help set cannot be found or read
	 */
	public static HelpSet getHelpSet() throws HelpSetException {
		return new HelpSet(HelpManager.class.getClassLoader(), HelpManager.class.getResource("help.hs"));
	}
}

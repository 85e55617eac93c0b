package de.valmevel.wppsi4.interfaces;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The jobs of the main program that its panels and menus call.
 */
public interface MainCallback {

	public void licenseAgreement(boolean license);

	public boolean importDataBase(File file);

	public void about();

	public void checkForUpdates(boolean silent);

	public void aggregate(long[] personIDs);

	public void personAdministration();

	public void calculator();

	/**
	 * @param sessionid the session, or a negative value to choose one first
	 */
	public void displayProtocol(long sessionid);

	public void help();

	public void newPerson();

	public boolean save(File file, long[] personIDs);

	public void end();

	public void back();

	public void updateLayout(JPanel panel, boolean savePanel);

	public JPanel getContentPane();

	public JFrame getFrame();

	public void setWaitingCursor(boolean wait);

	public void chart();

	public void copyDraft(long sessionID);

	public void settings();

	public void administratePerson(long personid);

	public void administrateSession(long sessionid);

	public void backup();

	public void restore();

	public void transfer();
}

package de.valmevel.wppsi4.gui.settings;

import java.util.HashMap;

import javax.swing.JPanel;

/**
 * A tab of the settings dialog. The dialog writes getSettings() into the preferences once check()
 * of every tab passes.
 */
public abstract class SettingsPanel extends JPanel
{
private static final long serialVersionUID = 4207655385418126371L;

/**
 * @return the preferences of this panel, key and value
 */
public abstract HashMap<String, String> getSettings();

/**
 * @return <code>true</code> if the input may be stored; otherwise the panel tells the user why not
 */
public boolean check()
{
	return true;
}

/**
 * Called when the dialog is cancelled.
 */
public void stopPendingActions()
{
}

/**
 * Sets the input to the default values.
 */
public abstract void reset();

}

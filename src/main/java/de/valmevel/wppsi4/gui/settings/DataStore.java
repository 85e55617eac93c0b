/*
 * Settings tab that chooses where data is kept: locally, on a data server or in a database system.
 * Choosing a non-local entry swaps a matching sub-panel into an inner panel and keeps it in store.
 * getSettings, check and reset delegate to that sub-panel, and without one the local defaults
 * apply. Each selection change made by the user disconnects the current DatabaseConnector before
 * the panel is rebuilt.
 */
package de.valmevel.wppsi4.gui.settings;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wppsi4.computation.DatabaseConnector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DataStore extends SettingsPanel
{
private static final long serialVersionUID = -2148239002615918016L;

/**
 * Indexes 0, 1 and 2 are the values the stored "location" preference refers to.
 */
private final JComboBox<String> location = new JComboBox<String>(new String[] {"nur lokal", "Verlags-Datenserver", "Datenbank-Management-System"});

private final Preferences prefs;

/**
 * Passed only to the data-server panel.
 */
private int port;

/**
 * Null while the local entry is selected; the overridden methods test for this.
 */
private SettingsPanel store = null;

private JPanel panel = new JPanel(new BorderLayout());

public DataStore(Preferences prefs, int port, boolean error)
{
	
	this.setName("Datenbank");
	this.prefs = prefs;
	this.port = port;
	
	this.setLayout(new FormLayout("3dlu, pref, 3dlu, pref:grow, 3dlu", "3dlu, pref, 3dlu, pref:grow, 3dlu"));
	this.add(new JLabel("Speicherort"), CC.xy(2, 2, "right, center"));
	this.add(this.location, CC.xy(4, 2, "left, center"));
	
	this.add(this.panel, CC.xyw(2, 4, 3, "fill, fill"));
	
	// A stored index outside 0 to 2 makes setSelectedIndex throw.
	this.location.setSelectedIndex(this.prefs.getInt("location", 0));
	displayConnection(error);
	
	// Added after the stored location is selected, so that opening the dialog neither disconnects
	// the store in use nor builds the panel a second time.
	this.location.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
			DatabaseConnector.getConnector().disconnect();
			displayConnection(error);
		}
	});
	
}

private void displayConnection(boolean error)
{
	// Local storage: switch the connector to local, drop any sub-panel and hide the area.
	if(this.location.getSelectedIndex()==0)
		{
			// Setze Übertragungsziel auf "lokal"
			DatabaseConnector.getConnector().setLocalDatastore();
			this.panel.setVisible(false);
			this.panel.removeAll();
			store = null;
			this.panel.revalidate();
		}
		else if(this.location.getSelectedIndex()==1)
		{
				this.panel.removeAll();
				// A new panel is built on each selection, so edits made in a previous one are
				// lost; the warning below also appears when the dialog opens with this entry
				// stored.
				this.store = new DatastorePanelServer(this.prefs, this.port, error);
				this.panel.add(store, BorderLayout.CENTER);
				this.panel.revalidate();
				this.panel.setVisible(true);
				
				JOptionPane.showMessageDialog(JFrame.getFrames()[0], "Der Betrieb des Auswertungsprogramms mit dem Datenserver ist veraltet und\nfunktioniert nicht mehr stabil. Bitte verwenden Sie ein Datenbank-System,\noder steigen Sie auf ein solches um, falls Sie aktuell den Datenserver ver-\nwenden.\n\nEs stehen Ihnen hierfür unter dem Listenpunkt 'Datenbank-Management-System' \nVerbindungen zu MySQL, MariaDB, H2 oder PostgreSQL zur Verfügung.", 
						"Datenserver veraltet", JOptionPane.WARNING_MESSAGE);
		}
		else if(this.location.getSelectedIndex()==2)
		{
			this.panel.removeAll();
			this.store = new DatastorePanelDBMS(this.prefs, error);
			this.panel.add(store, BorderLayout.CENTER);
			this.panel.revalidate();
			this.panel.setVisible(true);

		}
}

@Override
public HashMap<String, String> getSettings()
{
	if(this.store!=null)
	{
		return this.store.getSettings();
	}
	else
	{
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("location", "0");
		// Switching from a stored non-local location back to local increments serverChange, e.g. 4
		// becomes 5; staying local leaves the key out of the map.
		if(!this.prefs.get("location", "0").equals("0"))
		{
			final long serverChange = this.prefs.getLong("serverChange", 0);
			map.put("serverChange", ""+(serverChange+1));
		}
		return map;
	}
}

@Override
public boolean check()
{
	// Local storage has nothing to validate.
	if(this.store!=null)
	{
		return this.store.check();
	}
	else
		return true;
}

@Override
public void stopPendingActions()
{
}

@Override
public void reset() {
	// Only the sub-panel is reset; the location selection stays as it is.
	if(this.store!=null)
	{
		this.store.reset();
	}	
}

}

/*
 * Settings tab for a data server given by address and port, with both fields filled from the
 * preferences or the given default port. getSettings returns location "1", the address and port,
 * an H2 TCP URL built from them and an incremented serverChange count. reset restores localhost
 * and the default port.
 */
package de.valmevel.wppsi4.gui.settings;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.tools.gui.documents.IntegerDocument;

import java.awt.Color;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The data server at an address and port. ServerStore2 reaches it as an H2 TCP server through
 * the URL that getSettings stores under "dbconnection".
 */
public class DatastorePanelServer extends SettingsPanel
{
private static final long serialVersionUID = -1839034466725090417L;

private final Preferences prefs;

/**
 * The default port, used when no "serverport" is stored and by reset.
 */
private final int port;

private final JTextField address = new JTextField(20);

private final JTextField portField = new JTextField(6);

public DatastorePanelServer(Preferences prefs, int port, boolean error)
{
	this.prefs = prefs;
	this.port = port;
	this.portField.setDocument(new IntegerDocument(this.portField, 5, 65535));
	this.address.setText(prefs.get("serveraddress", "localhost"));
	// A stored port is used if there is one, otherwise the given default.
	this.portField.setText(""+prefs.getInt("serverport", port));

	// The title, address and port take rows 2, 4 and 6; row 8 holds the optional error.
	this.setLayout(new FormLayout("3dlu, pref, 3dlu, pref:grow, 3dlu", "8dlu, pref, 3dlu, pref, 3dlu, pref, 8dlu, pref, 3dlu"));
	this.add(new TitleSeparator("Datenserver"), CC.xyw(2, 2, 3, "fill, center"));
	this.add(new JLabel("Adresse"), CC.xy(2, 4, "right, center"));
	this.add(this.address, CC.xy(4, 4, "left, center"));
	this.add(new JLabel("Port"), CC.xy(2, 6, "right, center"));
	this.add(this.portField, CC.xy(4, 6, "left, center"));
	if(error)
	{
		final JLabel errorLabel = new JLabel("Die Verbindung zum Datenserver konnte nicht hergestellt werden.");
		errorLabel.setForeground(Color.RED);
		this.add(errorLabel, CC.xyw(2, 8, 3, "center, center"));
	}
}

@Override
public HashMap<String, String> getSettings()
{
	final HashMap<String, String> map = new HashMap<String, String>();
	map.put("location", "1");
	map.put("serveraddress", this.address.getText().trim());
	// The port text is stored as typed, unlike the trimmed address.
	map.put("serverport", this.portField.getText());
	map.put("dbconnection", "jdbc:h2:tcp://" + this.address.getText().trim() + ":" + this.portField.getText() + "/./wppsi4");
	// Same counter as in the database tab: the stored value plus one.
	map.put("serverChange", ""+(this.prefs.getLong("serverChange", 0)+1));
	return map;
}

@Override
public void reset()
{
	// Like the DBMS tab, this changes only the fields, not the preferences.
	this.address.setText("localhost");
	this.portField.setText(""+this.port);
}

}

/*
 * Settings tab for a connection to a database system. The URL, user name and password fields start
 * from the stored preferences, and the test button checks the values currently typed, without
 * storing them. getSettings returns location "2", the entered values and an incremented
 * "serverChange" counter; reset only clears the fields. When error is set, a red notice is shown
 * below the form.
 */
package de.valmevel.wppsi4.gui.settings;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The connection to a database system: URL, user name and password as ServerStore2 reads them.
 */
public class DatastorePanelDBMS extends SettingsPanel
{
private static final long serialVersionUID = 3309872245419067263L;

/**
 * Read for the initial values and again in getSettings for the current serverChange count.
 */
private final Preferences prefs;

private final JTextField url = new JTextField(30);

private final JTextField username = new JTextField(15);

private final JPasswordField password = new JPasswordField(15);

public DatastorePanelDBMS(Preferences prefs, boolean error)
{
	this.prefs = prefs;
	// A missing key gives an empty field.
	this.url.setText(prefs.get("dbconnection", ""));
	this.username.setText(prefs.get("dbusername", ""));
	this.password.setText(prefs.get("dbpassword", ""));

	final JEditorPane info = new JEditorPane("text/html", ConnectionTest.INFO);
	info.setEditable(false);
	final JScrollPane infoPane = new JScrollPane(info);
	infoPane.setPreferredSize(new Dimension(450, 220));

	final JButton test = new JButton("Verbindung testen");
	test.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Uses the unsaved field contents; an empty result means the connection succeeded, and
			// any other text is shown as the error.
			final String result = ConnectionTest.test(url.getText(), username.getText(), new String(password.getPassword()));
			if(result.equals(""))
				JOptionPane.showMessageDialog(DatastorePanelDBMS.this, "Die Verbindung wurde erfolgreich hergestellt.", "Verbindungstest", JOptionPane.INFORMATION_MESSAGE);
			else
				JOptionPane.showMessageDialog(DatastorePanelDBMS.this, result, "Verbindungstest", JOptionPane.ERROR_MESSAGE);
		}
	});

	// Rows 2 to 10 hold the title, URL, user name, password and test button; row 12 holds the
	// growing info pane and row 14 the optional error.
	this.setLayout(new FormLayout("3dlu, pref, 3dlu, pref:grow, 3dlu", "8dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 8dlu, fill:pref:grow, 3dlu, pref, 3dlu"));
	this.add(new TitleSeparator("Datenbank-Management-System"), CC.xyw(2, 2, 3, "fill, center"));
	this.add(new JLabel("Datenbank-URL"), CC.xy(2, 4, "right, center"));
	this.add(this.url, CC.xy(4, 4, "fill, center"));
	this.add(new JLabel("Benutzername"), CC.xy(2, 6, "right, center"));
	this.add(this.username, CC.xy(4, 6, "left, center"));
	this.add(new JLabel("Passwort"), CC.xy(2, 8, "right, center"));
	this.add(this.password, CC.xy(4, 8, "left, center"));
	this.add(test, CC.xy(4, 10, "left, center"));
	this.add(infoPane, CC.xyw(2, 12, 3, "fill, fill"));
	// Without an error, row 14 stays empty.
	if(error)
	{
		final JLabel errorLabel = new JLabel("Die Verbindung zur Datenbank konnte nicht hergestellt werden.");
		errorLabel.setForeground(Color.RED);
		this.add(errorLabel, CC.xyw(2, 14, 3, "center, center"));
	}
}

@Override
public HashMap<String, String> getSettings()
{
	final HashMap<String, String> map = new HashMap<String, String>();
	// The location value tells this tab apart from the data server tab, which sends "1".
	map.put("location", "2");
	// Only the URL is trimmed; the user name and password are stored as typed.
	map.put("dbconnection", this.url.getText().trim());
	map.put("dbusername", this.username.getText());
	map.put("dbpassword", new String(this.password.getPassword()));
	// The stored count plus one, for example 3 becomes "4", so each save yields a new value.
	map.put("serverChange", ""+(this.prefs.getLong("serverChange", 0)+1));
	return map;
}

@Override
public void reset()
{
	// Only the fields change; the preferences keep their values until OK is pressed.
	this.url.setText("");
	this.username.setText("");
	this.password.setText("");
}

}

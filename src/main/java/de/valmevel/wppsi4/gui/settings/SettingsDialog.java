/*
 * Modal settings dialog with one tab per SettingsPanel. OK stores nothing until every panel's
 * check passes, then merges the panels' settings and writes them to the preferences, with
 * "serverChange" written after all other keys. Cancel asks each panel to stop pending actions and
 * closes without storing; the reset button resets only the visible tab. Because the dialog is
 * modal, the constructor returns only after it is closed.
 */
package de.valmevel.wppsi4.gui.settings;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.icons.IconManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The modal settings dialog: general settings and the database location. OK writes the settings
 * of all tabs into the preferences, "serverChange" last, once every tab's check passes.
 */
public class SettingsDialog extends JDialog
{
private static final long serialVersionUID = -4523189105622717846L;

private final SettingsPanel[] panels;

private final JTabbedPane tabs = new JTabbedPane();

public SettingsDialog(JFrame frame, final Preferences prefs, int port, boolean error)
{
	super(frame, "Einstellungen", true);
	// The order here is the tab order: the data store tab is index 1, which the error case
	// selects, and the reset button indexes this array by the selected tab.
	this.panels = new SettingsPanel[] {new BasicSettingsPanel(prefs), new DataStore(prefs, port, error)};
	for(SettingsPanel panel : this.panels)
	{
		this.tabs.addTab(panel.getName(), panel);
	}
	if(error)
		this.tabs.setSelectedIndex(1);

	final JButton ok = new JButton("OK");
	ok.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			for(SettingsPanel panel : panels)
			{
				// The first failing check leaves the dialog open and stores nothing.
				if(!panel.check())
					return;
			}
			final HashMap<String, String> settings = new HashMap<String, String>();
			for(SettingsPanel panel : panels)
			{
				// A key given by more than one panel takes the value of the later panel.
				settings.putAll(panel.getSettings());
			}
			// Null when no panel supplies the key, in which case the counter is left as it is.
			final String serverChange = settings.remove("serverChange");
			for(Map.Entry<String, String> entry : settings.entrySet())
			{
				prefs.put(entry.getKey(), entry.getValue());
			}
			if(serverChange != null)
				prefs.put("serverChange", serverChange);
			dispose();
		}
	});
	final JButton cancel = new JButton("Abbrechen");
	cancel.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			for(SettingsPanel panel : panels)
			{
				panel.stopPendingActions();
			}
			dispose();
		}
	});
	final JButton reset = new JButton("Standardwerte");
	reset.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// This works because the tabs were added in the same order as panels.
			panels[tabs.getSelectedIndex()].reset();
		}
	});

	// The growing zero-width column pushes OK and Cancel to the right, away from the reset button.
	final JPanel buttons = new JPanel(new FormLayout("3dlu, pref, 0px:grow, pref, 3dlu, pref, 3dlu", "5dlu, pref, 5dlu"));
	buttons.add(reset, CC.xy(2, 2));
	buttons.add(ok, CC.xy(4, 2));
	buttons.add(cancel, CC.xy(6, 2));

	this.getContentPane().add(this.tabs, BorderLayout.CENTER);
	this.getContentPane().add(buttons, BorderLayout.SOUTH);
	// Pressing Enter in the dialog triggers OK.
	this.getRootPane().setDefaultButton(ok);
	this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	this.setIconImage(IconManager.getImage("settings_small.png"));
	this.pack();
	this.setLocationRelativeTo(frame);
	// Set visible after pack and positioning; as a modal dialog it blocks here until dispose.
	this.setVisible(true);
}

}

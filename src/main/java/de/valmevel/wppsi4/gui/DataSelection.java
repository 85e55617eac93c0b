/*
 * Shows a form for picking a person and one of that person's test sessions, then hands the chosen
 * session id to the callback to display its protocol. The person list is read once from the store
 * when the object is built. Each change of person reloads the sessions, whose order matches the
 * session box so that indexes map between them.
 */
package de.valmevel.wppsi4.gui;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wppsi4.computation.DatabaseConnector;
import de.valmevel.wppsi4.data.PersonLabel;
import de.valmevel.wppsi4.data.SessionLabel;
import de.valmevel.wppsi4.interfaces.MainCallback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chooses a person and one of its test sessions, then shows the protocol of that session.
 */
public class DataSelection {

	private final MainCallback callback;

	/**
	 * Loaded as the object is created, before the constructor body runs, so the person box can be
	 * filled from it; its order defines the box indexes.
	 */
	private final ArrayList<PersonLabel> persons = DatabaseConnector.getInstance().getPersonLabels();

	private ArrayList<SessionLabel> sessions = new ArrayList<SessionLabel>();

	private final JComboBox<String> personBox = new JComboBox<String>();

	private final JComboBox<String> sessionBox = new JComboBox<String>();

	private final JButton show = new JButton("Protokoll anzeigen");

	public DataSelection(MainCallback callback) {
		this.callback = callback;
		for (int i = 0; i < persons.size(); i++) {
			personBox.addItem(persons.get(i).getLabel() + " (geboren am " + persons.get(i).getBirthday() + ")");
		}
		personBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showSessions();
			}
		});
		show.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The box index is used directly as a list index, which relies on showSessions
				// having filled both in the same order.
				DataSelection.this.callback.displayProtocol(sessions.get(sessionBox.getSelectedIndex()).getSessionID());
			}
		});
		JButton cancel = new JButton("Abbrechen");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DataSelection.this.callback.personAdministration();
			}
		});
		// The listener was added after the person box was filled, so the sessions of the initially
		// selected person are loaded here.
		showSessions();

		JPanel panel = new JPanel(new FormLayout("0px:grow, pref, 3dlu, pref, 0px:grow", "0px:grow, pref, 5dlu, pref, 3dlu, pref, 5dlu, pref, 0px:grow"));
		panel.add(new JLabel("<html><h2>Protokoll anzeigen"), CC.xyw(2, 2, 3));
		panel.add(new JLabel("Person"), CC.xy(2, 4));
		panel.add(personBox, CC.xy(4, 4));
		panel.add(new JLabel("Testung"), CC.xy(2, 6));
		panel.add(sessionBox, CC.xy(4, 6));
		JPanel buttons = new JPanel();
		buttons.add(cancel);
		buttons.add(show);
		panel.add(buttons, CC.xyw(2, 8, 3, "right, center"));
		callback.updateLayout(panel, false);
	}

	private void showSessions() {
		sessionBox.removeAllItems();
		sessions = new ArrayList<SessionLabel>();
		// With no persons the index is -1, so the session list stays empty and the show button is
		// disabled.
		if (personBox.getSelectedIndex() > -1) {
			sessions = DatabaseConnector.getInstance().getTestSessionLabels(persons.get(personBox.getSelectedIndex()).getId());
		}
		for (int i = 0; i < sessions.size(); i++) {
			sessionBox.addItem(sessions.get(i).getLabel());
		}
		show.setEnabled(!sessions.isEmpty());
	}
}

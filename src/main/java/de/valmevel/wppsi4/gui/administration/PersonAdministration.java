/*
 * Builds the person administration view: a list of persons loaded once from the database, and a
 * detail area that shows either the session list of the selected person or a person editor.
 * Changing the person selection runs showSessions, which reloads that person's sessions and
 * enables the session buttons. Every button reports to actionPerformed, which picks the job by the
 * button's text. Export, aggregate and delete work on all selected persons, while edit and the
 * session jobs use the single personid. After a deletion, the view is rebuilt through
 * MainCallback, and the person editor returns through the AdminCallback methods.
 */
package de.valmevel.wppsi4.gui.administration;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.valmevel.tools.file.FileDialog;
import de.valmevel.wppsi4.computation.DatabaseConnector;
import de.valmevel.wppsi4.data.PersonLabel;
import de.valmevel.wppsi4.data.SessionLabel;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.gui.ApplicationFrame;
import de.valmevel.wppsi4.gui.dataentry.DataEntryPanel;
import de.valmevel.wppsi4.interfaces.AdminCallback;
import de.valmevel.wppsi4.interfaces.MainCallback;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The persons to choose from, the sessions of the chosen person and the jobs on both.
 */
public class PersonAdministration implements AdminCallback, ActionListener {

	/**
	 * These texts are also the action commands matched in actionPerformed, so renaming a button
	 * means changing its branch there too.
	 */
	private static final String[] PERSON_BUTTON = { "Neue Person", "Bearbeiten", "Löschen", "Exportieren", "Aggregieren" };

	/**
	 * Index 0 needs only a selected person; the buttons from index 1 on also need a selected
	 * session.
	 */
	private static final String[] SESSION_BUTTON = { "Neue Testung", "Testung bearbeiten", "Protokoll", "Kurzreport", "Testung löschen" };

	private final MainCallback callback;

	/**
	 * Read once when the instance is created; index i here is entry i of personList, because
	 * initComponents adds the entries in this order.
	 */
	private final ArrayList<PersonLabel> persons = DatabaseConnector.getInstance().getPersonLabels();

	/**
	 * Index-aligned with the sessionList model; showSessions replaces it on every person change.
	 */
	private ArrayList<SessionLabel> sessions = new ArrayList<SessionLabel>();

	private final JList<String> personList = new JList<String>(new DefaultListModel<String>());

	private final JList<String> sessionList = new JList<String>(new DefaultListModel<String>());

	private final JPanel panel = new JPanel(new BorderLayout(5, 5));

	private final JPanel detail = new JPanel(new BorderLayout());

	private final JPanel sessionPanel = new JPanel(new BorderLayout(3, 3));

	private final JLabel personName = new JLabel();

	/**
	 * Filled by createButtons, which must run before showSessions enables or disables these
	 * buttons.
	 */
	private final JButton[] sessionButton = new JButton[SESSION_BUTTON.length];

	/**
	 * Id of the person whose sessions are shown, or -1 when none is selected; set only by
	 * showSessions.
	 */
	private long personid = -1;

	/**
	 * @param newPerson <code>true</code> if the editor for a new person is shown
	 */
	public PersonAdministration(MainCallback callback, boolean newPerson) {
		this.callback = callback;
		initComponents();
		if (newPerson) {
			// The editor replaces the session panel that initComponents has just shown.
			showDetail(new EditPerson(this).getPanel());
		}
	}

	/**
	 * Shows the administration with the person chosen.
	 */
	public PersonAdministration(MainCallback callback, long personid) {
		this.callback = callback;
		initComponents();
		// setSelectedIndex fires the selection listener, so showSessions loads the sessions of the
		// matching person; if no id matches, nothing is selected.
		for (int i = 0; i < persons.size(); i++) {
			if (persons.get(i).getId() == personid) {
				personList.setSelectedIndex(i);
				personList.ensureIndexIsVisible(i);
			}
		}
	}

	private void initComponents() {
		DefaultListModel<String> model = (DefaultListModel<String>) personList.getModel();
		for (int i = 0; i < persons.size(); i++) {
			// Gives entries such as "Lastname, Firstname (birthday)" in the same order as persons.
			model.addElement(persons.get(i).getLastname() + ", " + persons.get(i).getFirstname() + " (" + persons.get(i).getBirthday() + ")");
		}
		// Several persons can be selected for export, aggregation and deletion.
		personList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		personList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the events fired while a selection is still being dragged, so sessions are
				// loaded once per change.
				if (!e.getValueIsAdjusting()) {
					showSessions();
				}
			}
		});
		sessionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sessionList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Starts at 1 so that "Neue Testung" keeps the state showSessions gave it.
				for (int i = 1; i < sessionButton.length; i++) {
					sessionButton[i].setEnabled(sessionList.getSelectedIndex() > -1);
				}
			}
		});

		JPanel personPanel = new JPanel(new BorderLayout(3, 3));
		personPanel.setBorder(BorderFactory.createTitledBorder("Personen"));
		personPanel.add(new JScrollPane(personList), BorderLayout.CENTER);
		// The person buttons are not kept; they only need this instance as their listener.
		personPanel.add(createButtons(PERSON_BUTTON, new JButton[PERSON_BUTTON.length]), BorderLayout.SOUTH);
		panel.add(personPanel, BorderLayout.WEST);
		panel.add(detail, BorderLayout.CENTER);
		sessionPanel.setBorder(BorderFactory.createTitledBorder("Testungen"));
		sessionPanel.add(personName, BorderLayout.NORTH);
		sessionPanel.add(new JScrollPane(sessionList), BorderLayout.CENTER);
		// Fills sessionButton; this must come before showSessions below, which reads every element
		// of it.
		sessionPanel.add(createButtons(SESSION_BUTTON, sessionButton), BorderLayout.EAST);
		showSessions();
	}

	private JPanel createButtons(String[] text, JButton[] button) {
		// The form has one column and no rows yet; createButtons appends one row per button.
		JPanel buttons = new JPanel(new FormLayout("fill:pref", ""));
		for (int i = 0; i < text.length; i++) {
			button[i] = new JButton(text[i]);
			button[i].addActionListener(this);
			((FormLayout) buttons.getLayout()).appendRow(RowSpec.decode("pref"));
			// FormLayout cells are 1-based, so button i goes in row i + 1.
			buttons.add(button[i], CC.xy(1, i + 1));
		}
		return buttons;
	}

	private void showDetail(JPanel content) {
		detail.removeAll();
		detail.add(content, BorderLayout.CENTER);
		detail.revalidate();
		detail.repaint();
	}

	/**
	 * Shows the sessions of the person chosen last.
	 */
	private void showSessions() {
		// JList returns the lowest selected index, so with several persons selected, the topmost
		// one's sessions are shown.
		int index = personList.getSelectedIndex();
		personid = index > -1 ? persons.get(index).getId() : -1;
		// With no person selected, no database call is made and the list is left empty.
		sessions = personid > -1 ? DatabaseConnector.getInstance().getTestSessionLabels(personid) : new ArrayList<SessionLabel>();
		DefaultListModel<String> model = (DefaultListModel<String>) sessionList.getModel();
		model.removeAllElements();
		for (int i = 0; i < sessions.size(); i++) {
			model.addElement("Testung vom " + sessions.get(i).getLabel());
		}
		for (int i = 0; i < sessionButton.length; i++) {
			// Clearing the model also clears the session selection, so only button 0 can be
			// enabled, and only if a person is selected.
			sessionButton[i].setEnabled(i == 0 && personid > -1);
		}
		personName.setText(personid > -1 ? "<html><h2>" + persons.get(index).getLabel() : "");
		// Brings the session panel back even when an editor was shown in the detail area.
		showDetail(sessionPanel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Resolved before dispatch; it is -1 when no session is selected, the case in which the
		// session buttons are disabled.
		long sessionid = sessionList.getSelectedIndex() > -1 ? sessions.get(sessionList.getSelectedIndex()).getSessionID() : -1;
		// This is the only command that runs without a selected person; all the others pass the
		// guard below.
		if (command.equals("Neue Person")) {
			showDetail(new EditPerson(this).getPanel());
		} else if (personList.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(panel, "Bitte wählen Sie zuerst eine Person aus.", "Keine Person gewählt", JOptionPane.INFORMATION_MESSAGE);
		} else if (command.equals("Bearbeiten")) {
			showDetail(new EditPerson(this, personid).getPanel());
		} else if (command.equals("Löschen")) {
			deletePerson();
		} else if (command.equals("Exportieren")) {
			String file = FileDialog.showFileSaveDialog(callback.getFrame(), TestLabel.path + File.separator + "WPPSI4-export.wppsi4", ApplicationFrame.EXPORT_FILTER);
			// An empty path is taken as a cancelled dialog. The extension is added when missing,
			// so "daten" becomes "daten.wppsi4". The message is shown only if save returns true.
			if (file.length() > 0 && callback.save(new File(file.endsWith(".wppsi4") ? file : file + ".wppsi4"), getSelectedPersons())) {
				JOptionPane.showMessageDialog(panel, "Die Daten wurden exportiert.", "Export", JOptionPane.INFORMATION_MESSAGE);
			}
		} else if (command.equals("Aggregieren")) {
			callback.aggregate(getSelectedPersons());
		} else if (command.equals("Neue Testung")) {
			DataEntryPanel entry = new DataEntryPanel(callback, personid, DatabaseConnector.getInstance().getPerson(personid).getBirthDay());
			// When isExit() is true, the entry panel is not shown.
			if (!entry.isExit()) {
				callback.updateLayout(entry, false);
			}
		} else if (command.equals("Testung bearbeiten")) {
			callback.administrateSession(sessionid);
		} else if (command.equals("Protokoll")) {
			callback.displayProtocol(sessionid);
		} else if (command.equals("Kurzreport")) {
			callback.copyDraft(sessionid);
		} else if (command.equals("Testung löschen")) {
			if (JOptionPane.showConfirmDialog(panel, "Soll die Testung wirklich gelöscht werden?", "Testung löschen", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Any error text is shown, then the administration is rebuilt for the same person
				// so the session list is reloaded.
				showLog(DatabaseConnector.getInstance().removeTestSession(sessionid));
				callback.administratePerson(personid);
			}
		}
	}

	private void deletePerson() {
		// Only used in the message, as the list's text form, for example "[A, B]".
		List<String> names = personList.getSelectedValuesList();
		if (JOptionPane.showConfirmDialog(panel, "Sollen die gewählten Personen mit allen Testungen wirklich gelöscht werden?\n" + names,
				"Personen löschen", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			long[] ids = getSelectedPersons();
			for (int i = 0; i < ids.length; i++) {
				// Each removal reports separately, and a failure does not stop the removal of the
				// remaining persons.
				showLog(DatabaseConnector.getInstance().removePerson(ids[i]));
			}
			// Rebuilds the administration with no person selected, because the removed ones are
			// gone.
			callback.personAdministration();
		}
	}

	private void showLog(String log) {
		// An empty log means the operation succeeded, so nothing is shown.
		if (log.length() > 0) {
			JOptionPane.showMessageDialog(panel, log, "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	private long[] getSelectedPersons() {
		// The indices come in ascending order, so ids follow the list order.
		int[] index = personList.getSelectedIndices();
		long[] ids = new long[index.length];
		for (int i = 0; i < index.length; i++) {
			ids[i] = persons.get(index[i]).getId();
		}
		return ids;
	}

	public JPanel getPanel() {
		return panel;
	}

	@Override
	public void administration(long personid) {
		// Called by the person editor to reopen the administration with the given person selected.
		callback.administratePerson(personid);
	}

	@Override
	public void back() {
		// Returns to the person whose sessions were shown before the editor opened, or to the
		// plain list if there was none.
		if (personid > -1) {
			callback.administratePerson(personid);
		} else {
			callback.personAdministration();
		}
	}
}

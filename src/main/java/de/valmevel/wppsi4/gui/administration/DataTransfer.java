/*
 * Lists the persons of the local store and of the server store side by side, and copies the
 * selected persons with all their test sessions from one store to the other. The constructor first
 * lets DatabaseConnector connect as the settings say, then takes the server store it used. Both
 * lists are therefore filled before getPanel builds the buttons. Each copy reloads both lists and
 * reports how many persons were copied.
 */
package de.valmevel.wppsi4.gui.administration;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wppsi4.computation.DataStore;
import de.valmevel.wppsi4.computation.DatabaseConnector;
import de.valmevel.wppsi4.data.PersonLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Shows the persons of the local database and of the server side by side and copies the chosen
 * persons with all their test sessions from one to the other.
 */
public class DataTransfer {
	/**
	 * This is always the local database, whatever location the settings name, so the local side is
	 * shown even while a server is in use.
	 */
	private final DataStore local = DatabaseConnector.getConnector().getLocalStore();
	private final DataStore server;
	private final DefaultListModel<PersonLabel> localModel = new DefaultListModel<PersonLabel>(),
			serverModel = new DefaultListModel<PersonLabel>();
	private final JList<PersonLabel> localList = new JList<PersonLabel>(localModel),
			serverList = new JList<PersonLabel>(serverModel);
	private final JLabel status = new JLabel(" ");

	public DataTransfer() {
		// getInstance connects the server as the settings say
		DatabaseConnector.getInstance();
		// getServerStore connects nothing itself, so the getInstance call above must come first;
		// it returns the server store that was created last.
		server = DatabaseConnector.getConnector().getServerStore();
		// One renderer serves both lists, showing each PersonLabel as its name plus birthday
		// instead of the object's toString text.
		final DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				PersonLabel label = (PersonLabel) value;
				return super.getListCellRendererComponent(list, label.getLabel() + " (geboren am " + label.getBirthday() + ")",
						index, isSelected, cellHasFocus);
			}
		};
		localList.setCellRenderer(renderer);
		serverList.setCellRenderer(renderer);
		fillLists();
	}

	public JPanel getPanel() {
		final CellConstraints cc = new CellConstraints();
		final JButton toServer = new JButton("Auf den Server kopieren >>");
		toServer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copy(local, server, localList.getSelectedValuesList());
			}
		});
		final JButton toLocal = new JButton("<< In die lokale Datenbank kopieren");
		toLocal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copy(server, local, serverList.getSelectedValuesList());
			}
		});
		final JPanel panel = new JPanel(new FormLayout("3dlu, 0px:grow, 5dlu, pref, 5dlu, 0px:grow, 3dlu",
				"3dlu, pref, 3dlu, 0px:grow, pref, 3dlu, pref, 0px:grow, 3dlu, pref, 3dlu"));
		panel.add(new JLabel("Lokale Datenbank"), cc.xy(2, 2));
		panel.add(new JLabel("Server"), cc.xy(6, 2));
		panel.add(new JScrollPane(localList), cc.xywh(2, 4, 1, 5, "fill, fill"));
		panel.add(new JScrollPane(serverList), cc.xywh(6, 4, 1, 5, "fill, fill"));
		panel.add(toServer, cc.xy(4, 5, "fill, center"));
		panel.add(toLocal, cc.xy(4, 7, "fill, center"));
		panel.add(status, cc.xyw(2, 10, 5));
		panel.setBorder(BorderFactory.createTitledBorder(new TitledBorder(""), "Datentransfer",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 14)));
		return panel;
	}

	private void fillLists() {
		localModel.clear();
		for (PersonLabel label : local.getPersonLabels()) {
			localModel.addElement(label);
		}
		serverModel.clear();
		for (PersonLabel label : server.getPersonLabels()) {
			serverModel.addElement(label);
		}
	}

	/**
	 * Copies the persons with all their sessions: insertPerson, then insertTestSession with the new id.
	 */
	private void copy(DataStore from, DataStore to, List<PersonLabel> persons) {
		int count = 0;
		for (PersonLabel label : persons) {
			// The returned id is the person's id in the target store. A negative value skips the
			// person and its sessions and leaves the count unchanged.
			long id = to.insertPerson(from.getPerson(label.getId()));
			if (id < 0) {
				continue;
			}
			for (TestSession session : from.getTestSessions(label.getId())) {
				// The source id may not exist in the target, so sessions go under the new id; for
				// example, local person 5 may become person 12 on the server.
				to.insertTestSession(id, session);
			}
			count++;
		}
		// Both lists are reloaded so the copied persons appear. If one of three inserts failed,
		// the status reads "2 von 3 Personen wurden kopiert."
		fillLists();
		status.setText(count + " von " + persons.size() + " Personen wurden kopiert.");
	}
}

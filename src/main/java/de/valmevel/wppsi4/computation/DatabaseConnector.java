package de.valmevel.wppsi4.computation;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wppsi4.data.TestLabel;

import java.io.File;

/**
 * Hands out the data store in use: the local database (location 0) or a database server
 * (locations 1 and 2), as the preference "location" says.
 */
public class DatabaseConnector {

	private static final DatabaseConnector CONNECTOR = new DatabaseConnector();

	/**
	 * The store in use; <code>null</code> until the next call of getInstance connects one.
	 */
	private volatile DataStore store;

	private LocalStore localStore;

	private ServerStore2 serverStore;

	public static DatabaseConnector getConnector() {
		return CONNECTOR;
	}

	/**
	 * @return the store in use, connected on demand as the preference "location" says
	 */
	public static DataStore getInstance() {
		return CONNECTOR.getStore();
	}

	/*
	 * Not synchronized: ServerStore2 may open its dialogs (and the settings dialog) while it
	 * connects, and the settings dialog calls disconnect() from the event thread.
	 */
	private DataStore getStore() {
		if (store == null || !store.isConnected()) {
			setLocation(TestLabel.PREFS.getInt("location", 0));
		}
		return store;
	}

	/**
	 * Connects the store of the given location: 0 the local database, 1 (the data server) and 2 (a
	 * database system) through ServerStore2. When the server fails, the local database is used.
	 */
	public void setLocation(int location) {
		if (location == 0) {
			setLocalDatastore();
			return;
		}
		if (serverStore == null || !serverStore.isConnected()) {
			final String serverChange = TestLabel.PREFS.get("serverChange", "");
			serverStore = new ServerStore2();
			// the settings were changed in ServerStore2's dialog: connect as they say now
			if (!serverStore.isConnected() && !serverChange.equals(TestLabel.PREFS.get("serverChange", ""))) {
				setLocation(TestLabel.PREFS.getInt("location", 0));
				return;
			}
		}
		// ServerStore2 offers its own choices when it fails; the local database serves until it works
		store = serverStore.isConnected() ? serverStore : getLocalStore();
	}

	public synchronized void setLocalDatastore() {
		store = getLocalStore();
	}

	/**
	 * Disconnects the store in use; the next getInstance connects again.
	 */
	public synchronized void disconnect() {
		if (store != null) {
			store.disconnect();
		}
		store = null;
	}

	public synchronized LocalStore getLocalStore() {
		if (localStore == null || !localStore.isConnected()) {
			TestLabel.init();
			localStore = new LocalStore();
		}
		return localStore;
	}

	/**
	 * @return the server store that getInstance connected last; <code>null</code> if none was used
	 *         yet (connects nothing: WPPSI4.end() calls it to disconnect)
	 */
	public ServerStore2 getServerStore() {
		return serverStore;
	}

	/**
	 * Copies the local database file to the given file.
	 */
	public synchronized void backup(String file) {
		getLocalStore().disconnect();
		FileUtil.copyFile(getDatabaseFile(), new File(file));
		store = null;
	}

	/**
	 * Replaces the local database file with the given file.
	 */
	public synchronized void restore(String file) {
		getLocalStore().disconnect();
		FileUtil.copyFile(new File(file), getDatabaseFile());
		store = null;
	}

	private File getDatabaseFile() {
		return new File(TestLabel.dbInfo.getPath(), TestLabel.dbInfo.getDbName() + ".mv.db");
	}
}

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
	private DataStore store;

	private LocalStore localStore;

	public static DatabaseConnector getConnector() {
		return CONNECTOR;
	}

	/**
	 * @return the store in use, connected on demand as the preference "location" says
	 */
	public static DataStore getInstance() {
		return CONNECTOR.getStore();
	}

	private synchronized DataStore getStore() {
		if (store == null || !store.isConnected()) {
			setLocation(TestLabel.PREFS.getInt("location", 0));
		}
		return store;
	}

	public synchronized void setLocation(int location) {
		setLocalDatastore();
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

package de.valmevel.wppsi4.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Where the local database lies and how it is opened. Values stored in the file database.properties
 * of the user directory replace the defaults.
 */
public class DatabaseInfo {

	private String path = "";
	private String protocol = "file:";
	private String dbName = "wppsi4";
	private String cipher = "AES";
	private String username = TestLabel.USERNAME;
	private String filePassword = TestLabel.FILE_PASSWORD;
	private String dbPassword = TestLabel.DB_PASSWORD;

	/**
	 * @return the defaults, replaced by the stored values if there are any
	 */
	public static DatabaseInfo getInstance() throws IOException {
		DatabaseInfo info = new DatabaseInfo();
		File file = new File(TestLabel.getUserDir(), "database.properties");
		if (file.exists()) {
			Properties stored = new Properties();
			InputStream in = new FileInputStream(file);
			try {
				stored.load(in);
			} finally {
				in.close();
			}
			info.path = stored.getProperty("path", info.path);
			info.protocol = stored.getProperty("protocol", info.protocol);
			info.dbName = stored.getProperty("dbname", info.dbName);
			info.cipher = stored.getProperty("cipher", info.cipher);
		}
		return info;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getDbName() {
		return dbName;
	}

	public String getCipher() {
		return cipher;
	}

	public String getUsername() {
		return username;
	}

	public String getFilePassword() {
		return filePassword;
	}

	public String getDbPassword() {
		return dbPassword;
	}
}

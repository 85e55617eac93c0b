/*
 * Checks database settings entered by the user by loading the JDBC driver that matches the URL
 * prefix and then opening one connection. Results come back as strings instead of exceptions: an
 * empty string means success, and anything else is a message to display, some of it HTML. INFO
 * holds the help text on accepted URL formats.
 */
package de.valmevel.wppsi4.gui.settings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionTest
{
	/**
	 * HTML help listing the five accepted URL prefixes, with a sample URL for each database
	 * system.
	 */
	public static final String INFO = "<html>Bitte spezifizieren Sie direkt die Datenbank-URL, Benutzername und Passwort. Die URL muss mit <u>jdbc:postgresql</u>, <u>jdbc:mysql</u>, <u>jdbc:mariadb</u>, <u>jdbc:sqlserver</u> oder <u>jdbc:h2</u> beginnen." +
			" Als Datenbanksysteme sind Microsoft SQL Server und Azure Cloud, PostgreSQL, MySQL/MariaDB oder H2 verwendbar. Bitte geben Sie die Verbindungs-URL direkt an. Sie k\u00f6nnen den Benutzernamen"+
			" und das Passwort entweder getrennt, oder direkt in der Datenbank-URL spezifizieren.<br><br>" +
			"Beispiel:<br><ul><li><b>SQL-Server / Azure Cloud:</b><br>jdbc:sqlserver://mysqlserverXXXX.database.windows.net:1433;<br>database=mySampleDatabase;user=azureuser@mysqlserverXXXX;<br>password=[password];encrypt=true;trustServerCertificate=false;<br>hostNameInCertificate=*.database.windows.net;loginTimeout=30;</li>"+
			"<br><br><li><b>MySQL:</b><br>jdbc:mysql://localhost:3306/myDatabase</li><br><br>" +
			"<li><b>MariaDB:</b><br>jdbc:mariadb://localhost:3306/DB</li><br><br>" +
			"<li><b>PostgreSQL:</b><br>jdbc:postgresql://host:port/database</li><br><br>"+
			"<li><b>H2:</b><br>jdbc:h2:tcp://localhost/~/test</li></ul>" +
			"Bitte beachten Sie, dass f\u00fcr die externe Datenbank kein Support \u00fcbernommen wird. " +
			"Durch die Nutzung externer Dienste wie z. B. Cloud-Dienstleistungen k\u00f6nnen Datenschutzaspekte tangiert sein. " +
			"Bitte \u00fcberpr\u00fcfen Sie die jeweiligen Lizenzbestimmungen.";
	
	/**
	 * Testet die Verbindung anhand der Eingaben und liefert
	 * bei einer gescheiterten Verbindung eine Fehlernachricht als String
	 * @return leerer String bei Erfolg, sonst die Fehlernachricht
	 */
	public static String test(String url, String username, String password)
	{
		
		// Loading the driver class registers it with DriverManager; mysql and mariadb URLs both
		// use the MariaDB driver. url must not be null.
		try{
			if(url.startsWith("jdbc:mysql") || url.startsWith("jdbc:mariadb"))
				Class.forName("org.mariadb.jdbc.Driver");
			else if(url.startsWith("jdbc:postgresql"))
				Class.forName("org.postgresql.Driver");
			else if(url.startsWith("jdbc:h2"))
				Class.forName("org.h2.Driver");
			else if(url.startsWith("jdbc:sqlserver"))
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			else
				return "<html>Die Datenbank-URL ist ung\u00fcltig. Sie muss mit <u>jdbc:postgresql</u>, <u>jdbc:mysql</u>, <u>jdbc:mariadb</u>," +
					" <u>jdbc:sqlserver</u> oder <u>jdbc:h2</u> beginnen. Als Datenbanksysteme sind Microsoft SQL Server und Azure Cloud, PostgreSQL, MySQL/MariaDB oder H2 verwendbar. Bitte geben Sie die Verbindungs-URL direkt an. Sie k\u00f6nnen den Benutzernamen"+
					" und das Passwort entweder getrennt, oder direkt in der Datenbank-URL spezifizieren.<br><br>" +
					"Beispiel:<br><ul><li><b>SQL-Server / Azure Cloud:</b><br>jdbc:sqlserver://mysqlserverXXXX.database.windows.net:1433;<br>database=mySampleDatabase;user=azureuser@mysqlserverXXXX;<br>password=[password];encrypt=true;trustServerCertificate=false;<br>hostNameInCertificate=*.database.windows.net;loginTimeout=30;</li>"+
					"<br><br><li><b>MySQL:</b><br>jdbc:mysql://localhost:3306/myDatabase</li><br><br>" +
					"<li><b>MariaDB:</b><br>jdbc:mariadb://localhost:3306/DB</li><br><br>" +
					"<li><b>PostgreSQL:</b><br>jdbc:postgresql://host:port/database</li><br><br>"+
					"<li><b>H2:</b><br>jdbc:h2:tcp://localhost/~/test</li></ul><br>";
		
		} catch (ClassNotFoundException e) {
			// Reached when the driver library is not on the classpath.
			return "Der Verbindungstest war nicht erfolgreich. Der Datenbanktreiber wurde nicht gefunden";
		}		
			
		try {
			Connection con;
			// An empty username selects the URL-only call, so credentials can sit inside the URL
			// as in the SQL Server example; username must not be null.
			if(username.length()>0)
				con = DriverManager.getConnection(url, username, password);
			else
				con = DriverManager.getConnection(url);
			
			// A failure to connect normally arrives as SQLException; this branch covers a
			// connection that comes back already closed.
			if(con.isClosed())
				return "Der Verbindungstest war nicht erfolgreich. Es konnte keine Verbindung aufgebaut werden.";
			else
			{
				// Closed right away, since the connection serves only as a probe.
				con.close();
				return ""; // Alles ok!
			}
		} catch (SQLException e) {
			// toString gives the exception class name followed by the driver's message.
			return e.toString();
		}	
	}
}

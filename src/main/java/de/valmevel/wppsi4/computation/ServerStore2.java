/*
 * Stores test persons and their test sessions in a relational database reached over JDBC, picking
 * MariaDB/MySQL, PostgreSQL, SQL Server or H2 from the prefix of the connection URL kept in the
 * preferences. The constructor opens one connection, and createStatements then creates the two
 * tables if they are missing and prepares the statements in that dialect; every later method works
 * through this shared connection and these statements. Person rows and session rows are linked by
 * PERSONID, and inserting, updating or removing a session first stamps the owning person's
 * MODIFICATION column with the current time. Failures are shown in an ExceptionDialog, and callers
 * get -1, null, empty lists or a non-empty log string instead of an exception. If connecting
 * fails, the user chooses between opening the settings, switching to the local data store and
 * exiting.
 */
package de.valmevel.wppsi4.computation;

import de.valmevel.tools.gui.ExceptionDialog;
import de.valmevel.wppsi4.WPPSI4;
import de.valmevel.wppsi4.data.AscendingPersonComparator;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.PersonLabel;
import de.valmevel.wppsi4.data.SessionLabel;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;
import de.valmevel.wppsi4.gui.settings.SettingsDialog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Datenspeicherung auf MariaDB/MySQL-, PostgreSQL-, SQL-Server- oder H2-Datenbank.
 * 
 */
public class ServerStore2 implements DataStore
{
  /**
   * The single connection shared by every method; it stays null when the constructor fails before
   * or while connecting, which isConnected reports as false.
   */
  private Connection con;
  
  /**
   * Prepared once by createStatements and reused on every call: each method binds all
   * placeholders, executes and then clears the parameters, so the placeholder positions in the SQL
   * and in the setter calls must stay in step.
   */
  private PreparedStatement insertPerson,
                            updatePerson,
                            loadPerson,
                            loadSession,
                            loadSessionsOfPerson,
                            insertSession,
                            updateSession,
                            removeSession,
                            updateModification;
  
  /**
   * Dialect flags set from the URL prefix; when all three stay false, createStatements takes the
   * H2 branch.
   */
  private boolean mysql = false, postgresql = false, mssql = false;
  /**
   * Konstruktor.
   */
  public ServerStore2()
  {
    // Without a stored URL, an H2 server on the local host is assumed.
    String url = TestLabel.PREFS.get("dbconnection", "jdbc:h2:tcp://localhost/~/test");
    String username = TestLabel.PREFS.get("dbusername", "");
    String password = TestLabel.PREFS.get("dbpassword", "");
    // Cleared by each catch block below and read after the try to decide whether the recovery
    // dialog is shown.
    boolean success = true;
    try
    {
      // Both the MySQL and the MariaDB prefix set the same flag and load the MariaDB driver, so
      // both go through the same SQL in createStatements.
      if(url.startsWith("jdbc:mysql") || url.startsWith("jdbc:mariadb"))
      {
        mysql = true;
        // Loading the driver class by name throws ClassNotFoundException when the driver is not on
        // the class path, which the second catch block reports.
        Class.forName("org.mariadb.jdbc.Driver");
      }
      else if(url.startsWith("jdbc:postgresql"))
      {
        postgresql = true;
        Class.forName("org.postgresql.Driver");
      }
      else if(url.startsWith("jdbc:h2"))
      {
        // H2 sets no flag; the H2 branch of createStatements is simply the case where no other
        // flag is set.
        Class.forName("org.h2.Driver");
      }
      else if(url.startsWith("jdbc:sqlserver"))
      {
        Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        mssql = true;
      }
      else
      {
        // Any other prefix, for example one starting with "jdbc:oracle", is rejected before a
        // connection is attempted, so con stays null; the exception is caught by the first catch
        // block below.
        throw new InstantiationException("Die Datenbank-URL ist ungültig. Sie muss "
            + "entweder mit \"jdbc:mysql\", \"jdbc:mysql\" oder \\\"jdbc:mariadb\\\" beginnen.\n"
            + "Als Datenbanksysteme sind nur MySQL oder H2 verwendbar.");
      }
      // Credentials are passed whenever a user name is given, also with an empty password;
      // without one, the URL alone is used.
      if(username.length() > 0)
      {
        con = DriverManager.getConnection(url, username, password);
      }
      else
      {
        con = DriverManager.getConnection(url);
      }
      // Must run only after con is set, since it creates tables and statements on that connection;
      // it shows its own dialog on failure and does not throw, so success stays true even when
      // table creation fails.
      createStatements();
    }
    catch (InstantiationException e)
    {
      // Raised only by the unknown-prefix check above.
      e.printStackTrace();
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Die Verbindung konnte nicht instanziert werden.", e).setVisible(true);
      success = false;
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Der Treiber für die Datenbank wurde nicht gefunden.", e).setVisible(true);
      success = false;
    }
    catch (SQLException e)
    {
      // Raised by getConnection, for example when the server cannot be reached or rejects the
      // credentials.
      e.printStackTrace();
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
      success = false;
    }
    
    // The instance itself is still returned in every case; after a failure it has no usable
    // connection or statements.
    if(!success)
    {
      // The position of each option is the number showOptionDialog returns for it, which the
      // branches below test.
      Object[] options = {"Einstellungen anzeigen",
                          "Auf lokale Datenbank umstellen",
                          "Programm beenden"};
      // Needs at least one frame to exist already, since the first frame is the parent; the second
      // option is preselected, and closing the dialog returns -1.
      int n = JOptionPane.showOptionDialog(JFrame.getFrames()[0],
          "Es wurde ein Problem mit der Datenbank-Verbindung\n" +
          "festgestellt. Was möchten Sie tun?",
          "Verbindungsproblem",
          JOptionPane.YES_NO_CANCEL_OPTION,
          JOptionPane.QUESTION_MESSAGE,
          null,
          options,
          options[1]);
      // A return value of -1 from closing the dialog matches none of the branches, so nothing
      // further happens and the object stays unconnected.
      if(n == 0)
      {
        // Only the settings dialog is opened; this instance does not retry the connection
        // afterwards.
        new SettingsDialog((JFrame)JFrame.getFrames()[0], 
            Preferences.userNodeForPackage(WPPSI4.class),
                                TestLabel.REGISTRY_PORT, true);          
      }
      else if(n == 1)
      {
        // The choice is written to the preferences under the key location before the connector is
        // switched to the local data store.
        TestLabel.PREFS.put("location", "0");
        DatabaseConnector.getConnector().setLocalDatastore();
      }
      else if(n == 2)
      {
        // Ends the whole program immediately.
        System.exit(0);
      }
    }
  }
  
  /**
   * Erzeugt die Standard-Datenbank-Abfragen.
   */
  private void createStatements()
  {
    // Works in two steps for the detected dialect: first the person and session tables are created
    // if they do not exist, then the statements are prepared against them. Any exception ends the
    // method at that point, so every statement after the failing one stays null; a later method
    // that uses such a statement then throws NullPointerException inside its own try block and
    // reports it there.
    try
    {
      // MariaDB/MySQL: keys use AUTO_INCREMENT with the primary key declared at the end of the
      // column list.
      if(mysql)
      {
        Statement statement = con.createStatement();
        // The column order matters: getPerson and getPersonLabels read the result by position, so
        // PERSONID must stay column 1 and MODIFICATION column 15.
        statement.execute("CREATE TABLE IF NOT EXISTS WPPSI4PERSON" + 
              "(" +
              "PERSONID INTEGER NOT NULL AUTO_INCREMENT," + 
              "FIRSTNAME VARCHAR(100) NOT NULL," + 
              "LASTNAME VARCHAR(100) NOT NULL," +
              "BIRTHYEAR SMALLINT NOT NULL," +
              "BIRTHMONTH SMALLINT NOT NULL," + 
              "BIRTHDAY SMALLINT NOT NULL," +
              "COMMENTS VARCHAR(2000)," + 
              "SEX TINYINT NOT NULL, " +
              "STREET VARCHAR(100) NOT NULL," +
              "STREETNUMBER VARCHAR(5) NOT NULL," +
              "PLZ INT NOT NULL," +
              "DOMICILE VARCHAR(100) NOT NULL," +
              "HANDEDNESS TINYINT NOT NULL," + 
              "TESTID  VARCHAR(20) NOT NULL," + 
              "MODIFICATION BIGINT NOT NULL, " +
              "primary key (PERSONID)" +
              ")");
        // Each DDL statement is closed before the variable is reused for the next one.
        statement.close();
        statement = con.createStatement();
        // Sixty-three columns in a fixed order that getTestSession reads by position: key, person
        // id, three test-date parts, three age parts, five text and number fields, 28 raw values,
        // confidence, four comparisons, seven significances, nine comments and MODIFICATION.
        statement.execute("CREATE TABLE IF NOT EXISTS WPPSI4SESSION" +
              " (" +
              "SESSIONID INTEGER NOT NULL AUTO_INCREMENT," +
              "PERSONID BIGINT NOT NULL," +
              "TESTYEAR SMALLINT NOT NULL," +
              "TESTMONTH SMALLINT NOT NULL," +
              "TESTDAY SMALLINT NOT NULL," +
              "AGEYEAR SMALLINT NOT NULL," +
              "AGEMONTH SMALLINT NOT NULL," +
              "AGEDAY SMALLINT NOT NULL," +
              "TESTER VARCHAR(100) NOT NULL," +
              "LOCATION VARCHAR(100) NOT NULL," +
              "GRADE SMALLINT NOT NULL," +
              "SCHOOLNAME VARCHAR(100) NOT NULL," +
              "DEGREE SMALLINT NOT NULL," +
              "RAWDATA01 SMALLINT NOT NULL, " +
              "RAWDATA02 SMALLINT NOT NULL, " +
              "RAWDATA03 SMALLINT NOT NULL, " +
              "RAWDATA04 SMALLINT NOT NULL, " +
              "RAWDATA05 SMALLINT NOT NULL, " +
              "RAWDATA06 SMALLINT NOT NULL, " +
              "RAWDATA07 SMALLINT NOT NULL, " +
              "RAWDATA08 SMALLINT NOT NULL, " +
              "RAWDATA09 SMALLINT NOT NULL, " +
              "RAWDATA10 SMALLINT NOT NULL, " +
              "RAWDATA11 SMALLINT NOT NULL, " +
              "RAWDATA12 SMALLINT NOT NULL, " +
              "RAWDATA13 SMALLINT NOT NULL, " +
              "RAWDATA14 SMALLINT NOT NULL, " +
              "RAWDATA15 SMALLINT NOT NULL, " +
              "RAWDATA16 SMALLINT NOT NULL, " +
              "RAWDATA17 SMALLINT NOT NULL, " +
              "RAWDATA18 SMALLINT NOT NULL, " +
              "RAWDATA19 SMALLINT NOT NULL, " +
              "RAWDATA20 SMALLINT NOT NULL, " +
              "RAWDATA21 SMALLINT NOT NULL, " +
              "RAWDATA22 SMALLINT NOT NULL, " +
              "RAWDATA23 SMALLINT NOT NULL, " +
              "RAWDATA24 SMALLINT NOT NULL, " +
              "RAWDATA25 SMALLINT NOT NULL, " +
              "RAWDATA26 SMALLINT NOT NULL, " +
              "RAWDATA27 SMALLINT NOT NULL, " +
              "RAWDATA28 SMALLINT NOT NULL, " +
              "CONFIDENCE TINYINT NOT NULL, " +
              "COMPARISON1 TINYINT NOT NULL, " +
              "COMPARISON2 TINYINT NOT NULL, " +
              "COMPARISON3 TINYINT NOT NULL, " +
              "COMPARISON4 TINYINT NOT NULL, " +
              "SIGNIFICANCE1 TINYINT NOT NULL, " +
              "SIGNIFICANCE2 TINYINT NOT NULL, " +
              "SIGNIFICANCE3 TINYINT NOT NULL, " +
              "SIGNIFICANCE4 TINYINT NOT NULL, " +
              "SIGNIFICANCE5 TINYINT NOT NULL, " +
              "SIGNIFICANCE6 TINYINT NOT NULL, " +
              "SIGNIFICANCE7 TINYINT NOT NULL, " +
              "COMMENTS1 VARCHAR(300) NOT NULL, " +
              "COMMENTS2 VARCHAR(300) NOT NULL, " +
              "COMMENTS3 VARCHAR(300) NOT NULL, " +
              "COMMENTS4 VARCHAR(300) NOT NULL, " +
              "COMMENTS5 VARCHAR(300) NOT NULL, " +
              "COMMENTS6 VARCHAR(300) NOT NULL, " +
              "COMMENTS7 VARCHAR(300) NOT NULL, " +
              "COMMENTS8 VARCHAR(300) NOT NULL, " +
              "COMMENTS9 VARCHAR(300) NOT NULL, " +
              "MODIFICATION BIGINT NOT NULL, " +
              "primary key (SESSIONID)" +
              ")");
        statement.close();
        
        // PERSONID is left out so the database assigns it; naming it in the array asks the driver
        // to return the generated value through getGeneratedKeys.
        insertPerson = con.prepareStatement("INSERT INTO WPPSI4PERSON " +
              "(FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, " +
              "STREET, STREETNUMBER, PLZ, DOMICILE, HANDEDNESS, TESTID, MODIFICATION) " +
              "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"PERSONID"});
        // Fourteen placeholders in the same order as the insert, plus a fifteenth for the PERSONID
        // in the WHERE clause.
        updatePerson = con.prepareStatement("UPDATE WPPSI4PERSON " +
              "SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, " +
              "SEX=?, STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, HANDEDNESS=?, TESTID=?, " +
              "MODIFICATION=? WHERE PERSONID = ?"); 
        loadPerson = con.prepareStatement("SELECT * FROM WPPSI4PERSON WHERE PERSONID = ?");
        loadSession = con.prepareStatement("SELECT * FROM WPPSI4SESSION WHERE SESSIONID = ?");
        // Used by getTestSessionIndexes(long) to list the sessions of one person.
        loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WPPSI4SESSION " +
            "WHERE PERSONID = ?");
        // Sixty-two placeholders: PERSONID first, then every session column in table order except
        // SESSIONID, which the database generates.
        insertSession = con.prepareStatement("INSERT INTO WPPSI4SESSION(" +
              "PERSONID, TESTYEAR, TESTMONTH, TESTDAY, AGEYEAR, AGEMONTH, AGEDAY, " +
              "TESTER, LOCATION, GRADE, SCHOOLNAME, DEGREE, " +
              "RAWDATA01, RAWDATA02, RAWDATA03, " +
              "RAWDATA04, RAWDATA05, RAWDATA06, " +
              "RAWDATA07, RAWDATA08, RAWDATA09, " +
              "RAWDATA10, RAWDATA11, RAWDATA12, " +
              "RAWDATA13, RAWDATA14, RAWDATA15, " +
              "RAWDATA16, RAWDATA17, RAWDATA18, " +
              "RAWDATA19, RAWDATA20, RAWDATA21, " +
              "RAWDATA22, RAWDATA23, RAWDATA24, " +
              "RAWDATA25, RAWDATA26, RAWDATA27, RAWDATA28, " +
              "CONFIDENCE, COMPARISON1, COMPARISON2, COMPARISON3, COMPARISON4, " +
              "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, SIGNIFICANCE4, SIGNIFICANCE5, " +
              "SIGNIFICANCE6, SIGNIFICANCE7, COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, " +
              "COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION) VALUES " +
              "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"SESSIONID"});
        // PERSONID is not in the SET list, so an update never moves a session to another person;
        // the sixty-second placeholder is the SESSIONID that selects the row.
        updateSession = con.prepareStatement("UPDATE WPPSI4SESSION SET " +
              "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGEYEAR=?, AGEMONTH=?, AGEDAY=?, " +
              "TESTER=?, LOCATION=?, GRADE=?, SCHOOLNAME=?, DEGREE=?, " +
              "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, " +
              "RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, " +
              "RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, " +
              "RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, " +
              "RAWDATA13=?, RAWDATA14=?, RAWDATA15=?, " +
              "RAWDATA16=?, RAWDATA17=?, RAWDATA18=?, " +
              "RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, " +
              "RAWDATA22=?, RAWDATA23=?, RAWDATA24=?, " +
              "RAWDATA25=?, RAWDATA26=?, RAWDATA27=?, RAWDATA28=?, " +
              "CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, COMPARISON3=?, COMPARISON4=?, " +
              "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, SIGNIFICANCE4=?, SIGNIFICANCE5=?, " +
              "SIGNIFICANCE6=?, SIGNIFICANCE7=?, COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, " +
              "COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=? " +
              "WHERE SESSIONID = ?");
        // Deletes a single session row by its key.
        removeSession = con.prepareStatement("DELETE FROM WPPSI4SESSION " +
            "WHERE (SESSIONID = ?)");
        
        // Shared by every session change to stamp the owning person with the time of the change.
        updateModification = con.prepareStatement("UPDATE WPPSI4PERSON SET MODIFICATION=? WHERE PERSONID = ?");
      }
      else if(postgresql)
      {
        // PostgreSQL: SERIAL provides the generated key, and the small flag columns use SMALLINT
        // because PostgreSQL has no TINYINT type.
        Statement statement = con.createStatement();
        statement.execute("CREATE TABLE IF NOT EXISTS WPPSI4PERSON" + 
              "(" +
              "PERSONID SERIAL PRIMARY KEY," + 
              "FIRSTNAME VARCHAR(100) NOT NULL," + 
              "LASTNAME VARCHAR(100) NOT NULL," +
              "BIRTHYEAR SMALLINT NOT NULL," +
              "BIRTHMONTH SMALLINT NOT NULL," + 
              "BIRTHDAY SMALLINT NOT NULL," +
              "COMMENTS VARCHAR(2000)," + 
              "SEX SMALLINT NOT NULL, " +
              "STREET VARCHAR(100) NOT NULL," +
              "STREETNUMBER VARCHAR(5) NOT NULL," +
              "PLZ INT NOT NULL," +
              "DOMICILE VARCHAR(100) NOT NULL," +
              "HANDEDNESS SMALLINT NOT NULL," + 
              "TESTID  VARCHAR(20) NOT NULL," + 
              "MODIFICATION BIGINT NOT NULL" +
              ")");
        statement.close();
        statement = con.createStatement();
        statement.execute("CREATE TABLE IF NOT EXISTS WPPSI4SESSION" +
              " (" +
              "SESSIONID SERIAL PRIMARY KEY," +
              "PERSONID BIGINT NOT NULL," +
              "TESTYEAR SMALLINT NOT NULL," +
              "TESTMONTH SMALLINT NOT NULL," +
              "TESTDAY SMALLINT NOT NULL," +
              "AGEYEAR SMALLINT NOT NULL," +
              "AGEMONTH SMALLINT NOT NULL," +
              "AGEDAY SMALLINT NOT NULL," +
              "TESTER VARCHAR(100) NOT NULL," +
              "LOCATION VARCHAR(100) NOT NULL," +
              "GRADE SMALLINT NOT NULL," +
              "SCHOOLNAME VARCHAR(100) NOT NULL," +
              "DEGREE SMALLINT NOT NULL," +
              "RAWDATA01 SMALLINT NOT NULL, " +
              "RAWDATA02 SMALLINT NOT NULL, " +
              "RAWDATA03 SMALLINT NOT NULL, " +
              "RAWDATA04 SMALLINT NOT NULL, " +
              "RAWDATA05 SMALLINT NOT NULL, " +
              "RAWDATA06 SMALLINT NOT NULL, " +
              "RAWDATA07 SMALLINT NOT NULL, " +
              "RAWDATA08 SMALLINT NOT NULL, " +
              "RAWDATA09 SMALLINT NOT NULL, " +
              "RAWDATA10 SMALLINT NOT NULL, " +
              "RAWDATA11 SMALLINT NOT NULL, " +
              "RAWDATA12 SMALLINT NOT NULL, " +
              "RAWDATA13 SMALLINT NOT NULL, " +
              "RAWDATA14 SMALLINT NOT NULL, " +
              "RAWDATA15 SMALLINT NOT NULL, " +
              "RAWDATA16 SMALLINT NOT NULL, " +
              "RAWDATA17 SMALLINT NOT NULL, " +
              "RAWDATA18 SMALLINT NOT NULL, " +
              "RAWDATA19 SMALLINT NOT NULL, " +
              "RAWDATA20 SMALLINT NOT NULL, " +
              "RAWDATA21 SMALLINT NOT NULL, " +
              "RAWDATA22 SMALLINT NOT NULL, " +
              "RAWDATA23 SMALLINT NOT NULL, " +
              "RAWDATA24 SMALLINT NOT NULL, " +
              "RAWDATA25 SMALLINT NOT NULL, " +
              "RAWDATA26 SMALLINT NOT NULL, " +
              "RAWDATA27 SMALLINT NOT NULL, " +
              "RAWDATA28 SMALLINT NOT NULL, " +
              "CONFIDENCE SMALLINT NOT NULL, " +
              "COMPARISON1 SMALLINT NOT NULL, " +
              "COMPARISON2 SMALLINT NOT NULL, " +
              "COMPARISON3 SMALLINT NOT NULL, " +
              "COMPARISON4 SMALLINT NOT NULL, " +
              "SIGNIFICANCE1 SMALLINT NOT NULL, " +
              "SIGNIFICANCE2 SMALLINT NOT NULL, " +
              "SIGNIFICANCE3 SMALLINT NOT NULL, " +
              "SIGNIFICANCE4 SMALLINT NOT NULL, " +
              "SIGNIFICANCE5 SMALLINT NOT NULL, " +
              "SIGNIFICANCE6 SMALLINT NOT NULL, " +
              "SIGNIFICANCE7 SMALLINT NOT NULL, " +
              "COMMENTS1 VARCHAR(300) NOT NULL, " +
              "COMMENTS2 VARCHAR(300) NOT NULL, " +
              "COMMENTS3 VARCHAR(300) NOT NULL, " +
              "COMMENTS4 VARCHAR(300) NOT NULL, " +
              "COMMENTS5 VARCHAR(300) NOT NULL, " +
              "COMMENTS6 VARCHAR(300) NOT NULL, " +
              "COMMENTS7 VARCHAR(300) NOT NULL, " +
              "COMMENTS8 VARCHAR(300) NOT NULL, " +
              "COMMENTS9 VARCHAR(300) NOT NULL, " +
              "MODIFICATION BIGINT NOT NULL" +
              ")");
        statement.close();
        
        // The generated-key column is named in lower case, matching how PostgreSQL stores unquoted
        // identifiers.
        insertPerson = con.prepareStatement("INSERT INTO WPPSI4PERSON " +
              "(FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, " +
              "STREET, STREETNUMBER, PLZ, DOMICILE, HANDEDNESS, TESTID, MODIFICATION) " +
              "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"personid"});
        updatePerson = con.prepareStatement("UPDATE WPPSI4PERSON " +
              "SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, " +
              "SEX=?, STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, HANDEDNESS=?, TESTID=?, " +
              "MODIFICATION=? WHERE PERSONID = ?"); 
        loadPerson = con.prepareStatement("SELECT * FROM WPPSI4PERSON WHERE PERSONID = ?");
        loadSession = con.prepareStatement("SELECT * FROM WPPSI4SESSION WHERE SESSIONID = ?");
        loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WPPSI4SESSION " +
            "WHERE PERSONID = ?");
        insertSession = con.prepareStatement("INSERT INTO WPPSI4SESSION(" +
              "PERSONID, TESTYEAR, TESTMONTH, TESTDAY, AGEYEAR, AGEMONTH, AGEDAY, " +
              "TESTER, LOCATION, GRADE, SCHOOLNAME, DEGREE, " +
              "RAWDATA01, RAWDATA02, RAWDATA03, " +
              "RAWDATA04, RAWDATA05, RAWDATA06, " +
              "RAWDATA07, RAWDATA08, RAWDATA09, " +
              "RAWDATA10, RAWDATA11, RAWDATA12, " +
              "RAWDATA13, RAWDATA14, RAWDATA15, " +
              "RAWDATA16, RAWDATA17, RAWDATA18, " +
              "RAWDATA19, RAWDATA20, RAWDATA21, " +
              "RAWDATA22, RAWDATA23, RAWDATA24, " +
              "RAWDATA25, RAWDATA26, RAWDATA27, RAWDATA28, " +
              "CONFIDENCE, COMPARISON1, COMPARISON2, COMPARISON3, COMPARISON4, " +
              "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, SIGNIFICANCE4, SIGNIFICANCE5, " +
              "SIGNIFICANCE6, SIGNIFICANCE7, COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, " +
              "COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION) VALUES " +
              "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"sessionid"});
        updateSession = con.prepareStatement("UPDATE WPPSI4SESSION SET " +
              "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGEYEAR=?, AGEMONTH=?, AGEDAY=?, " +
              "TESTER=?, LOCATION=?, GRADE=?, SCHOOLNAME=?, DEGREE=?, " +
              "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, " +
              "RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, " +
              "RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, " +
              "RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, " +
              "RAWDATA13=?, RAWDATA14=?, RAWDATA15=?, " +
              "RAWDATA16=?, RAWDATA17=?, RAWDATA18=?, " +
              "RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, " +
              "RAWDATA22=?, RAWDATA23=?, RAWDATA24=?, " +
              "RAWDATA25=?, RAWDATA26=?, RAWDATA27=?, RAWDATA28=?, " +
              "CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, COMPARISON3=?, COMPARISON4=?, " +
              "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, SIGNIFICANCE4=?, SIGNIFICANCE5=?, " +
              "SIGNIFICANCE6=?, SIGNIFICANCE7=?, COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, " +
              "COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=? " +
              "WHERE SESSIONID = ?");
        removeSession = con.prepareStatement("DELETE FROM WPPSI4SESSION " +
            "WHERE (SESSIONID = ?)");
        
        updateModification = con.prepareStatement("UPDATE WPPSI4PERSON SET MODIFICATION=? WHERE PERSONID = ?");
      }
      else if(mssql)
      {
        // SQL Server: the table is created only when SYSOBJECTS lists no user table (XTYPE 'U') of
        // that name, and IDENTITY provides the generated key.
        Statement statement = con.createStatement();
        statement.execute("IF NOT EXISTS "
            + "(SELECT * FROM SYSOBJECTS WHERE NAME='WPPSI4PERSON' AND XTYPE='U') "
            + "CREATE TABLE WPPSI4PERSON" + 
              "(" +
              "PERSONID INT IDENTITY NOT NULL PRIMARY KEY," + 
              "FIRSTNAME VARCHAR(100) NOT NULL," + 
              "LASTNAME VARCHAR(100) NOT NULL," +
              "BIRTHYEAR SMALLINT NOT NULL," +
              "BIRTHMONTH SMALLINT NOT NULL," + 
              "BIRTHDAY SMALLINT NOT NULL," +
              "COMMENTS VARCHAR(2000)," + 
              "SEX TINYINT NOT NULL, " +
              "STREET VARCHAR(100) NOT NULL," +
              "STREETNUMBER VARCHAR(5) NOT NULL," +
              "PLZ INT NOT NULL," +
              "DOMICILE VARCHAR(100) NOT NULL," +
              "HANDEDNESS TINYINT NOT NULL," + 
              "TESTID  VARCHAR(20) NOT NULL," + 
              "MODIFICATION BIGINT NOT NULL" +
              ")");
        statement.close();
        statement = con.createStatement();
        statement.execute("IF NOT EXISTS "
            + "(SELECT * FROM SYSOBJECTS WHERE NAME='WPPSI4SESSION' AND XTYPE='U') "
            + "CREATE TABLE WPPSI4SESSION" +
              " (" +
              "SESSIONID INT IDENTITY NOT NULL PRIMARY KEY," +
              "PERSONID BIGINT NOT NULL," +
              "TESTYEAR SMALLINT NOT NULL," +
              "TESTMONTH SMALLINT NOT NULL," +
              "TESTDAY SMALLINT NOT NULL," +
              "AGEYEAR SMALLINT NOT NULL," +
              "AGEMONTH SMALLINT NOT NULL," +
              "AGEDAY SMALLINT NOT NULL," +
              "TESTER VARCHAR(100) NOT NULL," +
              "LOCATION VARCHAR(100) NOT NULL," +
              "GRADE SMALLINT NOT NULL," +
              "SCHOOLNAME VARCHAR(100) NOT NULL," +
              "DEGREE SMALLINT NOT NULL," +
              "RAWDATA01 SMALLINT NOT NULL, " +
              "RAWDATA02 SMALLINT NOT NULL, " +
              "RAWDATA03 SMALLINT NOT NULL, " +
              "RAWDATA04 SMALLINT NOT NULL, " +
              "RAWDATA05 SMALLINT NOT NULL, " +
              "RAWDATA06 SMALLINT NOT NULL, " +
              "RAWDATA07 SMALLINT NOT NULL, " +
              "RAWDATA08 SMALLINT NOT NULL, " +
              "RAWDATA09 SMALLINT NOT NULL, " +
              "RAWDATA10 SMALLINT NOT NULL, " +
              "RAWDATA11 SMALLINT NOT NULL, " +
              "RAWDATA12 SMALLINT NOT NULL, " +
              "RAWDATA13 SMALLINT NOT NULL, " +
              "RAWDATA14 SMALLINT NOT NULL, " +
              "RAWDATA15 SMALLINT NOT NULL, " +
              "RAWDATA16 SMALLINT NOT NULL, " +
              "RAWDATA17 SMALLINT NOT NULL, " +
              "RAWDATA18 SMALLINT NOT NULL, " +
              "RAWDATA19 SMALLINT NOT NULL, " +
              "RAWDATA20 SMALLINT NOT NULL, " +
              "RAWDATA21 SMALLINT NOT NULL, " +
              "RAWDATA22 SMALLINT NOT NULL, " +
              "RAWDATA23 SMALLINT NOT NULL, " +
              "RAWDATA24 SMALLINT NOT NULL, " +
              "RAWDATA25 SMALLINT NOT NULL, " +
              "RAWDATA26 SMALLINT NOT NULL, " +
              "RAWDATA27 SMALLINT NOT NULL, " +
              "RAWDATA28 SMALLINT NOT NULL, " +
              "CONFIDENCE TINYINT NOT NULL, " +
              "COMPARISON1 TINYINT NOT NULL, " +
              "COMPARISON2 TINYINT NOT NULL, " +
              "COMPARISON3 TINYINT NOT NULL, " +
              "COMPARISON4 TINYINT NOT NULL, " +
              "SIGNIFICANCE1 TINYINT NOT NULL, " +
              "SIGNIFICANCE2 TINYINT NOT NULL, " +
              "SIGNIFICANCE3 TINYINT NOT NULL, " +
              "SIGNIFICANCE4 TINYINT NOT NULL, " +
              "SIGNIFICANCE5 TINYINT NOT NULL, " +
              "SIGNIFICANCE6 TINYINT NOT NULL, " +
              "SIGNIFICANCE7 TINYINT NOT NULL, " +
              "COMMENTS1 VARCHAR(300) NOT NULL, " +
              "COMMENTS2 VARCHAR(300) NOT NULL, " +
              "COMMENTS3 VARCHAR(300) NOT NULL, " +
              "COMMENTS4 VARCHAR(300) NOT NULL, " +
              "COMMENTS5 VARCHAR(300) NOT NULL, " +
              "COMMENTS6 VARCHAR(300) NOT NULL, " +
              "COMMENTS7 VARCHAR(300) NOT NULL, " +
              "COMMENTS8 VARCHAR(300) NOT NULL, " +
              "COMMENTS9 VARCHAR(300) NOT NULL, " +
              "MODIFICATION BIGINT NOT NULL" +
              ")");
        statement.close();
        
        // As in the PostgreSQL branch, the generated-key column is requested in lower case.
        insertPerson = con.prepareStatement("INSERT INTO WPPSI4PERSON " +
              "(FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, " +
              "STREET, STREETNUMBER, PLZ, DOMICILE, HANDEDNESS, TESTID, MODIFICATION) " +
              "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"personid"});
        updatePerson = con.prepareStatement("UPDATE WPPSI4PERSON " +
              "SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, " +
              "SEX=?, STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, HANDEDNESS=?, TESTID=?, " +
              "MODIFICATION=? WHERE PERSONID = ?"); 
        loadPerson = con.prepareStatement("SELECT * FROM WPPSI4PERSON WHERE PERSONID = ?");
        loadSession = con.prepareStatement("SELECT * FROM WPPSI4SESSION WHERE SESSIONID = ?");
        loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WPPSI4SESSION " +
            "WHERE PERSONID = ?");
        insertSession = con.prepareStatement("INSERT INTO WPPSI4SESSION(" +
              "PERSONID, TESTYEAR, TESTMONTH, TESTDAY, AGEYEAR, AGEMONTH, AGEDAY, " +
              "TESTER, LOCATION, GRADE, SCHOOLNAME, DEGREE, " +
              "RAWDATA01, RAWDATA02, RAWDATA03, " +
              "RAWDATA04, RAWDATA05, RAWDATA06, " +
              "RAWDATA07, RAWDATA08, RAWDATA09, " +
              "RAWDATA10, RAWDATA11, RAWDATA12, " +
              "RAWDATA13, RAWDATA14, RAWDATA15, " +
              "RAWDATA16, RAWDATA17, RAWDATA18, " +
              "RAWDATA19, RAWDATA20, RAWDATA21, " +
              "RAWDATA22, RAWDATA23, RAWDATA24, " +
              "RAWDATA25, RAWDATA26, RAWDATA27, RAWDATA28, " +
              "CONFIDENCE, COMPARISON1, COMPARISON2, COMPARISON3, COMPARISON4, " +
              "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, SIGNIFICANCE4, SIGNIFICANCE5, " +
              "SIGNIFICANCE6, SIGNIFICANCE7, COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, " +
              "COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION) VALUES " +
              "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"sessionid"});
        updateSession = con.prepareStatement("UPDATE WPPSI4SESSION SET " +
              "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGEYEAR=?, AGEMONTH=?, AGEDAY=?, " +
              "TESTER=?, LOCATION=?, GRADE=?, SCHOOLNAME=?, DEGREE=?, " +
              "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, " +
              "RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, " +
              "RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, " +
              "RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, " +
              "RAWDATA13=?, RAWDATA14=?, RAWDATA15=?, " +
              "RAWDATA16=?, RAWDATA17=?, RAWDATA18=?, " +
              "RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, " +
              "RAWDATA22=?, RAWDATA23=?, RAWDATA24=?, " +
              "RAWDATA25=?, RAWDATA26=?, RAWDATA27=?, RAWDATA28=?, " +
              "CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, COMPARISON3=?, COMPARISON4=?, " +
              "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, SIGNIFICANCE4=?, SIGNIFICANCE5=?, " +
              "SIGNIFICANCE6=?, SIGNIFICANCE7=?, COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, " +
              "COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=? " +
              "WHERE SESSIONID = ?");
        removeSession = con.prepareStatement("DELETE FROM WPPSI4SESSION " +
            "WHERE (SESSIONID = ?)");
        
        updateModification = con.prepareStatement("UPDATE WPPSI4PERSON SET MODIFICATION=? WHERE PERSONID = ?");
      }
      else // H2
      {
        // H2: the IDENTITY column type provides the generated key.
        Statement statement = con.createStatement();
        statement.execute("CREATE TABLE IF NOT EXISTS WPPSI4PERSON" + 
              "(" +
              "PERSONID IDENTITY PRIMARY KEY," + 
              "FIRSTNAME VARCHAR(100) NOT NULL," + 
              "LASTNAME VARCHAR(100) NOT NULL," +
              "BIRTHYEAR SMALLINT NOT NULL," +
              "BIRTHMONTH SMALLINT NOT NULL," + 
              "BIRTHDAY SMALLINT NOT NULL," +
              "COMMENTS VARCHAR(2000)," + 
              "SEX TINYINT NOT NULL, " +
              "STREET VARCHAR(100) NOT NULL," +
              "STREETNUMBER VARCHAR(5) NOT NULL," +
              "PLZ INT NOT NULL," +
              "DOMICILE VARCHAR(100) NOT NULL," +
              "HANDEDNESS TINYINT NOT NULL," + 
              "TESTID  VARCHAR(20) NOT NULL," + 
              "MODIFICATION BIGINT NOT NULL" +
              ")");
        statement.close();
        statement = con.createStatement();
        statement.execute("CREATE TABLE IF NOT EXISTS WPPSI4SESSION" +
              " (" +
              "SESSIONID IDENTITY PRIMARY KEY," +
              "PERSONID BIGINT NOT NULL," +
              "TESTYEAR SMALLINT NOT NULL," +
              "TESTMONTH SMALLINT NOT NULL," +
              "TESTDAY SMALLINT NOT NULL," +
              "AGEYEAR SMALLINT NOT NULL," +
              "AGEMONTH SMALLINT NOT NULL," +
              "AGEDAY SMALLINT NOT NULL," +
              "TESTER VARCHAR(100) NOT NULL," +
              "LOCATION VARCHAR(100) NOT NULL," +
              "GRADE SMALLINT NOT NULL," +
              "SCHOOLNAME VARCHAR(100) NOT NULL," +
              "DEGREE SMALLINT NOT NULL," +
              "RAWDATA01 SMALLINT NOT NULL, " +
              "RAWDATA02 SMALLINT NOT NULL, " +
              "RAWDATA03 SMALLINT NOT NULL, " +
              "RAWDATA04 SMALLINT NOT NULL, " +
              "RAWDATA05 SMALLINT NOT NULL, " +
              "RAWDATA06 SMALLINT NOT NULL, " +
              "RAWDATA07 SMALLINT NOT NULL, " +
              "RAWDATA08 SMALLINT NOT NULL, " +
              "RAWDATA09 SMALLINT NOT NULL, " +
              "RAWDATA10 SMALLINT NOT NULL, " +
              "RAWDATA11 SMALLINT NOT NULL, " +
              "RAWDATA12 SMALLINT NOT NULL, " +
              "RAWDATA13 SMALLINT NOT NULL, " +
              "RAWDATA14 SMALLINT NOT NULL, " +
              "RAWDATA15 SMALLINT NOT NULL, " +
              "RAWDATA16 SMALLINT NOT NULL, " +
              "RAWDATA17 SMALLINT NOT NULL, " +
              "RAWDATA18 SMALLINT NOT NULL, " +
              "RAWDATA19 SMALLINT NOT NULL, " +
              "RAWDATA20 SMALLINT NOT NULL, " +
              "RAWDATA21 SMALLINT NOT NULL, " +
              "RAWDATA22 SMALLINT NOT NULL, " +
              "RAWDATA23 SMALLINT NOT NULL, " +
              "RAWDATA24 SMALLINT NOT NULL, " +
              "RAWDATA25 SMALLINT NOT NULL, " +
              "RAWDATA26 SMALLINT NOT NULL, " +
              "RAWDATA27 SMALLINT NOT NULL, " +
              "RAWDATA28 SMALLINT NOT NULL, " +
              "CONFIDENCE TINYINT NOT NULL, " +
              "COMPARISON1 TINYINT NOT NULL, " +
              "COMPARISON2 TINYINT NOT NULL, " +
              "COMPARISON3 TINYINT NOT NULL, " +
              "COMPARISON4 TINYINT NOT NULL, " +
              "SIGNIFICANCE1 TINYINT NOT NULL, " +
              "SIGNIFICANCE2 TINYINT NOT NULL, " +
              "SIGNIFICANCE3 TINYINT NOT NULL, " +
              "SIGNIFICANCE4 TINYINT NOT NULL, " +
              "SIGNIFICANCE5 TINYINT NOT NULL, " +
              "SIGNIFICANCE6 TINYINT NOT NULL, " +
              "SIGNIFICANCE7 TINYINT NOT NULL, " +
              "COMMENTS1 VARCHAR(300) NOT NULL, " +
              "COMMENTS2 VARCHAR(300) NOT NULL, " +
              "COMMENTS3 VARCHAR(300) NOT NULL, " +
              "COMMENTS4 VARCHAR(300) NOT NULL, " +
              "COMMENTS5 VARCHAR(300) NOT NULL, " +
              "COMMENTS6 VARCHAR(300) NOT NULL, " +
              "COMMENTS7 VARCHAR(300) NOT NULL, " +
              "COMMENTS8 VARCHAR(300) NOT NULL, " +
              "COMMENTS9 VARCHAR(300) NOT NULL, " +
              "MODIFICATION BIGINT NOT NULL" +
              ")");
        statement.close();
        
        updateModification = con.prepareStatement("UPDATE WPPSI4PERSON SET MODIFICATION=? WHERE PERSONID = ?");
        // Unlike the other branches, no key column name is passed here: the inserts ask for the
        // generated keys, and insertPerson reads the first one from getGeneratedKeys.
        insertPerson = con.prepareStatement("INSERT INTO WPPSI4PERSON " +
              "(FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, " +
              "STREET, STREETNUMBER, PLZ, DOMICILE, HANDEDNESS, TESTID, MODIFICATION) " +
              "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        updatePerson = con.prepareStatement("UPDATE WPPSI4PERSON " +
              "SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, " +
              "SEX=?, STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, HANDEDNESS=?, TESTID=?, " +
              "MODIFICATION=? WHERE PERSONID = ?"); 
        loadPerson = con.prepareStatement("SELECT * FROM WPPSI4PERSON WHERE PERSONID = ?");
        loadSession = con.prepareStatement("SELECT * FROM WPPSI4SESSION WHERE SESSIONID = ?");
        loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WPPSI4SESSION " +
            "WHERE PERSONID = ?");
        // The session insert also asks for generated keys, which insertTestSession reads in the
        // same way insertPerson does.
        insertSession = con.prepareStatement("INSERT INTO WPPSI4SESSION(" +
              "PERSONID, TESTYEAR, TESTMONTH, TESTDAY, AGEYEAR, AGEMONTH, AGEDAY, " +
              "TESTER, LOCATION, GRADE, SCHOOLNAME, DEGREE, " +
              "RAWDATA01, RAWDATA02, RAWDATA03, " +
              "RAWDATA04, RAWDATA05, RAWDATA06, " +
              "RAWDATA07, RAWDATA08, RAWDATA09, " +
              "RAWDATA10, RAWDATA11, RAWDATA12, " +
              "RAWDATA13, RAWDATA14, RAWDATA15, " +
              "RAWDATA16, RAWDATA17, RAWDATA18, " +
              "RAWDATA19, RAWDATA20, RAWDATA21, " +
              "RAWDATA22, RAWDATA23, RAWDATA24, " +
              "RAWDATA25, RAWDATA26, RAWDATA27, RAWDATA28, " +
              "CONFIDENCE, COMPARISON1, COMPARISON2, COMPARISON3, COMPARISON4, " +
              "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, SIGNIFICANCE4, SIGNIFICANCE5, " +
              "SIGNIFICANCE6, SIGNIFICANCE7, COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, " +
              "COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION) VALUES " +
              "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
              "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        updateSession = con.prepareStatement("UPDATE WPPSI4SESSION SET " +
              "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGEYEAR=?, AGEMONTH=?, AGEDAY=?, " +
              "TESTER=?, LOCATION=?, GRADE=?, SCHOOLNAME=?, DEGREE=?, " +
              "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, " +
              "RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, " +
              "RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, " +
              "RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, " +
              "RAWDATA13=?, RAWDATA14=?, RAWDATA15=?, " +
              "RAWDATA16=?, RAWDATA17=?, RAWDATA18=?, " +
              "RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, " +
              "RAWDATA22=?, RAWDATA23=?, RAWDATA24=?, " +
              "RAWDATA25=?, RAWDATA26=?, RAWDATA27=?, RAWDATA28=?, " +
              "CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, COMPARISON3=?, COMPARISON4=?, " +
              "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, SIGNIFICANCE4=?, SIGNIFICANCE5=?, " +
              "SIGNIFICANCE6=?, SIGNIFICANCE7=?, COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, " +
              "COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=? " +
              "WHERE SESSIONID = ?");
        removeSession = con.prepareStatement("DELETE FROM WPPSI4SESSION " +
            "WHERE (SESSIONID = ?)");
      }
    }
    catch(Exception e)
    {
      // Only shown to the user; the constructor does not learn about the failure and still treats
      // the connection as established.
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
    }
  }
  
  /**
   * Aktualisiert das Änderungsdatum.
   * @param personID ID der Person.
   */
  private void updateModification(long personID)
  {
    // Sets the person's MODIFICATION column to the current time. Errors are swallowed so that the
    // session operation that called it still runs; an unknown personID updates no row and raises
    // no error.
    try
    {
      // Milliseconds since the epoch fit the BIGINT column.
      updateModification.setLong(1, System.currentTimeMillis());
      updateModification.setLong(2, personID);
      updateModification.execute();
      // Run only after a successful execute; the next call sets both parameters again in any case.
      updateModification.clearParameters();
    }
    catch (Exception e)
    { }
  }
  
  @Override
  public long insertPerson(Person person)
  {
    // -1 is the value returned when the insert fails.
    long id = -1;
    try
    {
      // Each text is cut to its column width, for example 100 characters for names; a null text
      // makes chop throw, which ends in the catch below and returns -1.
      insertPerson.setString(1, chop(person.getFirstName(), 100));
      insertPerson.setString(2, chop(person.getLastName(), 100));
      // Birthday index 0 is the year, 1 the month and 2 the day, matching BIRTHYEAR, BIRTHMONTH
      // and BIRTHDAY.
      insertPerson.setInt(3, person.getBirthDay(0));
      insertPerson.setInt(4, person.getBirthDay(1));
      insertPerson.setInt(5, person.getBirthDay(2));
      insertPerson.setString(6, chop(person.getComment(), 2000));
      insertPerson.setInt(7, person.getSex());
      insertPerson.setString(8, chop(person.getStreet(), 100));
      insertPerson.setString(9, chop(person.getStreetNumber(), 5));
      insertPerson.setInt(10, person.getPlz());
      insertPerson.setString(11, chop(person.getDomicile(), 100));
      insertPerson.setInt(12, person.getHandedness());
      insertPerson.setString(13, chop(person.getTestPersonID(), 20));
      // A new person starts with the insert time as its modification stamp.
      insertPerson.setLong(14, System.currentTimeMillis());
      
      insertPerson.execute();
      // The result holds one row for the single inserted record; next moves onto it, and column 1
      // is the PERSONID the database assigned.
      ResultSet generatedKeys = insertPerson.getGeneratedKeys();
      generatedKeys.next();
      id = generatedKeys.getLong(1);
      // Cleared only on success; a failed call leaves its values bound, but the next call
      // overwrites all fourteen.
      insertPerson.clearParameters();
      return id;
    }
    catch (Exception e)
    {
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
      return -1;
    }
  }
  @Override
  public String updatePerson(Person person)
  {
    // An empty string signals success; only the catch block puts text into it.
    String log = "";
    try
    {
      updatePerson.setString(1, chop(person.getFirstName(), 100));
      updatePerson.setString(2, chop(person.getLastName(), 100));
      updatePerson.setInt(3, person.getBirthDay(0));
      updatePerson.setInt(4, person.getBirthDay(1));
      updatePerson.setInt(5, person.getBirthDay(2));
      updatePerson.setString(6, chop(person.getComment(), 2000));
      updatePerson.setInt(7, person.getSex());
      updatePerson.setString(8, chop(person.getStreet(), 100));
      updatePerson.setString(9, chop(person.getStreetNumber(), 5));
      updatePerson.setInt(10, person.getPlz());
      updatePerson.setString(11, chop(person.getDomicile(), 100));
      updatePerson.setInt(12, person.getHandedness());
      updatePerson.setString(13, chop(person.getTestPersonID(), 20));
      // Each update refreshes the modification stamp, as inserts do.
      updatePerson.setLong(14, System.currentTimeMillis());
      // The person's id selects the row; if no row has that id, nothing changes and the log stays
      // empty.
      updatePerson.setLong(15, person.getId());
      
      updatePerson.execute();
      updatePerson.clearParameters();
    }
    catch (Exception e)
    {
      // The message names the person and carries the driver's error text.
      log = "Die Daten der Person " + person.getName() + " konnten nicht übernommen werden.\n\n"
          + "Fehlercode: " + e.getLocalizedMessage();
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
    }
    return log;
  }

  @Override
  public ArrayList<PersonLabel> getPersonLabels()
  {
    // Returned even after an error, holding whatever rows were read before the failure.
    ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();
    // try-with-resources closes both the result set and the statement, also when reading fails.
    try (Statement getPersons = con.createStatement();
         ResultSet rs = getPersons.executeQuery("select * from WPPSI4PERSON"))
    {
      while(rs.next())
      {
        // The label takes the key from column 1 as an int, the first and last names from columns 2
        // and 3, and a date string built from columns 6, 5 and 4 as day.month.year without zero
        // padding; day 5 and month 11 give a string starting with "5.11.".
        personList.add(new PersonLabel(rs.getInt(1),
                                       rs.getString(2),
                                       rs.getString(3),
                                       rs.getString(6) + "." + rs.getString(5) + "." + rs.getString(4)));
      }
    }
    catch(Exception e)
    {
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
    }
    // Sorted here after loading, so the list comes back in the comparator's order rather than the
    // database's.
    Collections.sort(personList, new AscendingPersonComparator());
    return personList;
  }

  @Override
  public ArrayList<SessionLabel> getTestSessionLabels(long personid)
  {
    // Empty when the person has no sessions or when the query fails.
    ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();
    try (Statement getSessions = con.createStatement();
         ResultSet rs = getSessions.executeQuery("select * from WPPSI4SESSION where personid = " + personid))
    {
      while(rs.next())
      {
        // Session key, person key, and the test year, month and day from columns 3 to 5; the rows
        // are not sorted.
        sessionList.add(new SessionLabel(rs.getLong(1),
                                         rs.getLong(2), 
                                         rs.getInt(3), 
                                         rs.getInt(4), 
                                         rs.getInt(5)));
      }
    }
    catch(Exception e)
    {
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
    }
    return sessionList;
  }
  
  @Override
  public Person getPerson(long id)
  {
    // A new object filled from the row; it is returned only when every column was read.
    Person person = new Person();
    try
    {
      loadPerson.setLong(1, id);
      final ResultSet rs = loadPerson.executeQuery();
      // The result of next is not tested: when no row has this id, the first getLong throws
      // SQLException, the dialog is shown and null is returned.
      rs.next();
      
      person.setId(rs.getLong(1)); 
      person.setFirstName(rs.getString(2));
      person.setLastName(rs.getString(3));
      // Same layout as in insertPerson: year, month, day at indexes 0, 1 and 2.
      int[] birthday = new int[3];
      birthday[0] = rs.getInt(4);
      birthday[1] = rs.getInt(5);
      birthday[2] = rs.getInt(6);
      person.setBirthDay(birthday);
      person.setComment(rs.getString(7));
      person.setSex(rs.getInt(8));
      person.setStreet(rs.getString(9));
      person.setStreetNumber(rs.getString(10));
      person.setPlz(rs.getInt(11));
      person.setDomicile(rs.getString(12));
      person.setHandedness(rs.getInt(13));
      person.setTestPersonID(rs.getString(14));
      // Column 15 holds the time of the last change, set by the inserts, updates and
      // updateModification.
      person.setModification(rs.getLong(15));
      
      return person;
    }
    catch(Exception e)
    {
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
    }
    // Reached only after a failure.
    return null;
  }

  @Override
  public TestSession getTestSession(long sessionid)
  {
    // Filled column by column in table order; see the positions noted below.
    TestSession session = new TestSession();
    try
    {
      loadSession.setLong(1, sessionid);
      final ResultSet rs = loadSession.executeQuery();
      // As in getPerson, a missing row makes the first column read throw, so the method shows the
      // dialog and returns null.
      rs.next();
      session.setTestSessionID(rs.getLong(1));
      session.setPersonID(rs.getLong(2));
      // Year, month and day of the test from columns 3 to 5, followed by the age parts from
      // columns 6 to 8.
      int[] testdate = {rs.getInt(3), rs.getInt(4), rs.getInt(5)};
      session.setTestDay(testdate);
      int[] age = {rs.getInt(6), rs.getInt(7), rs.getInt(8)};
      session.setAge(age);
      session.setTester(rs.getString(9));
      session.setLocation(rs.getString(10));
      session.setGrade(rs.getInt(11));
      session.setSchoolName(rs.getString(12));
      session.setDegree(rs.getInt(13));
      // Raw values sit in columns 14 to 41: i = 0 reads column 14 (RAWDATA01) and i = 27 reads
      // column 41 (RAWDATA28).
      for(int i = 0; i < 28; i++)
      {
        session.setRawData(i, rs.getInt(i + 14));
      }
      // Column 42 directly follows the 28 raw values.
      session.setConfidence(rs.getInt(42));
      for(int i = 0; i < 4; i++)
      {
        // Comparisons come from columns 43 to 46.
        session.setComparison(i, rs.getInt(43 + i));
      }
      for(int i = 0; i < 7; i++)
      {
        // Significances come from columns 47 to 53.
        session.setSignificance(i, rs.getInt(47 + i));
      }
      String[] comments = new String[9];
      for(int i = 0; i < comments.length; i++)
      {
        // Comments come from columns 54 to 62.
        comments[i] = rs.getString(i + 54);
      }
      session.setComments(comments);
      // Column 63 is the last one, MODIFICATION.
      session.setModification(rs.getLong(63));
      return session;
    }
    catch(Exception ex)
    {
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", ex).setVisible(true);
    }
    return null;
  }
  
  @Override
  public TestSession[] getTestSessions(long personid)
  {
    // Issues one query for the labels and then one query per session; a session that fails to load
    // leaves null in its slot, and the array keeps the order of the labels.
    ArrayList<SessionLabel> labels = getTestSessionLabels(personid);
    TestSession[] sessions = new TestSession[labels.size()];
    for(int i = 0; i < sessions.length; i++)
    {
      sessions[i] = getTestSession(labels.get(i).getSessionID());
    }
    return sessions;
  }

  @Override
  public long[] getTestSessionIndexes(long personid)
  {
    ArrayList<Long> indexes = new ArrayList<Long>();
    try
    {
      // Errors are only printed, so the result then holds the keys read before the failure, or
      // none.
      loadSessionsOfPerson.setLong(1, personid);
      final ResultSet rs = loadSessionsOfPerson.executeQuery();
      while(rs.next())
      {
        // Column 1 is SESSIONID.
        indexes.add(rs.getLong(1));
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    } 
    
    // Copies the boxed list into a primitive array of the same length; an empty list gives an
    // empty array.
    long ind[] = new long[indexes.size()];
    for(int i = 0; i < ind.length; i++)
    {
      ind[i] = indexes.get(i);
    }
    return ind;
  }
  
  @Override
  public long[] getTestSessionIndexes()
  {
    ArrayList<Long> indexes = new ArrayList<Long>();
    // Lists the keys of all sessions of all persons, in the order the database returns them.
    try (Statement statement = con.createStatement();
         ResultSet rs = statement.executeQuery("SELECT * FROM WPPSI4SESSION"))
    {
      while(rs.next())
      {
        indexes.add(rs.getLong(1));
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    } 
    
    long ind[] = new long[indexes.size()];
    for(int i = 0; i < ind.length; i++)
    {
      ind[i] = indexes.get(i);
    }
    return ind;
  }

  @Override
  public String removePerson(long id)
  {
    String log = "";
    try
    {
      // Sessions are removed one at a time first, and each removal also stamps the person that is
      // about to be deleted; their log strings are concatenated and stay empty while all succeed.
      long[] indexes = getTestSessionIndexes(id);
      for(int i = 0; i < indexes.length; i++)
      {
        log = log + removeTestSession(indexes[i]);
      }
      Statement deletePerson = con.createStatement();
      // The person id is concatenated into the SQL text because this statement is not prepared.
      deletePerson.execute("delete from WPPSI4PERSON where (personid = " + id + ")");
      // Deletes any session rows still linked to this person, such as ones whose single removal
      // above did not go through.
      deletePerson.execute("delete from WPPSI4SESSION where(personid = " + id +")");
      deletePerson.close();
      return log;
    }
    catch (Exception e)
    {
      // Replaces the log built so far, so the messages of earlier session removals are dropped.
      log = "Der Datensatz konnte nicht gelöscht werden.\n\n"
          + "Fehlercode: " + e.getLocalizedMessage();
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
    }
    return log;
  }

  @Override
  public long insertTestSession(long personid, TestSession testsession)
  {
    // The person's stamp is updated before the insert runs, so it changes even when the insert
    // then fails.
    updateModification(personid);
    long id = -1;
    try
    {
      insertSession.setLong(1, personid);
      insertSession.setInt(2, testsession.getTestDay(0));
      insertSession.setInt(3, testsession.getTestDay(1));
      insertSession.setInt(4, testsession.getTestDay(2));
      insertSession.setInt(5, testsession.getAge(0));
      insertSession.setInt(6, testsession.getAge(1));
      insertSession.setInt(7, testsession.getAge(2));
      insertSession.setString(8, chop(testsession.getTester(), 100));
      insertSession.setString(9, chop(testsession.getLocation(), 100));
      insertSession.setInt(10, testsession.getGrade());
      insertSession.setString(11, chop(testsession.getSchoolName(), 100));
      insertSession.setInt(12, testsession.getDegree());
      for(int i = 0; i < 28; i++)
      {
        // Raw values take placeholders 13 to 40: i = 0 binds 13 (RAWDATA01) and i = 27 binds 40
        // (RAWDATA28).
        insertSession.setInt(13 + i, testsession.getRawData(i));
      }
      // Placeholder 41 is the confidence, directly after the raw values.
      insertSession.setInt(41, testsession.getConfidence());
      for(int i = 0; i < 4; i++)
      {
        // Comparisons take placeholders 42 to 45.
        insertSession.setInt(42 + i, testsession.getComparison(i));
      }
      for(int i = 0; i < 7; i++)
      {
        // Significances take placeholders 46 to 52.
        insertSession.setInt(46 + i, testsession.getSignificance(i));
      }
      for(int i = 0; i < 9; i++)
      {
        // Comments take placeholders 53 to 61; the comment array needs at least nine entries, and
        // a shorter array or a null entry throws into the catch below, which returns -1.
        insertSession.setString(53 + i, chop(testsession.getComments()[i], 300));
      }
      // The last placeholder, 62, is the modification time.
      insertSession.setLong(62, System.currentTimeMillis());
      insertSession.execute();
      // As in insertPerson, column 1 of the single returned row is the new SESSIONID.
      ResultSet generatedKeys = insertSession.getGeneratedKeys();
      generatedKeys.next();
      id = generatedKeys.getLong(1);
      insertSession.clearParameters();
      return id;
    }
    catch (Exception e)
    {
      id = -1;
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
    }
    return id;
  }
  
  @Override
  public long insertTestSession(TestSession testsession)
  {
    // Uses the person id stored in the session itself.
    return insertTestSession(testsession.getPersonID(), testsession);
  }

  @Override
  public String updateTestSession(TestSession testsession)
  {
    // Stamps the owning person before the update, also when the update then fails.
    updateModification(testsession.getPersonID());
    String log = "";
    try
    {
      // Placeholders sit one position lower than in the insert because PERSONID is not part of the
      // update; the test year is placeholder 1 here and 2 in the insert.
      updateSession.setInt(1, testsession.getTestDay(0));
      updateSession.setInt(2, testsession.getTestDay(1));
      updateSession.setInt(3, testsession.getTestDay(2));
      updateSession.setInt(4, testsession.getAge(0));
      updateSession.setInt(5, testsession.getAge(1));
      updateSession.setInt(6, testsession.getAge(2));
      updateSession.setString(7, chop(testsession.getTester(), 100));
      updateSession.setString(8, chop(testsession.getLocation(), 100));
      updateSession.setInt(9, testsession.getGrade());
      updateSession.setString(10, chop(testsession.getSchoolName(), 100));
      updateSession.setInt(11, testsession.getDegree());
      for(int i = 0; i < 28; i++)
      {
        // Raw values take placeholders 12 to 39: i = 0 binds 12 and i = 27 binds 39.
        updateSession.setInt(12 + i, testsession.getRawData(i));
      }
      // Placeholder 40 is the confidence.
      updateSession.setInt(40, testsession.getConfidence());
      for(int i = 0; i < 4; i++)
      {
        // Comparisons take placeholders 41 to 44.
        updateSession.setInt(41 + i, testsession.getComparison(i));
      }
      for(int i = 0; i < 7; i++)
      {
        // Significances take placeholders 45 to 51.
        updateSession.setInt(45 + i, testsession.getSignificance(i));
      }
      for(int i = 0; i < 9; i++)
      {
        // Comments take placeholders 52 to 60, with the same nine-entry requirement as the insert.
        updateSession.setString(52 + i, chop(testsession.getComments()[i], 300));
      }
      // Placeholder 61 is the new modification time, and 62 the session key in the WHERE clause.
      updateSession.setLong(61, System.currentTimeMillis());
      updateSession.setLong(62, testsession.getTestSessionID());
      // The updated row count is not checked; a session id that matches no row changes nothing and
      // still returns an empty log.
      updateSession.executeUpdate();
      updateSession.clearParameters();
      return log;
    }
    catch(Exception ex)
    {
      log = "Die Daten konnten nicht übernommen werden.\n\n"
          + "Fehlercode: " + ex.getLocalizedMessage();
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", ex).setVisible(true);
    }
    return log;
  }

  @Override
  public String removeTestSession(long sessionid)
  {
    // The session is loaded to find its person before the row is deleted, since the person id can
    // no longer be read afterwards.
    updateModification(getTestSession(sessionid).getPersonID());
    String log = "";
    try
    {
      removeSession.setLong(1, sessionid);
      // A session id that matches no row deletes nothing and raises no error.
      removeSession.execute();
      removeSession.clearParameters();
    }
    catch(Exception e)
    {
      log = "Der Datensatz konnte nicht gelöscht werden.\n\n"
          + "Fehlercode: " + e.getLocalizedMessage();
      new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
    }
    return log;
  }

  public String dropDatabase()
  {
    // Collects the messages of both drop attempts; it stays empty when both tables are dropped.
    String message = "";
    // The session table is dropped first, and its failure does not stop the attempt on the person
    // table.
    try (PreparedStatement dropTable = con.prepareStatement("drop table WPPSI4SESSION"))
    {
      dropTable.execute();
    }
    catch(SQLException e)
    {
      message = "Datenbank (Testergebnisse) konnte nicht gelöscht werden.";
    }
    try (PreparedStatement dropTable = con.prepareStatement("drop table WPPSI4PERSON"))
    {
      dropTable.execute();
    }
    catch (Exception e)
    {
      // Appended directly after the first message when both drops fail.
      message = message + "Datenbank (Personen) konnte nicht gelöscht werden.";
    }
    // Printed to standard error even when empty.
    System.err.println(message);
    return message;
  }

  @Override
  public void disconnect()
  {
    try
    {
      // Any exception stops the remaining statement closes and is ignored.
      insertPerson.close();
      updatePerson.close();
      loadPerson.close();
      loadSession.close();
      loadSessionsOfPerson.close();
      insertSession.close();
      updateSession.close();
    }
    catch (Exception e)
    {
      
    }
    try
    {
      // The connection is closed after its statements, also when createStatements left them null.
      con.close();
    }
    catch (Exception e)
    {
      
    }
  }

  @Override
  public boolean isConnected()
  {
    try
    {
      // con is null when the constructor failed before a connection was opened.
      return con != null && !con.isClosed();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Trunkiert einen String
   * @param string der zu kürzende Text
   * @param length die maximale Länge
   * @return der gekürzte Text, oder der unveränderte Text, falls er nicht länger ist
   */
  private String chop(String string, int length)
  {
    // Counts UTF-16 characters: chop("123456", 5) returns "12345" and shorter texts come back
    // unchanged; a null text throws NullPointerException, which the calling methods catch and
    // report.
    if(string.length() > length)
    {
      return string.substring(0, length);
    }
    return string;
  }
}

/*
 * Keeps persons and their test sessions in an encrypted local H2 database file with two tables,
 * WPPSI4PERSON and WPPSI4SESSION, linked by PERSONID. The constructor opens the connection,
 * creates any missing tables and then prepares the reusable statements. If opening fails, it
 * either ends the program or, after asking, deletes the file and starts empty. Reads map result
 * columns by position onto Person and TestSession, and writes set parameters in the same column
 * order, shortening text with chop to each column's width. Every session insert, update or removal
 * first stamps the owning person's MODIFICATION column with the current time.
 */
package de.valmevel.wppsi4.computation;

import de.valmevel.wppsi4.data.AscendingPersonComparator;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.PersonLabel;
import de.valmevel.wppsi4.data.SessionLabel;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JOptionPane;

import org.h2.api.ErrorCode;
import org.h2.jdbc.JdbcSQLException;
import org.h2.tools.DeleteDbFiles;

/**
 * Stores the person data and test results in a local database file.
 * 
 */
public class LocalStore implements DataStore {
	/**
	 * Single connection opened in the constructor; every statement in this class is created on it,
	 * and disconnect closes it.
	 */
	private Connection con;
	
	/**
	 * Prepared once by createStatements and reused by each call: a call sets its parameters,
	 * executes and then clears them. A statement stays null if createStatements is not reached or
	 * fails before preparing it.
	 */
	private PreparedStatement insertPerson, updatePerson, loadPerson, loadSession, loadSessionsOfPerson, insertSession, updateSession, removeSession, updateModification;
	
	/**
	 * Opens or creates the database, then prepares statements. Failures end in a dialog and
	 * System.exit, except a declined-or-accepted corruption prompt, where "Yes" rebuilds an empty
	 * database.
	 */
	public LocalStore() {
		// The URL is the H2 prefix, then protocol, directory, platform separator and database
		// name, followed by the CIPHER option that turns on file encryption.
		String url = "jdbc:h2:" + TestLabel.dbInfo.getProtocol() + TestLabel.dbInfo.getPath() + File.separator + TestLabel.dbInfo.getDbName() + ";CIPHER=" + TestLabel.dbInfo.getCipher();
		try {
			// Loads and instantiates the H2 driver so DriverManager can resolve the jdbc:h2 URL;
			// the three reflective exceptions caught below can only come from this line.
			Class.forName("org.h2.Driver").newInstance();
			// With CIPHER set, H2 expects the file password and the user password in one string
			// separated by a space, which is why the two are joined here.
			con = DriverManager.getConnection(url, TestLabel.dbInfo.getUsername(), TestLabel.dbInfo.getFilePassword() + " " + TestLabel.dbInfo.getDbPassword());
			// Tables are created before the statements are prepared, because the prepared SQL
			// refers to both tables by name.
			createDatabase();
			createStatements();
			
		}catch(JdbcSQLException e) {
			e.printStackTrace();
			// Another process already holds the database file open; the program stops with exit
			// status 1 instead of offering to delete it.
			if(e.getErrorCode()==ErrorCode.DATABASE_ALREADY_OPEN_1) {
				JOptionPane.showMessageDialog(null, "Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten.\n"
						+ "Die Datenbank wird bereits verwendet.\nVermutlich läuft bereits eine Instanz des Programms.\n\n"
						+ "Das Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}else {
				// Any other H2 error while opening is treated as a possibly damaged file, and the
				// user is asked whether to delete it.
				int r = JOptionPane.showConfirmDialog(null, "Beim Öffnen der Datenbank ist ein Fehler aufgetreten. Die Datenbank ist möglicherweise beschädigt.\n"
						+ "Soll die Datenbank-Datei gelöscht werden?", "Datenbank beschädigt", JOptionPane.YES_NO_CANCEL_OPTION);
				// OK_OPTION has the same value as YES_OPTION, so this branch runs on "Yes". The
				// database files are deleted and a new, empty database is opened, which loses all
				// stored persons and sessions. Any other answer ends the program, as the database
				// cannot be opened.
				if(r == JOptionPane.OK_OPTION) {
					// With the quiet flag set to true, DeleteDbFiles removes the files of this
					// database name in the configured directory without reporting errors.
					DeleteDbFiles.execute(TestLabel.dbInfo.getPath(), TestLabel.dbInfo.getDbName(), true);
					try {
						// Opens the same URL again; with the files gone, H2 creates a new empty
						// database under the same passwords.
						con = DriverManager.getConnection(url, TestLabel.dbInfo.getUsername(), TestLabel.dbInfo.getFilePassword() + " " + TestLabel.dbInfo.getDbPassword());
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					// Drops whatever tables remain, then rebuilds both tables and prepares the
					// statements, so the store is usable with no data.
					dropDatabase();
					createDatabase();
					createStatements();
				} else {
					System.exit(0);
				}
			}
		} catch (InstantiationException e) {
			// The driver class could not be instantiated; the localized message is shown and the
			// program exits with status 0.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		} catch (SQLException e) {
			// Reached only for SQLExceptions that are not JdbcSQLException, because the more
			// specific catch above is tried first.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Beim Zugriff auf die lokale Datenbank ist ein Fehler aufgetreten.\n"
					+ "Die Datenbank ist entweder beschädigt, oder wird bereits verwendet.\nVermutlich läuft bereits eine Instanz des Programms."
					+ "\n\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}
	
	/**
	 * Creates both tables only if they are absent, so calling it on an existing file changes
	 * nothing. Column order matters: the read methods fetch fields by column position, not by
	 * name. SQL errors are only printed, so the constructor carries on.
	 */
	private void createDatabase() {
		try {
			Statement personTable = con.createStatement();
			String statement = 
			"CREATE TABLE IF NOT EXISTS WPPSI4PERSON("
			+ "PERSONID IDENTITY PRIMARY KEY,FIRSTNAME VARCHAR(100) NOT NULL,"
			+ "LASTNAME VARCHAR(100) NOT NULL,"
			+ "BIRTHYEAR SMALLINT NOT NULL,"
			+ "BIRTHMONTH SMALLINT NOT NULL,"
			+ "BIRTHDAY SMALLINT NOT NULL,"
			+ "COMMENTS VARCHAR(2000),"
			+ "SEX TINYINT NOT NULL,"
			+ " STREET VARCHAR(100) NOT NULL,"
			+ "STREETNUMBER VARCHAR(5) NOT NULL,"
			+ "PLZ INT NOT NULL,"
			+ "DOMICILE VARCHAR(100) NOT NULL,"
			+ "HANDEDNESS TINYINT NOT NULL,"
			+ "TESTID  VARCHAR(20) NOT NULL,"
			+ "MODIFICATION BIGINT NOT NULL"
			+ ")";
			
			// The person columns, in order, are PERSONID 1, FIRSTNAME 2, LASTNAME 3, BIRTHYEAR 4,
			// BIRTHMONTH 5, BIRTHDAY 6, COMMENTS 7, SEX 8, STREET 9, STREETNUMBER 10, PLZ 11,
			// DOMICILE 12, HANDEDNESS 13, TESTID 14 and MODIFICATION 15.
			personTable.execute(statement);
			
			personTable.close();
			
			Statement sessionTable = con.createStatement();
			// The session positions are SESSIONID 1, PERSONID 2, test date 3 to 5, age 6 to 8,
			// TESTER 9 to DEGREE 13, RAWDATA01 to 28 at 14 to 41, CONFIDENCE 42, COMPARISON 43 to
			// 46, SIGNIFICANCE 47 to 53, COMMENTS 54 to 62 and MODIFICATION 63.
			statement = "CREATE TABLE IF NOT EXISTS WPPSI4SESSION (" 
					+ "SESSIONID IDENTITY PRIMARY KEY," //SESSIONID
					+ "PERSONID BIGINT NOT NULL,"
					+ "TESTYEAR SMALLINT NOT NULL," //TEST YEAR
					+ "TESTMONTH SMALLINT NOT NULL," //TEST MONTH
					+ "TESTDAY SMALLINT NOT NULL," //TEST DAY
					+ "AGEYEAR SMALLINT NOT NULL," //AGE AT TEST
					+ "AGEMONTH SMALLINT NOT NULL,"
					+ "AGEDAY SMALLINT NOT NULL,"
					+ "TESTER VARCHAR(100) NOT NULL," //USER
					+ "LOCATION VARCHAR(100) NOT NULL,"
					+ "GRADE SMALLINT NOT NULL,"
					+ "SCHOOLNAME VARCHAR(100) NOT NULL,"  
					+ "DEGREE SMALLINT NOT NULL," 
					+ "RAWDATA01 SMALLINT NOT NULL, " //ROHDATEN 
					+ "RAWDATA02 SMALLINT NOT NULL, "
					+ "RAWDATA03 SMALLINT NOT NULL, "
					+ "RAWDATA04 SMALLINT NOT NULL, "
					+ "RAWDATA05 SMALLINT NOT NULL, "
					+ "RAWDATA06 SMALLINT NOT NULL, "
					+ "RAWDATA07 SMALLINT NOT NULL, "
					+ "RAWDATA08 SMALLINT NOT NULL, "
					+ "RAWDATA09 SMALLINT NOT NULL, "
					+ "RAWDATA10 SMALLINT NOT NULL, "
					+ "RAWDATA11 SMALLINT NOT NULL, "
					+ "RAWDATA12 SMALLINT NOT NULL, "
					+ "RAWDATA13 SMALLINT NOT NULL, "
					+ "RAWDATA14 SMALLINT NOT NULL, "
					+ "RAWDATA15 SMALLINT NOT NULL, "
					+ "RAWDATA16 SMALLINT NOT NULL, "
					+ "RAWDATA17 SMALLINT NOT NULL, "
					+ "RAWDATA18 SMALLINT NOT NULL, "
					+ "RAWDATA19 SMALLINT NOT NULL, "
					+ "RAWDATA20 SMALLINT NOT NULL, "
					+ "RAWDATA21 SMALLINT NOT NULL, "
					+ "RAWDATA22 SMALLINT NOT NULL, "
					+ "RAWDATA23 SMALLINT NOT NULL, "
					+ "RAWDATA24 SMALLINT NOT NULL, "
					+ "RAWDATA25 SMALLINT NOT NULL, "
					+ "RAWDATA26 SMALLINT NOT NULL, "
					+ "RAWDATA27 SMALLINT NOT NULL, "
					+ "RAWDATA28 SMALLINT NOT NULL, "
					+ "CONFIDENCE TINYINT NOT NULL, " //VERLAESSLICHKEIT
					+ "COMPARISON1 TINYINT NOT NULL, " //VERGLEICHSPARAMETER
					+ "COMPARISON2 TINYINT NOT NULL, "
					+ "COMPARISON3 TINYINT NOT NULL, "
					+ "COMPARISON4 TINYINT NOT NULL, "
					+ "SIGNIFICANCE1 TINYINT NOT NULL, " //SIGNIFICANCE
					+ "SIGNIFICANCE2 TINYINT NOT NULL, "
					+ "SIGNIFICANCE3 TINYINT NOT NULL, "
					+ "SIGNIFICANCE4 TINYINT NOT NULL, "
					+ "SIGNIFICANCE5 TINYINT NOT NULL, "
					+ "SIGNIFICANCE6 TINYINT NOT NULL, "
					+ "SIGNIFICANCE7 TINYINT NOT NULL, "
					+ "COMMENTS1 VARCHAR(300) NOT NULL, "
					+ "COMMENTS2 VARCHAR(300) NOT NULL, "
					+ "COMMENTS3 VARCHAR(300) NOT NULL, "
					+ "COMMENTS4 VARCHAR(300) NOT NULL, "
					+ "COMMENTS5 VARCHAR(300) NOT NULL, "
					+ "COMMENTS6 VARCHAR(300) NOT NULL, "
					+ "COMMENTS7 VARCHAR(300) NOT NULL, "
					+ "COMMENTS8 VARCHAR(300) NOT NULL, "
					+ "COMMENTS9 VARCHAR(300) NOT NULL, "
					+ "MODIFICATION BIGINT NOT NULL" 			
					+ ")";
			sessionTable.execute(statement);
			sessionTable.close();
		}catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prepares the statements held in the fields. An SQL error is only printed, leaving the
	 * statements after the failing one null.
	 */
	private void createStatements() {
		try {
		// PERSONID is an identity column and is left out, so parameter n here is person column
		// n+1.
		insertPerson = con.prepareStatement("INSERT INTO WPPSI4PERSON (FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET, STREETNUMBER, PLZ, DOMICILE, HANDEDNESS, TESTID, MODIFICATION) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		// Parameters 1 to 14 follow the insert order; parameter 15 selects the row by PERSONID.
		updatePerson = con.prepareStatement("UPDATE WPPSI4PERSON SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, HANDEDNESS=?, TESTID=?, MODIFICATION=? WHERE PERSONID = ?");
		updateModification = con.prepareStatement("UPDATE WPPSI4PERSON SET MODIFICATION=? WHERE PERSONID = ?");
		loadPerson = con.prepareStatement("SELECT * FROM WPPSI4PERSON WHERE PERSONID = ?");
		loadSession = con.prepareStatement("SELECT * FROM WPPSI4SESSION WHERE SESSIONID = ?");
		// Used by getTestSessionIndexes(long) to list session ids for a single person.
		loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WPPSI4SESSION WHERE PERSONID = ?");
		// Has 62 parameters. SESSIONID is generated, so parameter n is session column n+1; for
		// example, parameter 13 fills RAWDATA01 at column 14.
		insertSession = con.prepareStatement("INSERT INTO WPPSI4SESSION(PERSONID, TESTYEAR, TESTMONTH, TESTDAY, AGEYEAR, AGEMONTH, AGEDAY, TESTER, LOCATION, GRADE, SCHOOLNAME, DEGREE, "
				+ "RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, RAWDATA08, RAWDATA09, RAWDATA10, RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, "
				+ "RAWDATA15, RAWDATA16, RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, RAWDATA21, RAWDATA22, RAWDATA23, RAWDATA24, RAWDATA25, RAWDATA26, RAWDATA27, RAWDATA28, CONFIDENCE, "
				+ "COMPARISON1, COMPARISON2, COMPARISON3, COMPARISON4, SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, SIGNIFICANCE4, SIGNIFICANCE5, SIGNIFICANCE6, SIGNIFICANCE7, COMMENTS1, "
				+ "COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		// Has 62 parameters. It leaves out both SESSIONID and PERSONID, so parameter n sets column
		// n+2, and parameter 62 is the SESSIONID in the WHERE clause.
		updateSession = con.prepareStatement("UPDATE WPPSI4SESSION SET TESTYEAR=?, TESTMONTH=?, TESTDAY=?, "
				+ "AGEYEAR=?, AGEMONTH=?, AGEDAY=?, TESTER=?, LOCATION=?, GRADE=?, SCHOOLNAME=?, DEGREE=?, RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, "
				+ "RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, RAWDATA13=?, "
				+ "RAWDATA14=?, RAWDATA15=?, RAWDATA16=?, RAWDATA17=?, RAWDATA18=?, RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, RAWDATA22=?, RAWDATA23=?, "
				+ "RAWDATA24=?, RAWDATA25=?, RAWDATA26=?, RAWDATA27=?, RAWDATA28=?, CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, COMPARISON3=?, COMPARISON4=?, "
				+ "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, SIGNIFICANCE4=?, SIGNIFICANCE5=?, SIGNIFICANCE6=?, SIGNIFICANCE7=?, COMMENTS1=?, COMMENTS2=?, "
				+ "COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=? WHERE SESSIONID = ?");
		removeSession = con.prepareStatement("DELETE FROM WPPSI4SESSION WHERE (SESSIONID = ?)");
		
		}catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the person's MODIFICATION to the current epoch milliseconds. Any exception is
	 * swallowed, so a failed stamp never stops the session change that calls it.
	 */
	private void updateModification(long personID) {
		try {
			updateModification.setLong(1, System.currentTimeMillis());
			updateModification.setLong(2, personID);
			updateModification.execute();
			updateModification.clearParameters();
		}catch(Exception e) {
			
		}
		
	}

	/**
	 * Inserts the person with a fresh modification time and returns the generated PERSONID, or -1
	 * if any SQL step fails. The person's own id is ignored.
	 */
	@Override
	public long insertPerson(Person person) {
		long id = -1;
		
		try {																					/* WPPSI4PERSON*/
			// Each text field is cut to its column width, for example 100 for names and 5 for
			// STREETNUMBER, so overlong input is shortened instead of rejected.
			insertPerson.setString(1, chop(person.getFirstName(), 100));								// FIRSTNAME
			insertPerson.setString(2, chop(person.getLastName(), 100));									// LASTNAME
			insertPerson.setInt(3, person.getBirthDay(0));												// BIRTHYEAR
			insertPerson.setInt(4, person.getBirthDay(1));												// BIRTHMONTH
			insertPerson.setInt(5, person.getBirthDay(2));												// BIRTHDAY
			insertPerson.setString(6, chop(person.getComment(), 2000));									// COMMENT
			insertPerson.setInt(7, person.getSex());													// SEX
			insertPerson.setString(8, chop(person.getStreet(), 100));									// STREET
			insertPerson.setString(9, chop(person.getStreetNumber(), 5));								// STREETNUMBER
			insertPerson.setInt(10, person.getPlz());													// PLZ
			insertPerson.setString(11, chop(person.getDomicile(), 100));								// DOMICILE
			insertPerson.setInt(12, person.getHandedness());											// HANDEDNESS
			insertPerson.setString(13, chop(person.getTestPersonID(), 20));								// TESTID
			// The stored modification time is the insert time, not a value taken from the person.
			insertPerson.setLong(14, System.currentTimeMillis());										// MODIFICATION
			insertPerson.execute();
			// H2 returns the identity value assigned to PERSONID as the first column of the
			// generated keys.
			ResultSet set = insertPerson.getGeneratedKeys();
			set.next();
			id = set.getLong(1);
			insertPerson.clearParameters();
			return id;
		} catch (SQLException e) {
			e.printStackTrace();
		}
			
		// Reached only after an SQLException; parameters are not cleared then, but the next call
		// overwrites all 14.
		return -1;
	}

	/**
	 * Overwrites every column of the row whose PERSONID equals person.getId() and refreshes
	 * MODIFICATION. It returns an empty string on success and a message with the person's name and
	 * the SQL error otherwise. An id with no row updates nothing and still returns "".
	 */
	@Override
	public String updatePerson(Person person) {
		String log = "";
		
		try {																					/* WPPSI4PERSON*/
			updatePerson.setString(1, chop(person.getFirstName(), 100));								// FIRSTNAME
			updatePerson.setString(2, chop(person.getLastName(), 100));									// LASTNAME
			
			updatePerson.setInt(3, person.getBirthDay(0));												// BIRTHYEAR
			updatePerson.setInt(4, person.getBirthDay(1));												// BIRTHMONTH
			updatePerson.setInt(5, person.getBirthDay(2));												// BIRTHDAY
			updatePerson.setString(6, chop(person.getComment(), 2000));									// COMMENT
			updatePerson.setInt(7, person.getSex());													// SEX
			updatePerson.setString(8, chop(person.getStreet(), 100));									// STREET
			updatePerson.setString(9, chop(person.getStreetNumber(), 5));								// STREETNUMBER
			updatePerson.setInt(10, person.getPlz());													// PLZ
			updatePerson.setString(11, chop(person.getDomicile(), 100));								// DOMICILE
			updatePerson.setInt(12, person.getHandedness());											// HANDEDNESS
			updatePerson.setString(13, chop(person.getTestPersonID(), 20));								// TESTID
			updatePerson.setLong(14, System.currentTimeMillis());										// MODIFICATION
			// The row is chosen by the person's id, so a Person that has never been inserted must
			// first get its id from insertPerson.
			updatePerson.setLong(15, person.getId());													// ID
			updatePerson.execute();
			updatePerson.clearParameters();
			
		} catch (SQLException e) {
			log = "Die Daten der Person " + person.getName() + " konnten nicht übernommen werden.\n\n"
					+ "Fehlercode: " + e.getLocalizedMessage();
			e.printStackTrace();
		}
		return log;
	}

	/**
	 * Builds one label per stored person and sorts the labels with AscendingPersonComparator. If
	 * the query fails, whatever labels were read so far are still sorted and returned.
	 */
	@Override
	public ArrayList<PersonLabel> getPersonLabels() {
		ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();
		
		try (Statement getPersons = con.createStatement();
				ResultSet rs = getPersons.executeQuery("select * from WPPSI4PERSON")) {
			while(rs.next()) {
				// The date text is day.month.year from columns 6, 5 and 4; a row with BIRTHYEAR
				// 2015, BIRTHMONTH 7 and BIRTHDAY 3 gives "3.7.2015".
				personList.add(new PersonLabel(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(6) + "." + rs.getString(5) + "." + rs.getString(4)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Collections.sort(personList, new AscendingPersonComparator());
		return personList;
	}

	/**
	 * Lists the sessions of one person as labels built from SESSIONID, PERSONID and the test date.
	 * The order is whatever the query returns, and an error yields the labels read so far.
	 */
	@Override
	public ArrayList<SessionLabel> getTestSessionLabels(long personid) {
		ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();
		
		try (Statement getSessions = con.createStatement();
				ResultSet rs = getSessions.executeQuery("select * from WPPSI4SESSION where personid = " + personid)) {
			
			while(rs.next()) {
				// The label arguments are columns 1 to 5: session id, person id, test year, month
				// and day.
				sessionList.add(new SessionLabel(rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getInt(5)));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return sessionList;
	}

	/**
	 * Loads one person by PERSONID. It returns null if the id has no row, because reading the
	 * empty result throws SQLException.
	 */
	@Override
	public Person getPerson(long id) {
		Person person = new Person();
		
		try {
			loadPerson.setLong(1, id);
			ResultSet rs = loadPerson.executeQuery();
			// The id is a primary key, so at most one row matches and only the first is read.
			rs.next();															/* WPPSI4PERSON*/
																				
			person.setId(rs.getLong(1));											// ID
			person.setFirstName(rs.getString(2));									// FIRSTNAME
			person.setLastName(rs.getString(3));									// LASTNAME
																				
			int[] birthday = new int[3];										
			birthday[0] = rs.getInt(4);											// BIRTHYEAR
			birthday[1] = rs.getInt(5);											// BIRTHMONTH
			birthday[2] = rs.getInt(6);											// BIRTHDAY
			// The array order is year, month, day, matching Person.getBirthDay(0..2) used when
			// writing.
			person.setBirthDay(birthday);										// BIRTH DATE
																				
			person.setComment(rs.getString(7));										// COMMENTS
			person.setSex(rs.getInt(8));											// SEX
			person.setStreet(rs.getString(9));										// STREET
			person.setStreetNumber(rs.getString(10));								// STREETNUMBER
			person.setPlz(rs.getInt(11));											// PLZ
			person.setDomicile(rs.getString(12));									// DOMICILE
			person.setHandedness(rs.getInt(13));									// HANDEDNESS
			person.setTestPersonID(rs.getString(14));								// TESTID
			person.setModification(rs.getLong(15));									// MODIFICATION
			
		}catch(SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		return person;
	}
	
	/**
	 * Loads one session by SESSIONID using the column positions listed in createDatabase. It
	 * returns null for an unknown id, because reading the empty result throws SQLException.
	 */
	@Override
	public TestSession getTestSession(long sessionid) {
		
		TestSession session = new TestSession();
		
		try {
			loadSession.setLong(1, sessionid);
			ResultSet rs = loadSession.executeQuery();
			rs.next();																// WPPSI4SESSION
			session.setTestSessionID(rs.getLong(1));									// SESSIONID
			session.setPersonID(rs.getLong(2));										// PERSONID
			
			int[] testdate = {rs.getInt(3), rs.getInt(4), rs.getInt(5)};			
			session.setTestDay(testdate);												// TESTDAY
			
			int[] age = {rs.getInt(6), rs.getInt(7), rs.getInt(8)};					
			session.setAge(age);														// AGE
			
			session.setTester(rs.getString(9));											// TESTER
			session.setLocation(rs.getString(10));										// LOCATION
			session.setGrade(rs.getInt(11));											// GRADE
			session.setSchoolName(rs.getString(12));									// SCHOOL NAME
			session.setDegree(rs.getInt(13));											// SCHOOL DEGREE
																						// RAW DATA
			for(int i=0; i<28; i++) {
				session.setRawData(i, rs.getInt(i+14));
			}
			
			// Comparison i is at 43+i and significance i at 47+i, so i=6 reads SIGNIFICANCE7 at
			// column 53.
			session.setConfidence(rs.getInt(42));												// CONFIDENCE
			for(int i=0; i<4; i++) {																// COMPARISON PARAMETERS
				session.setComparison(i, rs.getInt(43+i));											
			}
			for(int i=0; i<7; i++) {																// SIGNIFICANCES
				session.setSignificance(i, rs.getInt(47+i));
			}
			String[] comments = new String[9];
			for(int i=0; i<comments.length; i++) {													// COMMENTS
				// Comment i is at column i+54, so the ninth comment, i=8, is read from column 62.
				comments[i] = rs.getString(i+54);
			}
			session.setComments(comments);
			
			// Column 63 is the session's own MODIFICATION, set when the session was last inserted
			// or updated.
			session.setModification(rs.getLong(63));
			
			
		}catch(SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		
		
		return session;
	}
	
	/**
	 * Loads full sessions for a person with one query for the labels and then one query per
	 * session. Entries are null where a session could not be read.
	 */
	@Override
	public TestSession[] getTestSessions(long personid) {
		ArrayList<SessionLabel> labels = getTestSessionLabels(personid);
		TestSession[] sessions = new TestSession[labels.size()];
		for(int i=0; i<sessions.length; i++) {
			sessions[i] = getTestSession(labels.get(i).getSessionID());
		}
		return sessions;
	}

	/**
	 * Returns the SESSIONIDs of one person's sessions, in query order, or an empty array if there
	 * are none. On error, it returns the ids read before the error.
	 */
	@Override
	public long[] getTestSessionIndexes(long personid) {
		ArrayList<Long> indexes = new ArrayList<Long>();
		
		try {
			loadSessionsOfPerson.setLong(1, personid);
			ResultSet rs = loadSessionsOfPerson.executeQuery();
			while(rs.next()) {
				indexes.add(rs.getLong(1));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// Copies the boxed list into a primitive array of the same length.
		long[] ind = new long[indexes.size()];
		for(int i=0; i<ind.length; i++) {
			ind[i] = indexes.get(i);
		}
		
		return ind;
	}
	
	/**
	 * Same as the single-argument form, but across every person in the session table.
	 */
	@Override
	public long[] getTestSessionIndexes() {
		ArrayList<Long> indexes = new ArrayList<Long>();
		
		try (Statement statement = con.createStatement();
				ResultSet rs = statement.executeQuery("SELECT * FROM WPPSI4SESSION")) {
			while(rs.next()) {
				indexes.add(rs.getLong(1));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		long[] ind = new long[indexes.size()];
		for(int i=0; i<ind.length; i++) {
			ind[i] = indexes.get(i);
		}
		
		return ind;
	}

	/**
	 * Removes each of the person's sessions through removeTestSession and collects their messages,
	 * then deletes the person row and any session rows still tied to that id. On an SQL error, the
	 * collected messages are replaced by one error message.
	 */
	@Override
	public String removePerson(long id) {
		String log="";
		
		try {
			// Each removeTestSession call also stamps the person's modification time before the
			// person row itself is deleted.
			long[] indexes = getTestSessionIndexes(id);
			for(int i=0; i<indexes.length; i++) {
				log += removeTestSession(indexes[i]);
			}
			Statement deletePerson = con.createStatement();
			// The id is a long, so the concatenated SQL contains only digits and an optional minus
			// sign.
			deletePerson.execute("delete from WPPSI4PERSON where (personid = " + id + ")");
			deletePerson.execute("delete from WPPSI4SESSION where(personid = " + id + ")");
			deletePerson.close();
			return log;
		} catch (SQLException e) {
			log = "Der Datensatz konnte nicht gelöscht werden.\n\n"
					+ "Fehlercode: " + e.getLocalizedMessage();
			e.printStackTrace();
		}
		
		return log;
	}

	/**
	 * Stamps the person's modification time, inserts the session for personid and returns the new
	 * SESSIONID, or -1 on an SQL error. The PERSONID stored is the argument, not
	 * testsession.getPersonID().
	 */
	@Override
	public long insertTestSession(long personid, TestSession testsession) {
		// The stamp runs before the insert, so it stays even if the insert then fails.
		updateModification(personid);
		long id = -1;
		try {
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
			insertSession.setString(11, chop(testsession.getSchoolName(), 100 ));
			insertSession.setInt(12, testsession.getDegree());
			// Raw value i goes to parameter 13+i, which is column 14+i; i=27 fills parameter 40,
			// RAWDATA28.
			for(int i=0; i<28; i++) {
				insertSession.setInt(13+i, testsession.getRawData(i));
			}
			
			insertSession.setInt(41, testsession.getConfidence());
			for(int i=0; i<4; i++) {
				insertSession.setInt(42+i, testsession.getComparison(i));
			}
			for(int i=0; i<7; i++) {
				insertSession.setInt(46+i, testsession.getSignificance(i));
			}
			for(int i=0; i<9; i++) {
				// getComments() must return at least nine entries, each non-null, because chop
				// calls length() on them; each is cut to 300 characters.
				insertSession.setString(53+i, chop(testsession.getComments()[i], 300));
			}
			insertSession.setLong(62, System.currentTimeMillis());
			
			insertSession.execute();
			// The generated SESSIONID is read the same way as PERSONID in insertPerson.
			ResultSet set = insertSession.getGeneratedKeys();
			set.next();
			id = set.getLong(1);
			insertSession.clearParameters();
		}catch(SQLException e) {
			id = -1;
			e.printStackTrace();
		}
		
		return id;
	}
	
	/**
	 * Uses the person id carried by the session itself.
	 */
	@Override
	public long insertTestSession(TestSession testsession) {
		return insertTestSession(testsession.getPersonID(), testsession);
	}


	/**
	 * Stamps the owning person's modification time, then overwrites every session column except
	 * SESSIONID and PERSONID. It returns "" on success or a message containing the SQL error.
	 */
	@Override
	public String updateTestSession(TestSession testsession) {
		updateModification(testsession.getPersonID());
		String log = "";
		try {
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
			// Raw value i goes to parameter 12+i, so i=0 sets RAWDATA01 and i=27 sets RAWDATA28
			// through parameter 39.
			for(int i=0; i<28; i++) {
				updateSession.setInt(12+i, testsession.getRawData(i));
			}
			
			updateSession.setInt(40, testsession.getConfidence());
			for(int i=0; i<4; i++) {
				updateSession.setInt(41+i, testsession.getComparison(i));
			}
			for(int i=0; i<7; i++) {
				updateSession.setInt(45+i, testsession.getSignificance(i));
			}
			for(int i=0; i<9; i++) {
				updateSession.setString(52+i, chop(testsession.getComments()[i], 300));
			}
			updateSession.setLong(61, System.currentTimeMillis());
			// The row is selected by the session's id; its PERSONID column is never changed here.
			updateSession.setLong(62, testsession.getTestSessionID());
			
			
			updateSession.executeUpdate();
			updateSession.clearParameters();
		}catch(SQLException e) {
			log = "Die Daten konnten nicht übernommen werden.\n\n"
					+ "Fehlercode: " + e.getLocalizedMessage();
			e.printStackTrace();
		}
		return log;
	}

	/**
	 * Deletes one session after stamping its owner's modification time. It returns "" on success
	 * or a message containing the SQL error.
	 */
	@Override
	public String removeTestSession(long sessionid) {
		// The session must exist: for an unknown id, getTestSession returns null, and the
		// getPersonID call on it throws before anything is deleted.
		updateModification(getTestSession(sessionid).getPersonID());
		String log = "";
		try {
			removeSession.setLong(1, sessionid);
			removeSession.execute();
			removeSession.clearParameters();
		}catch(SQLException e) {
			log = "Der Datensatz konnte nicht gelöscht werden.\n\n"
					+ "Fehlercode: " + e.getLocalizedMessage();
			e.printStackTrace();
		}
		
		return log;
	}
	
	/**
	 * Drops the session table and then the person table, each in its own try. A failure only
	 * appends a message, so the second drop runs even if the first fails.
	 */
	public String dropDatabase() {
		String message = "";
		try (PreparedStatement dropTable = con.prepareStatement("drop table WPPSI4SESSION")) {
			dropTable.execute();
		}catch(SQLException e) {
			message = "Datenbank (Testergebnisse) konnte nicht gelöscht werden.";
		}		
		try (PreparedStatement dropTable = con.prepareStatement("drop table WPPSI4PERSON")) {
			dropTable.execute();
		}catch(SQLException e) {
			message += "Datenbank (Personen) konnte nicht gelöscht werden.";
		}
		// The message is printed even when empty and returned to the caller; an empty string means
		// both drops succeeded.
		System.err.println(message);
		return message;
	}

	/**
	 * Closes the listed prepared statements and then the connection. The first SQLException stops
	 * the remaining closes and is only printed.
	 */
	@Override
	public void disconnect() {
		try {
			insertPerson.close();
			updatePerson.close();
			loadPerson.close();
			loadSession.close();
			loadSessionsOfPerson.close();
			insertSession.close();
			updateSession.close();
			
			con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * True while the connection is open. False if it is closed or if isClosed itself throws.
	 */
	@Override
	public boolean isConnected() {
		try {
			return !con.isClosed();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the first length characters when the text is longer than length, otherwise the text
	 * itself; "Musterstraße" with length 5 becomes "Muste". The argument must be non-null.
	 */
	private String chop(String string, int length) {
		if(string.length()>length) {
			return string.substring(0,length);
		}
		return string;
	}
}

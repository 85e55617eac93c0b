package de.valmevel.wppsi4.data;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Die Klasse <em>SessionLabel</em> wird von den Datenbanken verwendet um
 * Testungen einem bestimmten Testdatum zuzuordnen. Sie enthält die Session-ID
 * und die ID der zu testenden Persons, sowie das Datum.
 * 
 */
public class SessionLabel implements Serializable {
    /**
     * Fixed so that labels serialized earlier can still be read back.
     */
    private static final long serialVersionUID = -7829492919157537275L;

    /**
     * -1 marks an unset date part or ID; the constructor overwrites all five.
     */
    private int day = -1;
    private int month = -1;
    private int year = -1;
    private long sessionID = -1;
    private long personID = -1;
    /**
     * Pattern "00" pads to at least two digits and never truncates: day 5 gives "05", year 2014
     * stays "2014".
     */
    private static final DecimalFormat df = new DecimalFormat("00", TestLabel.DFS);

    /**
     * Erzeugt ein neues SessionLabel
     * 
     * @param sessionID
     *            Session-ID
     * @param personID
     *            Personen-ID
     * @param year
     *            Testjahr
     * @param month
     *            Testmonat
     * @param day
     *            Testtag
     */

    public SessionLabel(long sessionID, long personID, int year, int month, int day) {
        this.day = day;
        this.month = month;
        this.personID = personID;
        this.sessionID = sessionID;
        this.year = year;
    }

    /**
     * Liefert den Tag der Testung zurück
     * 
     * @return Tag
     */

    public int getDay() {
        return day;
    }

    /**
     * Setzt den Testtag
     * 
     * @param day
     *            Tag
     */

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Liefert den Monat der Testung zurück
     * 
     * @return Monat
     */

    public int getMonth() {
        return month;
    }

    /**
     * Setzt den Testmonat
     * 
     * @param month
     *            Monat
     */

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Liefert das Jahr der Testung zurück
     * 
     * @return jahr
     */

    public int getYear() {
        return year;
    }

    /**
     * Setzt das Testjahr
     * 
     * @param year
     *            Jahr
     */

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Liefert die Session-ID zurück
     * 
     * @return ID
     */

    public long getSessionID() {
        return sessionID;
    }

    /**
     * Setzt die Session-ID
     * 
     * @param id
     *            ID
     */

    public void setSessionID(long id) {
        this.sessionID = id;
    }

    /**
     * Liefert die Personen-ID zurück
     * 
     * @return ID
     */

    public long getPersonID() {
        return personID;
    }

    /**
     * Setzt die Personen-ID
     * 
     * @param id
     *            ID
     */

    public void setPersonID(long id) {
        this.personID = id;
    }

    /**
     * Dient zum Auslesen des Labels, mit dem dem Benutzer die Testsitzung
     * kenntlich gemacht werden kann
     * 
     * @return Label
     */

    public String getLabel() {
        // "---" only when all three date parts are negative; if just one is, that part is
        // formatted as a negative number.
        if (day < 0 && month < 0 && year < 0)
            return "---";
        // Day.month.year, for example 5, 3, 2014 gives "05.03.2014".
        return (new StringBuilder(String.valueOf(df.format(day)))).append(".").append(df.format(month)).append(".")
                .append(df.format(year)).toString();
    }

}

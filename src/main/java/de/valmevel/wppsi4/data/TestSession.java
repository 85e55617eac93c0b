package de.valmevel.wppsi4.data;

import java.io.Serializable;

/**
 * Data class for test session related data
 */
public class TestSession implements Serializable {

    /**
     * Changing this value makes previously serialized sessions unreadable.
     */
    private static final long serialVersionUID = -987546160386579927L;

    private long testSessionID = -1;
    private long personID = -1;
    private int[] testDay = new int[]{-1, -1, -1};
    private String tester = "";
    private String location = "";
    private int grade = 0;
    private String schoolName = "";
    private int degree = 0;
    private int[] age = new int[]{-1, -1, -1};
    /**
     * -1 marks an unset value, and the label getters print "" for it. Both this array and
     * indexValues have 28 slots.
     */
    private int[] rawData = new int[]{-1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    private int[] indexValues = new int[]{-1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    private int confidence = 0;

    /**
     * comparison entries are kept in 0..1 and significance entries in 0..3 by the single-value
     * setters. The whole-array setters check only the length.
     */
    private int comparison[] = new int[]{1, 1, 1, 1};
    private int significance[] = new int[]{1, 1, 1, 1, 1, 1, 1};

    private String[] comments = new String[]{"", "", "", "", "", "", "", "", ""};
    private IndexValue[] indexScale = new IndexValue[]{new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(),};

    private IndexValue[] indexScale2 = new IndexValue[]{new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(),};

    /**
     * Transient arrays are not serialized, and field initializers do not run when an object is
     * deserialized, so this array and the other transient ones are null in a deserialized session
     * until their setters are called.
     */
    private transient DifferenceValue[] scaleStrength = {new DifferenceValue("SV"), new DifferenceValue("VRV"), new DifferenceValue("FS"), new DifferenceValue("AGD"), new DifferenceValue("VG"),};
    private transient DifferenceValue[] subtestStrength = {
            new DifferenceValue("Allgemeines Wissen"),
            new DifferenceValue("Gemeinsamkeiten finden"),
            new DifferenceValue("Mosaik-Test"),
            new DifferenceValue("Figuren legen"),
            new DifferenceValue("Matrizen-Test"),
            new DifferenceValue("Bildkonzepte"),
            new DifferenceValue("Bilder wiedererkennen"),
            new DifferenceValue("Tiere platzieren"),
            new DifferenceValue("Insekten-Suche"),
            new DifferenceValue("Objekte markieren"),};

    /**
     * This array lists all 10 pairs of the five scales, which is 5 choose 2, in the order of
     * scaleStrength. Consumers may depend on that order.
     */
    private transient DifferenceValue[] scaleDiscrepance = {new DifferenceValue("SV", "VRV"), new DifferenceValue("SV", "FS"), new DifferenceValue("SV", "AGD"), new DifferenceValue("SV", "VG"), new DifferenceValue("VRV", "FS"), new DifferenceValue("VRV", "AGD"), new DifferenceValue("VRV", "VG"), new DifferenceValue("FS", "AGD"), new DifferenceValue("FS", "VG"), new DifferenceValue("AGD", "VG"),};

    /**
     * Each pair is two neighbouring entries of subtestStrength, in the same order.
     */
    private transient DifferenceValue[] subtestDiscrepance = {
            new DifferenceValue("Allgemeines Wissen", "Gemeinsamkeiten finden"), 
            new DifferenceValue("Mosaik-Test", "Figuren legen"), 
            new DifferenceValue("Matrizen-Test", "Bildkonzepte"), 
            new DifferenceValue("Bilder wiedererkennen", "Tiere platzieren"), 
            new DifferenceValue("Insekten-Suche", "Objekte markieren"),};
    
    private transient DifferenceValue[] secondaryScaleDiscrepance = {
            new DifferenceValue("AFI", "G-IQ"), 
            new DifferenceValue("AFI", "KLI"), };

    private transient DifferenceValue[] secondarySubtestDiscrepance = {
            new DifferenceValue("Passiver Wortschatz-Test", "Bilder benennen"), };

    private transient DifferenceValue[] processDiscrepance = {
            new DifferenceValue("Objekte markieren Unstrukturiert", "Objekte markieren Struktuiert"), };

    private transient IndexValue[] baserateProcess = new IndexValue[]{new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(),
            new IndexValue(),};

    private String remarks = "";
    private long modification = 0l;

    public int[] getAge() {
        return age;
    }
    
    /**
     * age[0] is years and age[1] is months. Only exactly 1 month takes the singular form; for
     * example, {5, 1, x} gives "5 Jahre, 1 Monat". The years part is always plural.
     */
    public String getAgeLabel() {
        if (age[1] == 1)
            return age[0] + " Jahre, " + age[1] + " Monat";
        else
            return age[0] + " Jahre, " + age[1] + " Monate";

    }

    /**
     * get data from given unit
     *
     * @param unit
     * @return int data[unit]
     */
    public int getAge(int unit) {
        return age[unit];
    }

    /**
     * The caller's array is kept by reference. getAgeLabel reads indices 0 and 1, so it must hold
     * at least two entries.
     */
    public void setAge(int[] age) {
        this.age = age;
    }

    public int[] getTestDay() {
        return this.testDay;
    }
    
    public int getTestDay(int pos) {
        return this.testDay[pos];
    }

    public void setTestDay(int[] day) {
        this.testDay = day;
    }

    /**
     * Prints the entries in reverse order with no zero padding. For example, {a, b, c} gives
     * "c.b.a", and an unset day gives "-1.-1.-1".
     */
    public String getTestDayLabel() {
        return "" + testDay[2] + "." + testDay[1] + "." + testDay[0];
    }

    public void setModification(long modification) {
        this.modification = modification;
    }

    public long getModification() {
        return this.modification;
    }

    /**
     * get the TestSession ID
     *
     * @return testSessionID
     */
    public long getTestSessionID() {
        return testSessionID;
    }

    /**
     * set the TestSession ID
     *
     * @param testSessionID
     */
    public void setTestSessionID(long testSessionID) {
        this.testSessionID = testSessionID;
    }

    /**
     * get the Person ID of the current IQ Test Session
     *
     * @return personID
     */
    public long getPersonID() {
        return personID;
    }

    /**
     * set the person ID for the current test session
     *
     * @param personID
     */
    public void setPersonID(long personID) {
        this.personID = personID;
    }

    /**
     * set all raw data values
     *
     * @param rawData new data
     */
    public void setRawData(int[] rawData) {
        // A null argument throws here. A wrong length is silently ignored, so the stored array
        // always keeps its 28 slots. The caller's array is stored by reference, not copied.
        if (rawData.length != this.rawData.length)
            return;
        this.rawData = rawData;
    }

    /**
     * set one raw data value
     *
     * @param pos   position in the array
     * @param value int value
     */
    public void setRawData(int pos, int value) {
        if (pos < 0 || pos > this.rawData.length - 1)
            return;
        this.rawData[pos] = value;
    }

    /**
     * get the raw data as a whole array
     *
     * @return raw data values as int[] array
     */
    public int[] getRawData() {
        return this.rawData;
    }

    /**
     * get the data value for a given unit
     *
     * @param unit unit position
     * @return int data value for the given unit
     */
    public int getRawData(int unit) {
        return this.rawData[unit];
    }

    /**
     * get the string label for data value for a given unit
     *
     * @param unit unit position
     * @return data value for the given unit as String
     */
    public String getRawDataLabel(int unit) {
        // Any negative value, not only -1, yields an empty label.
        if (rawData[unit] > -1)
            return "" + rawData[unit];
        return "";
    }

    /**
     * set all index data values
     *
     * @param indexData new data
     */
    public void setIndexData(int[] indexData) {
        // A null array passes this check and is stored. After that, every index getter and setter
        // here throws. A non-null array of the wrong length is ignored without any signal.
        if (indexData != null && indexData.length != indexValues.length)
            return;
        this.indexValues = indexData;
    }

    /**
     * set one index data value
     *
     * @param pos   position in the array
     * @param value int value
     */
    public void setIndexData(int pos, int value) {
        if (pos < 0 || pos > indexValues.length - 1)
            return;
        this.indexValues[pos] = value;
    }

    /**
     * get the index data as a whole array
     *
     * @return index data values as int[] array
     */
    public int[] getIndexData() {
        return this.indexValues;
    }

    /**
     * get the data value for a given unit
     *
     * @param unit unit position
     * @return int the index data for the given unit
     */
    public int getIndexData(int unit) {
        return this.indexValues[unit];
    }

    /**
     * get a string label for the data value for a given unit
     *
     * @param unit unit position
     * @return string data value for the given unit
     */
    public String getIndexDataLabel(int unit) {
        if (this.indexValues[unit] > -1)
            return "" + indexValues[unit];
        return "";
    }

    /**
     * set the string array with tester comments
     *
     * @param comments the String array with tester comments
     */
    public void setComments(String[] comments) {
        this.comments = comments;
    }

    /**
     * Entries are copied into the existing array. Input longer than the current array, which is 9
     * by default, throws. Shorter input leaves the remaining entries unchanged. A non-String
     * element fails the cast.
     */
    public void setComments(Object[] comments) {
        for (int i = 0; i < comments.length; i++)
            this.comments[i] = (String) comments[i];
    }

    /**
     * get the string array with tester comments
     *
     * @return the String array with tester comments
     */
    public String[] getComments() {
        return comments;
    }

    /**
     * Every entry must be non-null, or the length() call throws. One non-empty entry is enough to
     * return true.
     */
    public boolean hasComments() {
        for (int i = 0; i < comments.length; i++)
            if (comments[i].length() > 0)
                return true;
        return false;
    }

    public void setTester(String tester) {
        this.tester = tester;
    }

    public String getTester() {
        return this.tester;
    }

    /**
     * set the IQIndex
     */
    public void setIndexScale(IndexValue[] indexScale) {
        this.indexScale = indexScale;
    }

    /**
     * An out-of-range model is ignored, but getIndexScale(int) throws for the same index.
     */
    public void setIndexScale(int model, IndexValue indexScale) {
        if (model < 0 || model > this.indexScale.length - 1)
            return;
        this.indexScale[model] = indexScale;
    }

    /**
     * get the IndexScale2 values
     *
     * @return IndexScale2 values
     */
    public IndexValue[] getIndexScale2() {
        return this.indexScale2;
    }

    public IndexValue getIndexScale2(int index) {
        return this.indexScale2[index];
    }

    /**
     * The result always has four entries and is a new array, though the entries are the stored
     * objects. indexScale2[4] is never included. For age[0] <= 3 the fourth entry is a fresh empty
     * IndexValue, so it does not reflect indexScale2[3].
     */
    public IndexValue[] getIndexScale2Full() {

        if (age[0] > 3) {
            return new IndexValue[]{indexScale2[0], indexScale2[1], indexScale2[2], indexScale2[3]};
        }

        return new IndexValue[]{indexScale2[0], indexScale2[1], indexScale2[2], new IndexValue()};
    }

    /**
     * set the IQIndex2 Scale values
     */
    public void setIndexScale2(IndexValue[] indexScale) {
        this.indexScale2 = indexScale;
    }

    public void setIndexScale2(int model, IndexValue indexScale) {
        if (model < 0 || model > this.indexScale2.length - 1)
            return;
        this.indexScale2[model] = indexScale;
    }

    /**
     * get the IndexScale values
     *
     * @return IndexScale values
     */
    public IndexValue[] getIndexScale() {
        return this.indexScale;
    }

    public IndexValue getIndexScale(int index) {
        return this.indexScale[index];
    }

    /**
     * get the test remarks String
     *
     * @return String remarks
     */
    public String getRemarks() {
        return this.remarks;
    }

    /**
     * add part to test remarks
     *
     * @param remarks
     */
    public void addRemarks(String remarks) {
        // Each part ends with a newline, so the remarks always end in "\n" once anything has been
        // added.
        this.remarks += remarks + "\n";
    }

    /**
     * set the test remarks
     *
     * @param remarks the remarks string
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * Grade 0, the default, and negative grades yield an empty label.
     */
    public String getGradeLabel() {
        if (grade > 0) {
            return "" + grade;
        }
        else return "";
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    /**
     * An out-of-range position returns -1. Stored values are never negative through
     * setComparison(int, int).
     */
    public int getComparison(int pos) {
        if (pos < 0 || pos > this.comparison.length - 1)
            return -1;
        return this.comparison[pos];
    }

    public int getSignificance(int pos) {
        if (pos < 0 || pos > this.significance.length - 1)
            return -1;
        return this.significance[pos];
    }

    public void setComparison(int[] array) {
        if (array.length != this.comparison.length)
            return;
        this.comparison = array;
    }

    public void setSignificance(int[] array) {
        if (array.length != this.significance.length)
            return;
        this.significance = array;
    }

    public void setSignificance(int pos, int value) {
        if (pos < 0 || pos > this.significance.length - 1)
            return;
        // Out-of-range values are dropped silently, and the old value stays.
        if (value < 0 || value > 3)
            return;
        this.significance[pos] = value;
    }

    public void setComparison(int pos, int value) {
        if (pos < 0 || pos > this.comparison.length - 1)
            return;
        if (value < 0 || value > 1)
            return;
        this.comparison[pos] = value;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public DifferenceValue[] getScaleStrength() {
        return scaleStrength;
    }

    public DifferenceValue[] getSubtestStrength() {
        return subtestStrength;
    }

    public DifferenceValue[] getScaleDiscrepance() {
        return scaleDiscrepance;
    }

    public DifferenceValue[] getSubtestDiscrepance() {
        return subtestDiscrepance;
    }

    public DifferenceValue[] getSecondaryScaleDiscrepance() {
        return secondaryScaleDiscrepance;
    }

    public DifferenceValue[] getSecondarySubtestDiscrepance() {
        return secondarySubtestDiscrepance;
    }

    public DifferenceValue[] getProcessDiscrepance() {
        return processDiscrepance;
    }

    // Process index values for subtests 15 and 16,
    // built from their raw data and index data
    public IndexValue[] getProcessIndex() {
        // Slots 15 and 16 of rawData and indexValues are the process subtests. TestLabel.SUBTEST
        // and SUBTEST_SHORT must have at least 17 entries.
        IndexValue[] iv = new IndexValue[2];

        for (int i = 0; i < 2; i++)
            iv[i] = new IndexValue(TestLabel.SUBTEST[i + 15] + " (" + TestLabel.SUBTEST_SHORT[i + 15] + ")", getRawData(i + 15), getIndexData(i + 15));

        return iv;
    }

    public IndexValue[] getProcessBaserate() {
        return baserateProcess;
    }

    public void setProcessBaserate(IndexValue[] iv) {
        this.baserateProcess = iv;

    }

    public void setScaleStrength(DifferenceValue[] strength) {
        this.scaleStrength = strength;
    }

    public void setProcessDiscrepance(DifferenceValue[] discrepance) {
        this.processDiscrepance = discrepance;
    }

    public void setSubtestStrength(DifferenceValue[] strength) {
        this.subtestStrength = strength;
    }

    public void setScaleDiscrepance(DifferenceValue[] discrepance) {
        this.scaleDiscrepance = discrepance;
    }

    public void setSubtestDiscrepance(DifferenceValue[] discrepance) {
        this.subtestDiscrepance = discrepance;
    }

    public void setSecondaryScaleDiscrepance(DifferenceValue[] discrepance) {
        this.secondaryScaleDiscrepance = discrepance;
    }

    public void setSecondarySubtestDiscrepance(DifferenceValue[] discrepance) {
        this.secondarySubtestDiscrepance = discrepance;
    }

    /**
     * Needs secondaryScaleDiscrepance, secondarySubtestDiscrepance and processDiscrepance to be
     * set, so a deserialized session must have them restored first. With the default age of -1,
     * only the two-entry branch is taken.
     */
    public DifferenceValue[] getSectionM() {

        DifferenceValue[] diff;
        // The cutoff age[0] < 4 matches the age[0] > 3 cutoff in getIndexScale2Full. Ages 0 to 3
        // get two entries, and ages from 4 up get four, in this order.
        if (age[0] < 4) {
            diff = new DifferenceValue[2];
            diff[0] = secondaryScaleDiscrepance[0];
            diff[1] = secondarySubtestDiscrepance[0];
        } else {
            diff = new DifferenceValue[4];
            diff[0] = secondaryScaleDiscrepance[0];
            diff[1] = secondaryScaleDiscrepance[1];
            diff[2] = secondarySubtestDiscrepance[0];
            diff[3] = processDiscrepance[0];
        }

        return diff;
    }

}

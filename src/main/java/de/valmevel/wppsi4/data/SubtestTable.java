package de.valmevel.wppsi4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wppsi4.WPPSI4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Diese Klasse ordnet den Rohwerten der Untertests je Altersgruppe die Normwerte zu. Die Tabellen werden aus
 * <em>norms/subtests.ser</em> gelesen oder, falls das nicht gelingt, aus den Textdateien im Verzeichnis
 * <em>resources/norms</em> aufgebaut.
 */
public class SubtestTable implements Serializable {
    private static final long serialVersionUID = 3455362722040917743L;
    /**
     * Indexed [age group][subtest]; each map takes a raw score to its scaled value. An unmapped
     * raw score yields null.
     */
    private static HashMap<Integer, Integer>[][] subScale;

    /**
     * The serialized table is tried first, then the text files under resources/norms. The error
     * dialog is shown before that fallback runs.
     */
    public static void init() {
        if (subScale == null)
            try {
                // A missing resource makes the stream null, so the constructor throws and the
                // catch below handles it.
                ObjectInputStream in = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/subtests.ser"));
                subScale = (HashMap[][]) in.readObject();
                in.close();
            } catch (Exception e) {
                JOptionPane
                        .showMessageDialog(
                                null,
                                (new StringBuilder(
                                        "Beim Einlesen der Normdaten der Untertests (subtests.ser) ist ein Fehler aufgetreten.\nFehlercode: "))
                                        .append(e.getMessage()).toString(),
                                "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
            }
        if (subScale == null) {
            // 19 age groups by 17 subtests; the second size matches TestLabel.SUBTEST.
            subScale = new HashMap[19][17];
            initSubScales();
        }
    }

    private static void initSubScales() {
        // Every map exists before parsing, so empty cells leave an empty map rather than a null
        // slot.
        for (int i = 0; i < subScale.length; i++)
            for (int k = 0; k < subScale[i].length; k++)
                subScale[i][k] = new HashMap<Integer, Integer>();

        File file = new File((new StringBuilder("resources")).append(File.separator).append("norms")
                .append(File.separator).append("subtest1.txt").toString());
        String subtestText = FileUtil.readText(file);
        // Rows are split on CRLF only, so a file with bare LF endings becomes a single line and
        // the row index below runs past the end.
        String[] lines = subtestText.split("\r\n");
        // Zuordnung der Spalten aus subtest1.txt zu den Untertest-Indizes
        int[] indexMap = new int[7];
        indexMap[0] = 13;
        indexMap[2] = 4;
        indexMap[3] = 1;
        indexMap[4] = 9;
        indexMap[5] = 8;
        indexMap[6] = 14;
        // subtest1.txt holds age groups 0 to 5.
        for (int i = 0; i < 6; i++)
            for (int j = 1; j < 20; j++) {
                // Each age group is a block of 20 lines: line 0 is skipped and lines 1 to 19 are
                // data rows. Group 2, row 1 reads line 41.
                String[] cell = lines[i * 20 + j].split("\t");
                for (int k = 1; k < cell.length; k++) {
                    // Column 0 is the scaled value. Every further column holds that subtest's raw
                    // score or range.
                    int scaledValue = Integer.parseInt(cell[0]);
                    // A lone "-" must be blanked before the range check, because splitting it on
                    // "-" yields no parts.
                    if (cell[k].equals("-"))
                        cell[k] = "";
                    if (cell[k].trim().length() == 0)
                        continue;
                    // "12-14" in a row whose scaled value is 7 maps raw scores 12, 13 and 14 to 7.
                    // A later row that repeats a raw score overwrites it.
                    if (cell[k].indexOf("-") > -1) {
                        String[] v = cell[k].split("-");
                        int min = Integer.parseInt(v[0]);
                        int max = Integer.parseInt(v[1]);
                        for (int l = min; l <= max; l++)
                            subScale[i][indexMap[k - 1]].put(l, scaledValue);
                        continue;
                    }
                    subScale[i][indexMap[k - 1]].put(Integer.parseInt(cell[k]), scaledValue);
                }

            }

        file = new File((new StringBuilder("resources")).append(File.separator).append("norms").append(File.separator)
                .append("subtest2.txt").toString());
        subtestText = FileUtil.readText(file);
        lines = subtestText.split("\r\n");
        // subtest2.txt holds age groups 6 to 18. Its columns map straight to subtest indices with
        // no translation.
        for (int i = 6; i < subScale.length; i++)
            for (int j = 1; j < 20; j++) {
                String[] cell = lines[(i - 6) * 20 + j].split("\t");
                for (int k = 1; k < cell.length; k++) {
                    int scaledValue = Integer.parseInt(cell[0]);
                    if (cell[k].equals("-"))
                        cell[k] = "";
                    if (cell[k].trim().length() == 0)
                        continue;
                    if (cell[k].indexOf("-") > -1) {
                        String[] v = cell[k].split("-");
                        int min = Integer.parseInt(v[0]);
                        int max = Integer.parseInt(v[1]);
                        for (int l = min; l <= max; l++)
                            subScale[i][k - 1].put(l, scaledValue);
                        continue;
                    }
                    subScale[i][k - 1].put(Integer.parseInt(cell[k]), scaledValue);
                }

            }

    }

    /**
     * Liefert den Wertpunkt, der einem Rohwert in einem Untertest für eine Altersgruppe zugeordnet ist
     * 
     * @param ageGroup
     *            Altersgruppe
     * @param subtest
     *            Der Untertest, fuer den die Normdaten ausgegeben werden sollen
     * @param rawData
     *            Rohwert
     * @return Wertpunkt oder -1, falls kein Wert vorliegt
     */

    public static int getValue(int ageGroup, int subtest, int rawData) {
        if (subScale == null)
            init();
        // A -1 input means "no value" and is passed through as -1.
        if (rawData == -1 || ageGroup == -1 || rawData == -1)
            return -1;
        try {
            // Unmapped raw scores and out-of-range indices both throw here and are returned as -1.
            return subScale[ageGroup][subtest].get(rawData);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Builds the table from the text files and writes it into the source tree as subtests.ser for
     * loading from the classpath. An existing file is never overwritten.
     */
    public static void main(String args[]) {
        subScale = new HashMap[19][17];
        initSubScales();
        if (!(new File("src/de/valmevel/wppsi4/norms/subtests.ser")).exists())
            try {
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                        "src/de/valmevel/wppsi4/norms/subtests.ser"));
                out.writeObject(subScale);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}

package de.valmevel.wppsi4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wppsi4.WPPSI4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

/**
 * <pre>
 * WPPSI-IV/B7
 * Paarweise Unterschiede für Subtests
 * ---------------------------------------------------------------------------------------------
 * 
 * Signifikanzniveau (0 - 3)
 * 	0, 2 = unterer linker Teil der Matrix
 * 	1, 3 = oberer rechter Teil der Matrix
 * 	0, 1 = erste Tabelle, 2, 3 = zweite Tabelle
 *  
 *  Daten aus resources/norms/b7.txt
 * </pre>
 */
public class B7 {

	/**
	 * Data storage for normdata b7
	 */
	private static float[][][]	data				= new float[2][17][16];

	/**
	 * Whether the table has been loaded
	 */
	private static boolean		init				= false;

	/**
	 * This order defines the table's row and column positions; getSubtestIndex matches these names
	 * ignoring case.
	 */
	private static final String[]				label	= { "AW", "GF", "WT", "AV", "PW", "BB", "MT", "FL", "MZ", "BK", "BW", "TP", "ISU", "OM", "TST", "OM-U",
			"OM-S"								 };

	/**
	 * Returns the critical difference between two subtests
	 * 
	 * @param significance
	 *            significance level (0 - 3)
	 * @param index1
	 *            index of the first subtest in TestLabel.SUBTEST_SHORT
	 * @param index2
	 *            index of the second subtest in TestLabel.SUBTEST_SHORT
	 * @return critical value, -1 for identical subtests or on error
	 */
	public static float getCriticalValue(int significance, int index1, int index2) {
		try {
			// Identical subtests return -1 before the table is even loaded.
			if (index1 == index2)
				return -1.0f;

			if (!init)
				initScales();
			
			// Maps positions in TestLabel.SUBTEST_SHORT to this table's order by name. An unknown
			// name gives -1, which makes the array access throw, and the catch then returns -1.
			index1 = getSubtestIndex(TestLabel.SUBTEST_SHORT[index1]);
			index2 = getSubtestIndex(TestLabel.SUBTEST_SHORT[index2]);
			
			// Levels 0-1 use the first table and 2 and above use the second, so a value above 3
			// still reads the second.
			int sig = 0;
			if (significance > 1)
				sig = 1;

			int cell1 = 0;
			int cell2 = 0;

			// Even levels read the lower-left half: the row is the larger index and the column the
			// smaller. Odd levels read the upper-right half: the row is the smaller index and the
			// column the larger minus one, because the diagonal has no cell. That is why rows are
			// 17 and columns 16. Example: indices 3 and 7 give [7][3] at level 0 and [3][6] at
			// level 1.
			if (significance == 0 || significance == 2) {
				if (index1 < index2) {
					cell1 = index2;
					cell2 = index1;
				} else {
					cell1 = index1;
					cell2 = index2;
				}
			} else {
				if (index1 < index2) {
					cell1 = index1;
					cell2 = index2 - 1;
				} else {
					cell1 = index2;
					cell2 = index1 - 1;
				}
			}
			return data[sig][cell1][cell2];
		} catch (Exception e) {
			e.printStackTrace();
			return -1.0f;
		}
	}
	
	private static int getSubtestIndex(String subtest) {
		for (int i = 0; i < label.length; i++)
			if (subtest.equalsIgnoreCase(label[i]))
				return i;
		
		return -1;
	}

	/**
	 * Deserialize datafile
	 */
	public static void initScales() {
		try {
			ObjectInputStream oin = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/b7.ser"));
			data = (float[][][]) oin.readObject();
			oin.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B7 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(),
					"Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Parse table content into stored array
	 * 
	 */
	private static void parseScales() {
		String normFile = "resources/norms/b7.txt";

		if (!(new File(normFile)).exists())
			JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle "
					+ normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);

		// Read entries
		String[] groups = FileUtil.readText(new File(normFile)).split("\r\n\r\n");

		// There is one blank-line-separated block per table. The first line of each block and the
		// first cell of each row are headers and are skipped.
		for (int i = 0; i < groups.length; i++) {
			String[] lines = groups[i].split("\r\n");

			int row = 0, column = 0;
			for (int j = 1; j < lines.length; j++) {
				row = j - 1;
				String[] cells = lines[j].split("\t");
				for (int k = 1; k < cells.length; k++) {
					column = k - 1;
					data[i][row][column] = Float.parseFloat(cells[k]);
				}
			}
		}
	}

	/*
	 * This class is executed once to serialize normvalues.
	 */
	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("src/de/valmevel/wppsi4/norms/b7.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

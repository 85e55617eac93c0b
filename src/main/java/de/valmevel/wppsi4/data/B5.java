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
 * WPPSI-IV/B5
 * Kritische Differenzen zwischen zwei Skalen in Abhängigkeit von Alter und Signifikanzniveau.
 *
 * Daten aus resources/norms/b5.txt
 * </pre>
 */
public class B5 {

	/**
	 * Data storage for normdata b5
	 * <p>
	 * <strong>Array[age][level][scale]</strong>
	 * <ul>
	 * <li><b>age </b>
	 * {@code age[0] == 2 && age[1] >= 6} = 0<br>
	 * {@code age[0] == 3 && age[1] < 6} = 1<br>
	 * {@code age[0] == 3 && age[1] >= 6} = 2<br>
	 * {@code age[0] == 4 && age[1] < 6} = 3<br>
	 * {@code age[0] == 4 && age[1] >= 6} = 4<br>
	 * {@code age[0] == 5 && age[1] < 6} = 5<br>
	 * {@code age[0] == 5 && age[1] >= 6} = 6<br>
	 * {@code age[0] == 6} = 7<br>
	 * {@code age[0] == 7 && age[1] < 8} = 8<br>
	 * younger than 2:6 = 9<br>
	 * all other ages = 10</li>
	 * <li><b>level</b> significance level (0 - 3)</li>
	 * <li><b>scale</b>
	 * <ul>
	 * {@code scale1 = 0; scale2 = 1;} = 0<br>
	 * {@code scale1 = 0; scale2 = 2;} = 1<br>
	 * {@code scale1 = 0; scale2 = 3;} = 2<br>
	 * {@code scale1 = 0; scale2 = 4;} = 3<br>
	 * {@code scale1 = 1; scale2 = 2;} = 4<br>
	 * {@code scale1 = 1; scale2 = 3;} = 5<br>
	 * {@code scale1 = 1; scale2 = 4;} = 6<br>
	 * {@code scale1 = 2; scale2 = 3;} = 7<br>
	 * {@code scale1 = 2; scale2 = 4;} = 8<br>
	 * {@code scale1 = 3; scale2 = 4;} = 9
	 * </ul>
	 * </li>
	 * </ul>
	 */
	private static float[][][] data = new float[11][4][10];

	/**
	 * Whether the table has been loaded
	 */
	private static boolean	init	= false;

	/**
	 * Returns a critical value dependent from age and significance
	 * 
	 * @param scale1
	 *            Code for first subtest/index
	 * @param scale2
	 *            Code for second subtest/index
	 * @param age
	 *            age of subject
	 * @param level
	 *            sig
	 * @return critical value, -1 for unknown combinations or on error
	 */
	public static float getCriticalValue(int scale1, int scale2, int[] age, int level) {
		// Any exception here (null age, an age array with fewer than two entries, level outside
		// 0-3) is caught, and the call returns -1 instead.
		try {
			// init turns true only after a load succeeds, so a failed load is tried again on every
			// call and shows the error dialog each time.
			if (!init)
				initScales();

			/**
			 * Determine ageGroup
			 */
			int ageGroup = 0;
			// Branch order matters: the "all other ages" test relies on every earlier group having
			// been ruled out. Examples: {7, 8} and {9, 0} give 10; {2, 3}, {1, 11} and negative
			// years give 9.
			if (age[0] == 2 && age[1] >= 6) {
				ageGroup = 0;
			} else if (age[0] == 3 && age[1] < 6) {
				ageGroup = 1;
			} else if (age[0] == 3 && age[1] >= 6) {
				ageGroup = 2;
			} else if (age[0] == 4 && age[1] < 6) {
				ageGroup = 3;
			} else if (age[0] == 4 && age[1] >= 6) {
				ageGroup = 4;
			} else if (age[0] == 5 && age[1] < 6) {
				ageGroup = 5;
			} else if (age[0] == 5 && age[1] >= 6) {
				ageGroup = 6;
			} else if (age[0] == 6) {
				ageGroup = 7;
			} else if (age[0] == 7 && age[1] < 8) {
				ageGroup = 8;
			} else if (age[0] >= 2 && !(age[0] == 2 && age[1] < 6)) {
				ageGroup = 10;
			} else {
				ageGroup = 9;
			}

			/**
			 * Determine scale
			 */
			int scale = 0;
			// Pairs match only with scale1 < scale2; a reversed pair such as (1, 0) returns -1.
			if (scale1 == 0 && scale2 == 1)
				scale = 0;
			else if (scale1 == 0 && scale2 == 2)
				scale = 1;
			else if (scale1 == 0 && scale2 == 3)
				scale = 2;
			else if (scale1 == 0 && scale2 == 4)
				scale = 3;
			else if (scale1 == 1 && scale2 == 2)
				scale = 4;
			else if (scale1 == 1 && scale2 == 3)
				scale = 5;
			else if (scale1 == 1 && scale2 == 4)
				scale = 6;
			else if (scale1 == 2 && scale2 == 3)
				scale = 7;
			else if (scale1 == 2 && scale2 == 4)
				scale = 8;
			else if (scale1 == 3 && scale2 == 4)
				scale = 9;
			else
				return -1.0f;

			// level is not checked here; a value outside 0-3 throws, and the catch returns -1.
			return data[ageGroup][level][scale];

		} catch (Exception e) {
			e.printStackTrace();
			return -1.0f;
		}
	}

	/**
	 * Deserialize datafile
	 */
	public static void initScales() {
		try {
			// The resource name is relative to WPPSI4's package, so this reads
			// de/valmevel/wppsi4/norms/b5.ser, the file main writes under src.
			ObjectInputStream oin = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/b5.ser"));
			data = (float[][][]) oin.readObject();
			oin.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B5 ist ein Fehler aufgetreten.\nFehlercode: "
					+ e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Parse table content into stored array
	 * 
	 */
	private static void parseScales() {
		String normFile = "resources/norms/b5.txt";

		// Only warns; reading still goes ahead and then fails on the missing file.
		if (!(new File(normFile)).exists())
			JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle "
					+ normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);

		// Rows must end in CRLF. Row i fills age group i / 4 and level i % 4; for example, row 13
		// gives group 3, level 1. Cell 0 is skipped, and an empty cell is stored as -1.
		String[] lines = FileUtil.readText(new File(normFile)).split("\r\n");

		for (int i = 0; i < lines.length; i++) {
			String[] cell = lines[i].split("\t");
			for (int j = 1; j < cell.length; j++) {
				if (cell[j].length() == 0)
					data[i / 4][i % 4][j - 1] = -1.0f;
				else
					data[i / 4][i % 4][j - 1] = Float.parseFloat(cell[j]);
			}
		}
	}

	/*
	 * This class is executed once to serialize normvalues.
	 */
	public static void main(String[] args) {
		// Run by hand to regenerate b5.ser from the text table; the application itself only
		// deserializes it.
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("src/de/valmevel/wppsi4/norms/b5.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

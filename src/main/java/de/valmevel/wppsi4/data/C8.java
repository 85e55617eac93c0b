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
 * WPPSI-IV/C8
 * Kritische Werte je Skala in Abhängigkeit von Alter und Signifikanzniveau.
 *
 * Daten aus resources/norms/c8.txt
 * </pre>
 */
public class C8 {

	/**
	 * Data storage for normdata c8
	 * <p>
	 * <strong>Array[scale][age][level]</strong>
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
	 * </ul>
	 */
	private static float[][][] data = new float[2][11][4];

	/**
	 * Whether the table has been loaded
	 */
	private static boolean	init	= false;

	/**
	 * Returns a critical value dependent from age and significance
	 * 
	 * @param scale
	 *            Code for the scale
	 * @param age
	 *            age of subject
	 * @param level
	 *            sig
	 * @return critical value, -1 on error
	 */
	public static float getCriticalValue(int scale, int[] age, int level) {
		// Any exception (null or short age array, scale outside 0-1, level outside 0-3) is caught,
		// and the call returns -1.
		try {
			if (!init)
				initScales();

			/**
			 * Determine ageGroup
			 */
			int ageGroup = 0;
			// Same grouping as B5. Order matters because the "all other ages" branch relies on
			// every earlier group having been ruled out, and everything below 2:6 falls to group
			// 9.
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

			// The first index is the scale, not the age group, so only scale 0 or 1 is valid.
			return data[scale][ageGroup][level];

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
			ObjectInputStream oin = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/c8.ser"));
			data = (float[][][]) oin.readObject();
			oin.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle C8 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(),
					"Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Parse table content into stored array
	 * 
	 */
	private static void parseScales() {
		String normFile = "resources/norms/c8.txt";

		if (!(new File(normFile)).exists())
			JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle "
					+ normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);

		// Row i fills age group i / 4 and level i % 4; row 9, for example, gives group 2, level 1.
		// Column j is the scale, and unlike B5, column 0 is data here.
		String[] lines = FileUtil.readText(new File(normFile)).split("\r\n");

		for (int i = 0; i < lines.length; i++) {
			String[] cell = lines[i].split("\t");
			for (int j = 0; j < cell.length; j++) {
				// A cell that fails to parse is printed with its row and column and keeps its
				// prior value; parsing continues with the next cell.
				try {
					data[j][i / 4][i % 4] = Float.parseFloat(cell[j]);
				} catch (Exception e) {
					System.out.println(i + " " + j);
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * This class is executed once to serialize normvalues.
	 */
	public static void main(String[] args) {
		// Run by hand to regenerate c8.ser from the text table.
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("src/de/valmevel/wppsi4/norms/c8.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

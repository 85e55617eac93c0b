/*
 * Looks up cumulative base rates for score differences between eight fixed subtest pairs. A
 * one-off main parses the tab-separated text table into data and serializes it to a .ser file. At
 * runtime getBaserate lazily deserializes that file from the classpath through initScales and
 * indexes data[pair][sign][row].
 */
package de.valmevel.wppsi4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wppsi4.WPPSI4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class B8 {

	/**
	 * Data storage for normdata b8
	 */
	private static float[][][]	data	= new float[8][2][18];
	private static boolean init = false;
	
	/**
	 * Returns percentage ranks for a given discrepancy between two subtests
	 * @param subtest1
	 * @param subtest2
	 * @param difference
	 * @return baserate in percent, empty on invalid input or error
	 */
	public static String getBaserate(String subtest1, String subtest2, float difference) {
		try {
			if (!init)
				initScales();
			// Zero and differences below -100 return an empty string, since zero has no sign
			// column.
			if (difference < -100 || Float.compare(difference, 0) == 0)
				return "";
			// Plus or minus?
			int col = 0;
			if (difference > 0) col = 1;
			
			int pair = 0;
			// Pairs match only in this exact, case-sensitive order; swapped names such as AW then
			// PW fall through to the empty result.
			if (subtest1.equals("PW") && subtest2.equals("AW"))
				pair = 0;
			else if (subtest1.equals("PW") && subtest2.equals("BB"))
				pair = 1;
			else if (subtest1.equals("AW") && subtest2.equals("GF"))
				pair = 2;
			else if (subtest1.equals("MT") && subtest2.equals("FL"))
				pair = 3;
			else if (subtest1.equals("MZ") && subtest2.equals("BK"))
				pair = 4;
			else if (subtest1.equals("BW") && subtest2.equals("TP"))
				pair = 5;
			else if (subtest1.equals("ISU") && subtest2.equals("OM"))
				pair = 6;
			else if (subtest1.equals("OM-U") && subtest2.equals("OM-S"))
				pair = 7;
			else
				return "";
			
			// Row index; differences outside the table give no value
			int d = 18 - (int)Math.abs(difference);
			
			// The fraction is truncated: 3.7 gives d = 18 - 3 = 15, 20 gives d = -2 and an empty
			// result, and 0.5 gives d = 18, so row 17 is reported with a > prefix.
			if (d < 0) return "";
			else if (d > 17) return ">" + data[pair][col][17] + "%";
			else return data[pair][col][d] + "%";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Deserialize datafile
	 */
	public static void initScales() {
		try {
			ObjectInputStream oin = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/b8.ser"));
			data = (float[][][]) oin.readObject();
			oin.close();
			// Set only after a successful read, so a failed load is tried again on the next
			// lookup.
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B8 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(),
					"Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Parse table content into stored array
	 */
	private static void parseScales() {
		String normFile = "resources/norms/b8.txt";

		if (!(new File(normFile)).exists()) {
			JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\n" + "Die Normtabelle " + normFile
					+ " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
		}

		// Read file
		String content = FileUtil.readText(new File(normFile));
		
		String[] lines = content.split("\r\n");
		
		// Exactly 18 lines are read; column k of each fills pair k / 2, with even columns for the
		// negative sign and odd columns for the positive.
		for (int j = 0; j < 18; j++) {
			String[] cells = lines[j].split("\t");
			
			for (int k = 0; k < cells.length; k++) {
				data[(k - 0) / 2][k % 2][j] = Float.parseFloat(cells[k]);
			}
		}
	}

	/*
	 * This class is executed once to serialize normvalues.
	 */
	public static void main(String[] args) {
		parseScales();

		try {
			// Written under src so that initScales can later load it as a classpath resource.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("src/de/valmevel/wppsi4/norms/b8.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

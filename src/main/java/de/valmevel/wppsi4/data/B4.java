/*
 * Turns a signed subtest difference into a percentage band as text, using a float table indexed by
 * subtest, column and level. getBaseRate loads the table on first use, finds the subtest in label,
 * picks a column from the comparison flag and the sign, then tests the levels from 4 down to 0.
 * parseScales and main rebuild the serialized resource from a tab-separated text file.
 */
package de.valmevel.wppsi4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wppsi4.WPPSI4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class B4 {

	/**
	 * data[subtest][column][level]
	 */
	private static float[][][] data = new float[11][4][5];
	
	private static boolean init = false;
	
	/**
	 * Same names in the same order as B3.label; the position of a name is the first index into
	 * data.
	 */
	private static final String[] label = new String[] {"AW", "GF", "PW", "MT", "FL", "MZ", "BK", "BW", "TP", "ISU", "OM"};
	
	public static String getBaseRate(boolean comparison, float value, String subtest) {
		try {
			if (!init) initScales();
			int subtestIndex = getSubtestIndex(subtest);
			// Zero counts as non-negative here, so it selects column 1 or 3.
			int column = 0;
			if (comparison) {
				if (value < 0)
					column = 0;
				else
					column = 1;
			} else	{
				if (value < 0)
					column = 2;
				else
					column = 3;
			}
			// Each level is tested for exceeding first, then for equality, so a value above a
			// level's entry gets the range and a value equal to it gets the single figure; a value
			// below level 0 gives "> 25%". An unknown subtest (index -1) or a null name ends in
			// the catch, which returns an empty string.
			float difference = Math.abs(value);
			if (difference > data[subtestIndex][column][4])
				return "< 1%";
			if (difference == data[subtestIndex][column][4])
				return "1%";
			if (difference > data[subtestIndex][column][3])
				return "1 - 2%";
			if (difference == data[subtestIndex][column][3])
				return "2%";
			if (difference > data[subtestIndex][column][2])
				return "2 - 5%";
			if (difference == data[subtestIndex][column][2])
				return "5%";
			if (difference > data[subtestIndex][column][1])
				return "5 - 10%";
			if (difference == data[subtestIndex][column][1])
				return "10%";
			if (difference > data[subtestIndex][column][0])
				return "10 - 25%";
			if (difference == data[subtestIndex][column][0])
				return "25%";
			if (difference < data[subtestIndex][column][0])
				return "> 25%";
		}
		catch (Exception e) {return "";}
		return "";
	}
	
	private static int getSubtestIndex(String subtest) {
		for (int i=0; i<label.length; i++) {
			if (subtest.equalsIgnoreCase(label[i])) return i;
		}
		return -1;
	}
	
	public static void initScales() {
		try {
			ObjectInputStream in = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/b4.ser"));
			data = (float[][][])in.readObject();
			in.close();
			init = true;
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B4 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	private static void parseScales() {
		String normFile = "resources/norms/b4.txt";
		File f = new File(normFile);
		if (!f.exists())
			JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
		String text = FileUtil.readText(new File(normFile));
		String[] lines = text.split("\r\n");
		for (int line=0; line<lines.length; line++) {
			String[] cell = lines[line].split("\t");
			for (int col=0; col<cell.length; col++)	{
				int s = col / 4;
				int l = col % 4;
				try {
					data[s][l][line] = Float.parseFloat(cell[col]);
				}
				catch (Exception e) {
					System.out.println(s + " " + l + " " + line + " " + col);
				}
			}
		}
	}
	
	public static void main(String[] args) {
		parseScales();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("src/de/valmevel/wppsi4/norms/b4.ser"));
			out.writeObject(data);
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

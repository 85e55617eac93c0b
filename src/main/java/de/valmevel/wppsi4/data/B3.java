/*
 * Looks up a float value by a comparison flag, age, level and named subtest in a table loaded from
 * a serialized resource on first use. The age-to-group chain is the same as in
 * B1.getCriticalValue, and getSubtestIndex turns the subtest name into the last array index.
 * parseScales and main rebuild the resource from a tab-separated text table.
 */
package de.valmevel.wppsi4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wppsi4.WPPSI4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class B3 {

	/**
	 * data[comparison][age][level][subtest]
	 */
	private static float[][][][] data = new float[2][11][4][11];
	
	private static boolean init = false;
	
	/**
	 * The position of a name is its subtest index in data; names are matched ignoring case.
	 */
	public static final String[] label = new String[] {"AW", "GF", "PW", "MT", "FL", "MZ", "BK", "BW", "TP", "ISU", "OM"};
	
	/**
	 * comparison true reads data[0] and false reads data[1]. An unknown name gives index -1, and
	 * that, a null name or age, or an out-of-range level all end in the catch and return -1
	 * without printing anything.
	 */
	public static float getCriticalValue(boolean comparison, int[] age, int level, String subtest) {
		try {
			if (!init) initScales();
			int ageGroup = 0;
			if (age[0] == 2 && age[1] >= 6)
				ageGroup = 0;
			else if (age[0] == 3 && age[1] < 6)
				ageGroup = 1;
			else if (age[0] == 3 && age[1] >= 6)
				ageGroup = 2;
			else if (age[0] == 4 && age[1] < 6)
				ageGroup = 3;
			else if (age[0] == 4 && age[1] >= 6)
				ageGroup = 4;
			else if (age[0] == 5 && age[1] < 6)
				ageGroup = 5;
			else if (age[0] == 5 && age[1] >= 6)
				ageGroup = 6;
			else if (age[0] == 6)
				ageGroup = 7;
			else if (age[0] == 7 && age[1] < 8)
				ageGroup = 8;
			else if (age[0] >= 2 && !(age[0] == 2 && age[1] < 6))
				ageGroup = 10;
			else
				ageGroup = 9;
			int sub = getSubtestIndex(subtest);
			if (comparison)
				return data[0][ageGroup][level][sub];
			else
				return data[1][ageGroup][level][sub];
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	private static int getSubtestIndex(String subtest) {
		for (int i=0; i<label.length; i++) {
			if (subtest.equalsIgnoreCase(label[i])) return i;
		}
		return -1;
	}
	
	public static void initScales() {
		try {
			ObjectInputStream in = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/b3.ser"));
			data = (float[][][][])in.readObject();
			in.close();
			init = true;
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B1 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	private static void parseScales() {
		String normFile = "resources/norms/b3.txt";
		File f = new File(normFile);
		if (!f.exists())
			JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
		String text = FileUtil.readText(new File(normFile));
		// After cell 0, cells alternate between the two comparisons: col 1 and 2 give subtest 0
		// for comparison 0 and 1, col 3 and 4 give subtest 1, and so on. Lines step through level
		// (line % 4) and then age group (line / 4). Empty cells become -1, and a cell that fails
		// is printed with its indices and left unchanged.
		String[] lines = text.split("\r\n");
		for (int line=0; line<lines.length; line++) {
			String[] cell = lines[line].split("\t");
			for (int col=1; col<cell.length; col++)	{
				int c = (col - 1) % 2;
				int a = line / 4;
				int l = line % 4;
				int s = (col - 1) / 2;
				try {
				if (cell[col].length() == 0)
					data[c][a][l][s] = -1;
				else
					data[c][a][l][s] = Float.parseFloat(cell[col]);
				}
				catch (Exception e) {
					System.out.println(c + " " + a + " " + l + " " + s);
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void main(String[] args) {
		parseScales();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("src/de/valmevel/wppsi4/norms/b3.ser"));
			out.writeObject(data);
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Looks up float values in a four-dimensional table indexed by comparison, age group, level and
 * scale. getCriticalValue loads the table through initScales on first use, maps a two-part age to
 * one of eleven groups and indexes the array. parseScales and main form a separate path that turns
 * a tab-separated text table into the serialized resource.
 */
package de.valmevel.wppsi4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wppsi4.WPPSI4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class B1 {

	/**
	 * data[comparison][age][level][scale]
	 */
	private static float[][][][] data = new float[2][11][4][5];
	
	/**
	 * Becomes true only after a successful load, so a failed load is tried again, with its dialog,
	 * on the next call.
	 */
	private static boolean init = false;
	
	/**
	 * Group examples from the branch chain: {3, 7} gives 2, {7, 5} gives 8, {6, x} gives 7, {7, 9}
	 * or {8, 0} gives 10, and {2, 3} or {1, 0} gives 9. A null age or any out-of-range index is
	 * caught and printed, and the call returns -1.
	 */
	public static float getCriticalValue(int comparison, int[] age, int level, int scale) {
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
			return data[comparison][ageGroup][level][scale];
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public static void initScales() {
		try {
			ObjectInputStream in = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/b1.ser"));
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
		String normFile = "resources/norms/b1.txt";
		File f = new File(normFile);
		if (!f.exists())
			JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
		String text = FileUtil.readText(new File(normFile));
		String[] lines = text.split("\r\n");
		for (int line=0; line<lines.length; line++) {
			String[] cell = lines[line].split("\t");
			for (int col=1; col<cell.length; col++)	{
				if (cell[col].length() == 0)
					data[(col - 1) / 5][line / 4][line % 4][(col - 1) % 5] = -1;
				else
					data[(col - 1) / 5][line / 4][line % 4][(col - 1) % 5] = Float.parseFloat(cell[col]);
			}
		}
	}
	
	public static void main(String[] args) {
		parseScales();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("src/de/valmevel/wppsi4/norms/b1.ser"));
			out.writeObject(data);
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

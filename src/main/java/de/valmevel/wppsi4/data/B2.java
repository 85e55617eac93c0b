/*
 * Turns a signed score difference into a percentage band as text, using a float table indexed by
 * score band, level, scale and column. getBaserate loads the table once through initScales,
 * buckets iq, picks a column from the sign and isMIW, then tests the levels from 4 down to 0.
 * parseScales and main rebuild the serialized resource from a tab-separated text file with
 * blank-line-separated blocks.
 */
package de.valmevel.wppsi4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wppsi4.WPPSI4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class B2 {
	
	/**
	 * data[iq][level][scale][column]
	 */
	private static float[][][][] data = new float[6][5][5][4];
	
	private static boolean init = false;
	
	public static String getBaserate(int iq, int scale, float difference, boolean isMIW) {
		try {
			if (!init) initScales();
			// A difference below -100 is treated as having no value and yields an empty string.
			if (difference < -100) return "";
			// Buckets: up to 0 gives 0, 1-79 gives 1, 80-89 gives 2, 90-109 gives 3, 110-119 gives
			// 4, and 120 or more gives 5.
			if (iq <= 0)
				iq = 0;
			else if (iq <= 79)
				iq = 1;
			else if (iq <= 89)
				iq = 2;
			else if (iq <= 109)
				iq = 3;
			else if (iq <= 119)
				iq = 4;
			else
				iq = 5;
			// A difference of exactly 0 matches no branch and keeps column 0.
			int column = 0;
			if (isMIW && difference < 0)
				column = 0;
			else if (isMIW && difference > 0)
				column = 1;
			else if (!isMIW && difference < 0)
				column = 2;
			else if (!isMIW && difference > 0)
				column = 3;
			// The first level whose entry the difference exceeds gives a range, and an exact match
			// gives that level's single figure. Example: with a level-4 entry of 20 and a level-3
			// entry of 15, -17 gives "1 - 2%" and 15 gives "2%". NaN fails every test and reaches
			// the final empty string.
			difference = Math.abs(difference);
			if (difference > data[iq][4][scale][column]) {
				return "< 1%";
			}
			else if (difference == data[iq][4][scale][column]) {
				return "1%";
			}
			if (difference > data[iq][3][scale][column]) {
				return "1 - 2%";
			}
			else if (difference == data[iq][3][scale][column]) {
				return "2%";
			}
			if (difference > data[iq][2][scale][column]) {
				return "2 - 5%";
			}
			else if (difference == data[iq][2][scale][column]) {	
				return "5%";
			}
			if (difference > data[iq][1][scale][column]) {
				return "5 - 10%";
			}
			else if (difference == data[iq][1][scale][column]) {
				return "10%";
			}
			if (difference > data[iq][0][scale][column]) {
				return "10 - 25%";
			}
			else if (difference == data[iq][0][scale][column]) {
				return "25%";
			}
			else if (difference < data[iq][0][scale][column]) {
				return "> 25%";
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return "";
	}
	
	public static void initScales() {
		try {
			ObjectInputStream in = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/b2.ser"));
			data = (float[][][][])in.readObject();
			in.close();
			init = true;
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B2 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	private static void parseScales() {
		String normFile = "resources/norms/b2.txt";
		File f = new File(normFile);
		if (!f.exists())
			JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
		String text = FileUtil.readText(new File(normFile));
		// Each block is one score band, and only its first five lines are read, as levels 0 to 4,
		// so a shorter block throws. Cell 0 is skipped, and cell col fills scale (col - 1) / 4 and
		// column (col - 1) % 4.
		String[] paragraphs = text.split("\r\n\r\n");
		for (int par=0; par<paragraphs.length; par++) {
			String[] lines = paragraphs[par].split("\r\n");
			for (int line=0; line<5; line++)	{
				String[] cell = lines[line].split("\t");
				for (int col=1; col<cell.length; col++)
					data[par][line][(col - 1) / 4][(col - 1) % 4] = Float.parseFloat(cell[col]);
			}
		}
	}
	
	public static void main(String[] args) {
		parseScales();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("src/de/valmevel/wppsi4/norms/b2.ser"));
			out.writeObject(data);
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

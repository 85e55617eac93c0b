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
 * WPPSI-IV/B6
 * Kumulative Schätzungstabelle für die Einschätzung von Diskrepanzen
 * ---------------------------------------------------------------------------------------
 * Format der Elemente in der Matrix: 
 * data[iq-gruppe][skala][vorzeichen][differenz]
 * 
 * IQ-Gruppen:
 *  0 = IQ <= 0
 *  1 = <= 79
 *  2 = 80 - 89
 *  3 = 90 - 109
 *  4 = 110 - 119
 *  5 = >= 120
 *
 * Daten aus resources/norms/b6.txt
 * </pre>
 */
public class B6 {

	/**
	 * Data storage for normdata b6
	 */
	private static float[][][][] data	= new float[6][10][2][40];
	private static boolean init = false;
	
	/**
	 * Returns percentage ranks for a given discrepancy and iq
	 * @param iq
	 * @param scale
	 * @param difference
	 * @return baserate in percent, empty on invalid input or error
	 */
	public static String getBaserate(int iq, int scale, float difference) {
		try {
			if (!init)
				initScales();
			// Differences below -100 count as invalid input and give an empty string.
			if (difference < -100)
				return "";
			// IQ group
			if (iq <= 0) iq = 0;
			else if (iq <= 79) iq = 1;
			else if (iq <= 89) iq = 2;
			else if (iq <= 109) iq = 3;
			else if (iq <= 119) iq = 4;
			else iq = 5;
			
			// Plus or minus?
			int col = 0;
			// A zero difference uses the negative column 0.
			if (difference > 0) col = 1;
			
			// Row index; differences outside the table are reported against its edges
			int d = 40 - (int)Math.abs(difference);
			
			// The cast truncates toward zero, and larger gaps sit at lower indices. Example: -12.6
			// gives col 0 and d = 28. |difference| above 40 gives d < 0; below 1 gives d == 40. An
			// out-of-range scale throws and ends in "".
			if (d < 0) return "< " + data[iq][scale][col][0] + "%";
			else if (d == 40) return "> " + data[iq][scale][col][39] + "%";
			else return data[iq][scale][col][d] + "%";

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
			ObjectInputStream oin = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/b6.ser"));
			data = (float[][][][]) oin.readObject();
			oin.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B6 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(),
					"Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Parse table content into stored array
	 */
	private static void parseScales() {
		String normFile = "resources/norms/b6.txt";

		if (!(new File(normFile)).exists()) {
			JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\n" + "Die Normtabelle " + normFile
					+ " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
		}

		// Read file
		String content = FileUtil.readText(new File(normFile));
		
		// There is one blank-line-separated block per IQ group, 0-5, in order. Each block needs at
		// least 40 rows, and column k is scale k / 2 with sign k % 2 (even negative, odd
		// positive). Column 5, for example, is scale 2, positive.
		String[] grouping = content.split("\r\n\r\n");
		
		for (int i = 0; i < grouping.length; i++) {
			String[] lines = grouping[i].split("\r\n");
			
			for (int j = 0; j < 40; j++) {
				String[] cells = lines[j].split("\t");
				
				for (int k = 0; k < cells.length; k++) {
					data[i][k / 2][k % 2][j] = Float.parseFloat(cells[k]);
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
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("src/de/valmevel/wppsi4/norms/b6.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

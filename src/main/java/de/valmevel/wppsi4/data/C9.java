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
 * WPPSI-IV/C9
 * Kumulative Schätzungstabelle für die Einschätzung von Diskrepanzen
 * ---------------------------------------------------------------------------------------
 * Format der Elemente in der Matrix: 
 * data[spalte][differenz]
 * 
 * Spalte = IQ-Basis + 2 (bei scale == 1) + 1 (bei positiver Differenz)
 * IQ-Basis:
 *  0  = IQ <= 0
 *  4  = <= 79
 *  8  = 80 - 89
 *  12 = 90 - 109
 *  16 = 110 - 119
 *  20 = >= 120
 *
 * Daten aus resources/norms/c9.txt
 * </pre>
 */
public class C9 {

	/**
	 * Data storage for normdata c9
	 */
	private static float[][]	data	= new float[24][40];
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
			if (difference < -100)
				return "";
			
			// IQ ranges
			int col = 0;
			// col = IQ base + 2 for scale 1 + 1 for a positive difference. Example: iq 100, scale
			// 1, difference 7.3 gives col 15 and d = 33. Any scale other than 1 is treated like 0.
			if (iq <= 0) col = 0;
			else if (iq <= 79) col = 4;
			else if (iq <= 89) col = 8;
			else if (iq <= 109) col = 12;
			else if (iq <= 119) col = 16;
			else col = 20;
			
			// Scales
			if (scale == 1) col += 2;
			
			// Plus or minus?
			if (difference > 0) col++;
			
			// Row index; differences outside the table are reported against its edges
			int d = 40 - (int)Math.abs(difference);
			
			// |difference| above 40 gives d < 0 and the lower-edge text; below 1 gives d == 40 and
			// the upper-edge text.
			if (d < 0) return "< " + data[col][0] + "%";
			else if (d == 40) return "> " + data[col][39] + "%";
			else return data[col][d] + "%";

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
			ObjectInputStream oin = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/c9.ser"));
			data = (float[][]) oin.readObject();
			oin.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle C9 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(),
					"Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Parse table content into stored array
	 */
	private static void parseScales() {
		String normFile = "resources/norms/c9.txt";

		if (!(new File(normFile)).exists()) {
			JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\n" + "Die Normtabelle " + normFile
					+ " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
		}

		// Read file
		String content = FileUtil.readText(new File(normFile));
		
		// The file needs at least 40 CRLF rows, and file column k is stored as data[k], so the
		// columns must follow the col layout above.
		String[] lines = content.split("\r\n");
		
		for (int j = 0; j < 40; j++) {
			String[] cells = lines[j].split("\t");
			
			for (int k = 0; k < cells.length; k++) {
				data[k][j] = Float.parseFloat(cells[k]);
			}
		}
	}

	/*
	 * This class is executed once to serialize normvalues.
	 */
	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("src/de/valmevel/wppsi4/norms/c9.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

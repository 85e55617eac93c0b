/*
 * Maps a raw sum to a norm IndexValue, keyed by age group (0 or 1) and one of ten scales, held in
 * a static grid of HashMaps. Lookups load the grid lazily from a serialized resource through
 * initScales. parseScales builds the same grid from tab-separated text files, and main writes that
 * grid out as a serialized file. Lookup failures never propagate: getIndexValue beeps, logs and
 * returns a blank IndexValue that carries only the sum.
 */
package de.valmevel.wppsi4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wppsi4.WPPSI4;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class IndexTable {

	/**
	 * The first dimension is the age group and the second is the position in parseScales' scale
	 * list; each map goes from sum to IndexValue.
	 */
	private static HashMap[][] indexScale = new HashMap[2][10];

	/**
	 * Set only after a successful load or parse. A failed initScales is therefore retried on the
	 * next lookup and shows its error dialog again.
	 */
	private static boolean init = false;

	public static IndexValue getIndexValue(int ageGroup, int index, int sum) {

		try {
			if (!init) {
				initScales();
			}
			// Returns a clone, so callers can change the result without altering the shared table
			// entry. A sum missing from the map makes get return null; the clone call then throws,
			// and control lands in the catch below, as it does for an out-of-range age group or
			// index.
			IndexValue iv = ((IndexValue) indexScale[ageGroup][index].get(sum)).clone();
			if (iv == null) {
				throw new Exception("Wert nicht gefunden");
			}
			iv.setSumm(sum);
			return iv;
		} catch (Exception e) {
			System.err.println("Error in IndexTable, Test " + index + ", sum " + sum);
			Toolkit.getDefaultToolkit().beep();
			e.printStackTrace();
			IndexValue iv = new IndexValue();
			iv.setSumm(sum);
			return iv;
		}
	}

	private static void parseScales() {
		String scale[] =
		{
			"SV",
			"VRV",
			"FS",
			"AGD",
			"VG",
			"G-IQ",
			"WE",
			"NVI",
			"AFI",
			"KLI"
		};

		for (int i = 0; i < 2; i++) {

			for (int j = 0; j < scale.length; j++) {
				// The file name uses i+1, so age group 0 reads files ending in 1.txt and group 1
				// reads those ending in 2.txt.
				String normFile = "resources/norms/" + scale[j] + (i+1) + ".txt";
				if (!new File(normFile).exists()) {
					System.err.println(normFile + " does not exist.");
				} else {

				indexScale[i][j] = new HashMap<Integer,IndexValue>();
				String content = FileUtil.readText(new File(normFile));

					try {
					// Lines are split on CRLF. Each kept line holds sum, index, percent rank, 90%
					// interval and 95% interval, separated by tabs, with each interval written as
					// low-high.
					String[] data = content.split("\r\n");
					for (int k = 0; k < data.length; k++) {
						if (data[k].length() > 3) {
							String[] values = data[k].split("\t");

							String[] ci90 = values[3].split("-"); // Konfidenzintervalle
							String[] ci95 = values[4].split("-");
							// A '<' anywhere in the line marks the percent rank as below the
							// stated value (-1) and a '>' as above it (1). The sign is stripped
							// before the number is parsed.
							int modificator = 0;
							if (data[k].indexOf("<") > -1) {
								modificator = -1;
							} else if (data[k].indexOf(">") > -1) {
								modificator = 1;
							}
							try {
								indexScale[i][j].put(Integer.valueOf(values[0]),
										new IndexValue(Integer.parseInt(values[0]),
												Integer.parseInt(values[1]),
												modificator,
												Float.parseFloat(values[2].replaceAll(">", "").replaceAll("<", "")),
												Integer.parseInt(ci90[0]),
												Integer.parseInt(ci90[1]),
												Integer.parseInt(ci95[0]),
												Integer.parseInt(ci95[1])));
							} catch (Exception e) {
								e.printStackTrace();
								// A malformed line is logged and skipped, so the rest of the file
								// still loads.
								System.err.println("Error in file " + normFile + ", line " + (k+1));
							}
						}
					}
					System.out.println(normFile + "\t\t" + data.length + "\t" + indexScale[i][j].size());
					} catch (Exception e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(null, "Fehler in Datei norms" + File.separator + normFile + ".", "Fehler in Normtabelle", JOptionPane.ERROR_MESSAGE);
				}
			}
			}
		}
		init = true;
	}

	public static void initScales() {
		// Reads the whole grid as one object, resolved relative to WPPSI4's package, and replaces
		// the empty array.
		try (ObjectInputStream in = new ObjectInputStream(WPPSI4.class.getResourceAsStream("norms/index.ser"))) {
			indexScale = (HashMap[][]) in.readObject();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten der Untertests ist ein Fehler aufgetreten.\n" +
					"Fehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}

	}

	public static void main(String[] args) {
		parseScales();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("src/de/valmevel/wppsi4/norms/index.ser"))) {
			out.writeObject(indexScale);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println(getIndexValue(1, 0, 7).getIndex());
		System.out.println(getIndexValue(1, 1, 7).getIndex());

	}

}

/*
 * Holds the shared constants and settings of the program: a preferences node, port numbers,
 * display texts for subtests, scales, interpretation bands and behaviour notes, plus shared date
 * and number formats. init() chooses a per-user directory based on the operating system and
 * creates it if it is missing. It then loads DatabaseInfo and either stores that directory in it
 * or adopts the path DatabaseInfo already holds. getUserDir() returns whatever init() settled on.
 * The getInterpretation methods map an index score onto five bands, each in a different German
 * inflection.
 */
package de.valmevel.wppsi4.data;

import de.valmevel.tools.misc.OSValidator;
import de.valmevel.wppsi4.WPPSI4;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Eine Klasse, in der alle Daten des WPPSI-IV (Marke) gesammelt sind.
 * 
 */
public class TestLabel {
	/**
	 * Per-user preferences node keyed by the package of the main class, so every class using PREFS
	 * reads and writes the same settings.
	 */
	public static final Preferences PREFS = Preferences.userNodeForPackage(WPPSI4.class);

	public static final String VENDOR = "Pearson-Datenserver";
	public static final int DISCOVERY_PORT = 27667;
	public static final int REGISTRY_PORT = 27666;

	public static final String USERNAME = "default_user";
	public static final String DB_PASSWORD = "default_password";
	public static final String FILE_PASSWORD = "file_password";
	public static boolean blockDialog = false;

	public static final String TITLE = "WPPSI-IV";
	public static final String TEST_NAME = "WPPSI-IV";
	public static final String LONG_TITLE = "Wechsler Preschool and Primary Scale of Intelligence - Version IV";
	/**
	 * Evaluated once when the class loads, so the operating-system check is not repeated on later
	 * use.
	 */
	public static final boolean MAC = OSValidator.isMac();
	/**
	 * Starts with the default locale's symbols; init() changes the decimal separator to a point.
	 */
	public static final DecimalFormatSymbols DFS = new DecimalFormatSymbols();
	/**
	 * Starts as the platform file system view's default directory, and can be reassigned because
	 * the field is not final.
	 */
	public static String path = FileSystemView.getFileSystemView().getDefaultDirectory().toString();
	public static DatabaseInfo dbInfo = new DatabaseInfo();
	/**
	 * An empty string means no directory has been chosen yet; init() tests for exactly this before
	 * picking one.
	 */
	private static String userdir = "";

	public static final String SEX[] = { "---", "Junge", "Mädchen" };
	public static final String SEX_ADJECTIVE[] = { "---", "männlich", "weiblich" };
	/**
	 * DateFormat instances are not thread-safe, so these shared formatters should be used from one
	 * thread at a time.
	 */
	public static final DateFormat FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);
	public static final DateFormat FORMAT2 = new SimpleDateFormat("dd.MM.yyyy");
	public static final Color BACKGROUND = UIManager.getColor("Panel.background");

	/**
	 * Ordered from the highest band to the lowest, so index 4 is the lowest band; the
	 * getInterpretation methods rely on this order.
	 */
	public static final String INTERPRETATION[] = { "weit überdurchschnittlich", "überdurchschnittlich",
			"durchschnittlich", "unterdurchschnittlich", "weit unterdurchschnittlich" };
	public static final String FLECTED_INTERPRETATION[] = { "weit überdurchschnittlichen", "überdurchschnittlichen",
			"durchschnittlichen", "unterdurchschnittlichen", "weit unterdurchschnittlichen" };
	public static final String FLECTED_INTERPRETATION2[] = { "weit überdurchschnittliches", "überdurchschnittliches",
			"durchschnittliches", "unterdurchschnittliches", "weit unterdurchschnittliches" };

	private static boolean init = false;

	/**
	 * Legt bei Bedarf das Nutzerverzeichnis an und laedt die Datenbankinformationen
	 */

	public static void init() {
		// Returns early when the flag is set, skipping directory creation and the database lookup.
		if (init)
			return;
		DFS.setDecimalSeparator('.');
		// Windows uses APPDATA, macOS uses Library under the home folder, and other systems use
		// the home folder itself; for example, a home of /home/u gives /home/u/WPPSI-IV.
		if (userdir.length() == 0)
			if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1)
				userdir = (new StringBuilder(String.valueOf(System.getenv("APPDATA")))).append(File.separator)
						.append("WPPSI-IV").toString();
			else if (MAC)
				userdir = (new StringBuilder(String.valueOf(System.getProperty("user.home"))))
						.append(File.separator).append("Library").append(File.separator).append("WPPSI-IV").toString();
			else
				userdir = (new StringBuilder(String.valueOf(System.getProperty("user.home"))))
						.append(File.separator).append("WPPSI-IV").toString();
		// mkdirs also creates missing parent folders; its result decides whether the error dialog
		// is shown.
		if (!(new File(userdir)).exists()) {
			boolean success = (new File(userdir)).mkdirs();
			if (!success && MAC) {
				userdir = (new StringBuilder(String.valueOf(System.getProperty("user.home"))))
						.append(File.separator).append("Library").append(File.separator).append("WPPSI-IV").toString();
				if (!(new File(userdir)).exists())
					success = (new File(userdir)).mkdirs();
			}
			// The dialog appears only when no attempt created the directory; init() continues
			// afterwards.
			if (!success)
				JOptionPane.showMessageDialog(JFrame.getFrames()[0], "Es konnte kein Nutzerverzeichnis angelegt werden.", "Fehler!", JOptionPane.ERROR_MESSAGE);
		}
		// A path already stored in DatabaseInfo wins over the computed default, so userdir follows
		// a configured database location.
		try {
			dbInfo = DatabaseInfo.getInstance();
			if (dbInfo.getPath().length() == 0)
				dbInfo.setPath(userdir);
			else
				userdir = dbInfo.getPath();
		} catch (IOException e) {
			// If loading fails, a fresh DatabaseInfo is created and pointed at the computed
			// directory, so dbInfo never keeps the failed state.
			dbInfo = new DatabaseInfo();
			dbInfo.setPath(userdir);
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string until init() has chosen a directory.
	 */
	public static String getUserDir() {
		return userdir;
	}

	/**
	 * Cutoffs are below 70, 70 to 84, 85 to 114, 115 to 129, and 130 or above. For example, 100
	 * gives "durchschnittlich", 84 gives "unterdurchschnittlich" and 130 gives "weit
	 * überdurchschnittlich".
	 */
	public static String getInterpretation(int index) {
		if (index < 70)
			return INTERPRETATION[4];
		if (index < 85)
			return INTERPRETATION[3];
		if (index < 115)
			return INTERPRETATION[2];
		if (index < 130)
			return INTERPRETATION[1];
		return INTERPRETATION[0];
	}

	/**
	 * Uses the same cutoffs as getInterpretation but returns the form ending in -en; for example,
	 * 72 gives "unterdurchschnittlichen".
	 */
	public static String getFlectedInterpretation(int index) {
		if (index < 70)
			return FLECTED_INTERPRETATION[4];
		if (index < 85)
			return FLECTED_INTERPRETATION[3];
		if (index < 115)
			return FLECTED_INTERPRETATION[2];
		if (index < 130)
			return FLECTED_INTERPRETATION[1];
		return FLECTED_INTERPRETATION[0];
	}

	/**
	 * Uses the same cutoffs again but returns the form ending in -es; for example, 120 gives
	 * "überdurchschnittliches".
	 */
	public static String getFlectedInterpretation2(int index) {
		if (index < 70)
			return FLECTED_INTERPRETATION2[4];
		if (index < 85)
			return FLECTED_INTERPRETATION2[3];
		if (index < 115)
			return FLECTED_INTERPRETATION2[2];
		if (index < 130)
			return FLECTED_INTERPRETATION2[1];
		return FLECTED_INTERPRETATION2[0];
	}

	/**
	 * Nine headings for the free-text behaviour notes, in the order they are presented.
	 */
	public static final String BEHAVIORAL_COMMENTS[] = { "Ausgangspunkt der Überweisung/Gründe für die Überweisung/Bestehende Beschwerde(n)",
			"Sprache (z.B. erste/Mutter-/andere Sprache, Flüssigkeit, Sprachverständnis und sprachliche Ausdrucksfähigkeit, Artikulation)",
			"Äußeres Erscheinungsbild", "Visuelle/auditive/motorische Probleme (Wurden die Probleme ausgeglichen, z.B. durch eine Brille oder Hörhilfe?)",
			"Aufmerksamkeit und Konzentration",
			"Einstellung zur Testung (z.B. zugewandt, Antwortbereitschaft, Arbeitsgewohnheiten, Interesse, Motivation, Reaktion auf Erfolg/Misserfolg)",
			"Affekt/Stimmungslage",
			"Ungewöhnliche Verhaltensweisen/Formulierungen (z.B. Perseverationen, stereotype Bewegungen, bizarre und untypische Formulierungen)",
			"Andere Bemerkungen" };

	/**
	 * Seventeen names whose positions act as subtest numbers; SUBTEST_SHORT and the two range
	 * arrays must keep the same order and length. This matches the seventeen subtest slots
	 * SubtestTable allocates per age group.
	 */
	public static final String SUBTEST[] = { "Mosaik-Test", "Allgemeines Wissen", "Matrizen-Test", "Insekten-Suche",
			"Bilder wiedererkennen", "Gemeinsamkeiten finden", "Bildkonzepte", "Objekte markieren", "Tiere platzieren",
			"Figuren legen", "Wortschatz-Test", "Tier-Symbol-Test", "Allgemeines Verständnis", "Passiver Wortschatz-Test",
			"Bilder benennen", "Objekte markieren Unstrukturiert", "Objekte markieren Strukturiert" };
	public static final String SUBTEST_SHORT[] = { "MT", "AW", "MZ", "ISU", "BW", "GF", "BK", "OM", "TP", "FL",
			"WT", "TST", "AV", "PW", "BB", "OM-U", "OM-S" };
	public static final String SCALE_LONG[] = { "Sprachverständnis", "Visuell-Räumliche Verarbeitung", "Fluides Schlussfolgern",
			"Arbeitsgedächtnis", "Verarbeitungsgeschwindigkeit", "Gesamt-IQ" };
	public static final String SCALE[] = { "SV", "VRV", "FS", "AGD", "VG", "G-IQ" };
	public static final String SCALE2_LONG[] = { "Wortschatzerwerb", "Nonverbaler Index", "Allgemeiner Fähigkeitsindex", "Kognitiver Leistungsindex" };
	public static final String SCALE2[] = { "WE", "NVI", "AFI", "KLI" };
	public static final String CENTRAL_SUBTEST[] = { "Mosaik-Test", "Allgemeines Wissen", "Matrizen-Test", "Insekten-Suche",
			"Bilder erkennen", "Gemeinsamkeiten finden", "Bildkonzepte", "Objekte markieren", "Tiere platzieren", "Figuren legen" };
	public static final String CENTRAL_SUBTEST_SHORT[] = { "MT", "AW", "MZ", "ISU", "BW", "GF", "BK", "OM", "TP", "FL" };
	/**
	 * The same subtest numbers, in the same order, that SubtestTable assigns to the columns of
	 * subtest1.txt: 13, 0, 4, 1, 9, 8, 14.
	 */
	public static final int EARLY_INDEX[] = { 13, 0, 4, 1, 9, 8, 14 };
	/**
	 * Indices into SCALE and SCALE_LONG: 0, 1, 3 and 5 select SV, VRV, AGD and G-IQ.
	 */
	public static final int EARLY_SCALE[] = { 0, 1, 3, 5 };

	public static final String CONFIDENCE[] = { "90%", "95%" };
	public static final String SIGNIFICANCE[] = { ".01", ".05", ".10", ".15" };
	public static final String BASE_RATE[] = { "Gesamtstichprobe", "Fähigkeitslevel" };
	/**
	 * The entries differ in case: this array holds genitive forms ("des Fähigkeitslevels"), while
	 * BASE_RATE_FLECTED2 holds dative forms ("dem Fähigkeitslevel").
	 */
	public static final String BASE_RATE_FLECTED[] = { "der Gesamtstichprobe", "des Fähigkeitslevels" };
	public static final String BASE_RATE_FLECTED2[] = { "der Gesamtstichprobe", "dem Fähigkeitslevel" };
	public static final String BASE_RATE_PROCESS[] = { "Gesamtstichprobe", "Altersgruppe" };
	/**
	 * One value per subtest in SUBTEST order; for example, index 7 (Objekte markieren) holds 96.
	 * Both arrays currently contain identical values.
	 */
	public static final int SUBTEST_RANGE_EARLY[] = { 34, 34, 26, 66, 35, 51, 27, 96, 20, 38, 55, 72, 54, 35, 36, 48, 48 };
	public static final int SUBTEST_RANGE_LATE[] = { 34, 34, 26, 66, 35, 51, 27, 96, 20, 38, 55, 72, 54, 35, 36, 48, 48 };
	/**
	 * Six explanations, in the same order as SCALE_LONG, so an index into SCALE selects the
	 * matching text.
	 */
	public static final String SHORT_SCALE_EXPLANATION[] = { "Der Index 'Sprachverständnis' ist ein Maß für die Fähigkeit, Wissen aus der Umwelt aufzunehmen und erworbenes Wortwissen anzuwenden. Die Anwendung dieses Wissens schließt verbale Konzeptbildung, verbales Schlussfolgern und sprachlichen Ausdruck ein.",
			"Mit dem Index 'Visuell-Räumliche Verarbeitung' wird die Fähigkeit eines Kindes abgebildet, visuelle Details zu erfassen und visuell-räumliche Beziehungen zu verstehen, um geometrische Muster zu konstruieren, die als Vorlage oder Modell vorgegeben sind. Hierfür sind visuell-räumliches Schlussfolgern, die Integration und Synthese von Teil-Ganzes-Beziehungen, Aufmerksamkeit für visuelle Details sowie visuo-motorische Integration erforderlich.",
			"Der Index 'Fluides Schlussfolgern' soll die Fähigkeit zum fluiden Denken und induktiven Schlussfolgern abbilden. Die Aufgaben der dazugehörigen Untertests verwenden visuelle Stimuli und erfassen simultane Verarbeitung, konzeptuelles Denken und die Fähigkeit zur Klassenbildung. Des Weiteren sind auch visuo-motorische Integration und schnelle Verarbeitung vonnöten.",
			"Die Aufgaben des Index 'Arbeitsgedächtnis' erfassen das visuelle Arbeitsgedächtnis, das visuell-räumliche Arbeitsgedächtnis und die Fähigkeit, proaktiven Interferenzen zu widerstehen. Neben mentaler Kontrolle und schlussfolgerndem Denken spielen dabei auch Prozesse der Aufmerksamkeit und Konzentration eine Rolle. Das Arbeitsgedächtnis kann als wesentlicher Bestandteil höherer kognitiver Prozesse aufgefasst werden.",
			"Der Index 'Verarbeitungsgeschwindigkeit' liefert ein Maß für die Fähigkeit eines Kindes, einfache visuelle Informationen schnell und korrekt erfassen und unterscheiden zu können. Mit diesem Index werden ebenfalls Leistungen des Kurzzeitgedächtnisses, der visuo-motorischen Koordination, der kognitiven Flexibilität, der visuellen Diskrimination, Konzentration und Geschwindigkeit der Aufgabenbearbeitung erfasst.",
			"Der Gesamt-IQ stellt in der Regel das zuverlässigste Maß für das allgemeine intellektuelle Niveau dar." };
}

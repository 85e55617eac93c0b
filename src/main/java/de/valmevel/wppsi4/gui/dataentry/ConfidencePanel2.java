package de.valmevel.wppsi4.gui.dataentry;

import static de.valmevel.wppsi4.data.TestLabel.BASE_RATE;
import static de.valmevel.wppsi4.data.TestLabel.BASE_RATE_PROCESS;
import static de.valmevel.wppsi4.data.TestLabel.CONFIDENCE;
import static de.valmevel.wppsi4.data.TestLabel.PREFS;
import static de.valmevel.wppsi4.data.TestLabel.SIGNIFICANCE;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wppsi4.data.MyFocusTraversalPolicy;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * A panel to select the individual confidence and significance level for the
 * different parts of the test.
 * 
 */
public class ConfidencePanel2 extends JPanel {

	private static final long serialVersionUID = -5497394555332384919L;

	/**
	 * This label is used as the title of the dialog.
	 */
	private final JLabel title = new JLabel("Auswertungseinstellungen");

	/**
	 * The combobox used to select between the different significance levels of
	 * the significance values of the index analysis.
	 */
	private JComboBox<String> signif1 = new JComboBox<String>(SIGNIFICANCE);

	/**
	 * The combobox used to select between the different significance levels of
	 * the significance values of the subtest analysis.
	 */
	private JComboBox<String> signif2 = new JComboBox<String>(SIGNIFICANCE);

	/**
	 * The combobox used to select between the different significance levels of
	 * the significance values of the differences between primary indices.
	 */
	private JComboBox<String> signif3 = new JComboBox<String>(SIGNIFICANCE);

	/**
	 * The combobox used to select between the different significance levels of
	 * the significance values of the differences between primary subtests.
	 */
	private JComboBox<String> signif4 = new JComboBox<String>(SIGNIFICANCE);

	/**
	 * The combobox used to select between the different significance levels of
	 * the significance values of the differences between secondary indices.
	 */
	private JComboBox<String> signif5 = new JComboBox<String>(SIGNIFICANCE);

	/**
	 * The combobox used to select between the different significance levels of
	 * the significance values of the differences between secondary subtests.
	 */
	private JComboBox<String> signif6 = new JComboBox<String>(SIGNIFICANCE);
	
	/**
	 * A further combobox used to select between the different significance
	 * levels; it is not shown in the panel.
	 */
	private JComboBox<String> signif7 = new JComboBox<String>(SIGNIFICANCE);

	/**
	 * The combobox used to select between the different comparison options for
	 * the significance values of the index analysis.
	 */
	private JComboBox<String> comparison1 = new JComboBox<String>(BASE_RATE);

	/**
	 * The combobox used to select between the different comparison options for
	 * the significance values of the differences between primary indices.
	 */
	private JComboBox<String> comparison2 = new JComboBox<String>(BASE_RATE);

	/**
	 * The combobox used to select between the different comparison options for
	 * the significance values of the differences between secondary indices.
	 */
	private JComboBox<String> comparison3 = new JComboBox<String>(BASE_RATE);

	/**
	 * The combobox used to select between the different comparison options for
	 * the process scores; it is not shown in the panel.
	 */
	private JComboBox<String> comparison4 = new JComboBox<String>(BASE_RATE_PROCESS);

	/**
	 * The combobox used to select the preferred replacement subtest.
	 */
	private JComboBox<String> replacement1 = new JComboBox<String>(new String[] { "Wortschatz-Test",
			"Allgemeines Verständnis" });

	/**
	 * The combobox used to select the preferred replacement subtest.
	 */
	private JComboBox<String> replacement2 = new JComboBox<String>(new String[] { "Wortschatz-Test",
			"Allgemeines Verständnis" });

	
	/**
	 * The combobox used to select the preferred replacement subtest.
	 */
	private JComboBox<String> replacement3 = new JComboBox<String>(new String[] { "Objekte markieren", "Tier-Symbol-Test " });
	
	/**
	 * The combobox used to select the confidence values.
	 */
	private JComboBox<String> confidence = new JComboBox<String>(CONFIDENCE);

	/**
	 * The dialog.
	 */
	private final JDialog dialog;

	/**
	 * The subtest data, which receives the selected values. If it is
	 * <code>null</code>, the selected values are stored in the preferences.
	 */
	private final SubtestData2 sd;

	/**
	 * Creates a new panel that allows the user to select the significance
	 * level for the different parts of the test.
	 * 
	 * @param dialog
	 *            the parent dialog
	 * @param sd
	 *            the subtest data which may be null
	 * @param comparison
	 *            an array with the previously selected comparison values
	 * @param significance
	 *            an array with the previously selected significance levels
	 * @param confidence
	 *            the index of the selected confidence value
	 * @param replacement
	 *            the selected replacement subtests
	 * @param replacementActive
	 *            if the replacement subtests can be selected
	 */
	public ConfidencePanel2(JDialog dialog, SubtestData2 sd, int[] comparison,
			int[] significance, int confidence, int[] replacement, boolean replacementActive) {
		this.dialog = dialog;
		this.sd = sd;
		initComponents();
		// Listeners are already attached by initComponents, so every setSelectedIndex below also
		// runs the update path. With sd set, sd.setSignValues is called once per box with a mix of
		// new and old values. With sd null, the preferences are rewritten each time. When all
		// three arrays are given, they must hold at least 4 comparison, 7 significance and 3
		// replacement indices. Each index must exist in its box, because setSelectedIndex throws
		// IllegalArgumentException for an index outside -1 to size-1. If any array is null, the
		// stored preferences are used instead.
		if (comparison != null && significance != null && replacement != null) {
			comparison1.setSelectedIndex(comparison[0]);
			comparison2.setSelectedIndex(comparison[1]);
			comparison3.setSelectedIndex(comparison[2]);
			comparison4.setSelectedIndex(comparison[3]);
			signif1.setSelectedIndex(significance[0]);
			signif2.setSelectedIndex(significance[1]);
			signif3.setSelectedIndex(significance[2]);
			signif4.setSelectedIndex(significance[3]);
			signif5.setSelectedIndex(significance[4]);
			signif6.setSelectedIndex(significance[5]);		
			signif7.setSelectedIndex(significance[6]);
			// Each replacement box holds exactly two entries, so any index outside 0..1 is
			// replaced by 0 before selection; for example a stored 2 or -1 becomes 0. This writes
			// into the caller's array.
			for (int i = 0; i < replacement.length; i++)
				if (replacement[i] < 0 || replacement[i] > 1)
					replacement[i] = 0;
			replacement1.setSelectedIndex(replacement[0]);
			replacement2.setSelectedIndex(replacement[1]);
			replacement3.setSelectedIndex(replacement[2]);
			this.confidence.setSelectedIndex(confidence);
		} else
			reset(false);
		// Disabled replacement boxes stay visible and keep their current selection, which
		// getReplacement still passes on.
		if (!replacementActive) {
			replacement1.setEnabled(false);
			replacement2.setEnabled(false);
			replacement3.setEnabled(false);
		}
	}

	/**
	 * Closes the containing dialog.
	 */
	private void close() {
		dialog.setVisible(false);
		dialog.dispose();
	}

	/**
	 * Creates the components of this panel.
	 */
	private void initComponents() {
		//
		// Initialisiere Buttons
		//
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// OK writes the final state once more and then closes. The per-box listeners have
				// already stored every intermediate change, so the last selection is kept even if
				// the dialog is closed some other way.
				if (sd == null)
					savePrefs();
				else
					sd.setSignValues(getConfidence(), getComparison(),
							getSignificance(), getReplacement());
				close();
			}
		});
		JButton cancel = new JButton("Zurücksetzen");
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// "Zurücksetzen" does not close the dialog. Without subtest data it restores the
				// built-in defaults, which the listeners then also write to the preferences. With
				// subtest data it reloads the stored preferences and passes them to sd.
				if (sd == null)
					reset(true);
				else
					reset(false);
			}
		});

		//
		// Setze Auswahlwerte
		//
		comparison1.setSelectedIndex(PREFS.getInt("comparison1", 1));
		comparison2.setSelectedIndex(PREFS.getInt("comparison2", 1));
		comparison3.setSelectedIndex(PREFS.getInt("comparison3", 1));
		comparison4.setSelectedIndex(PREFS.getInt("comparison4", 1));
		signif1.setSelectedIndex(PREFS.getInt("significance1", 1));
		signif2.setSelectedIndex(PREFS.getInt("significance2", 1));
		signif3.setSelectedIndex(PREFS.getInt("significance3", 1));
		signif4.setSelectedIndex(PREFS.getInt("significance4", 1));
		signif5.setSelectedIndex(PREFS.getInt("significance5", 1));
		signif6.setSelectedIndex(PREFS.getInt("significance6", 1));
		signif7.setSelectedIndex(PREFS.getInt("significance7", 1));
		replacement1.setSelectedIndex(PREFS.getInt("replacement1", 0));
		replacement2.setSelectedIndex(PREFS.getInt("replacement2", 0));
		replacement3.setSelectedIndex(PREFS.getInt("replacement3", 0));
		confidence.setSelectedIndex(PREFS.getInt("confidence", 1));

		//
		// Setze Schrift fuer Ueberschrift
		//
		title.setFont(new Font("Dialog", Font.BOLD, 28));

		//
		// Setze Kontrolle auf Auswahlfeld für das Konfidenzintervall
		//
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Focus is requested later on the event thread because a component that is not yet
				// displayable cannot take focus, and the panel is not shown while it is being
				// built.
				try {
					confidence.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//
		// Setze Change-Listener
		//
		JComboBox[] comb = new JComboBox[] { comparison1, comparison2,
				comparison3, comparison4, signif1, signif2, signif3, signif4,
				signif5, signif6, signif7, confidence, replacement1,
				replacement2, replacement3 };
		// A change in any of the fifteen boxes is stored at once, the same way the OK button
		// stores it.
		for (int i = 0; i < comb.length; i++)
			comb[i].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if (sd == null)
						savePrefs();
					else
						sd.setSignValues(getConfidence(), getComparison(),
								getSignificance(), getReplacement());
				}
			});

		//
		// Set the custom focus traversal policy
		//
	  ArrayList<Component> cList = new ArrayList<Component>();
	  // The focus order follows the rows on screen from top to bottom, and within a row
	  // significance comes before base rate.
	  cList.add(confidence);
	  cList.add(signif1); cList.add(comparison1);
	  cList.add(signif2);
	  cList.add(signif3); cList.add(comparison2);
	  cList.add(signif4); cList.add(signif5); cList.add(comparison3);
	  cList.add(signif6); cList.add(signif7);
	  cList.add(replacement1); cList.add(replacement2); cList.add(replacement3);

	  // The panel must be a focus cycle root, otherwise Swing ignores the traversal policy set on
	  // it.
	  setFocusCycleRoot(true);
	  Component[] myFocusOrderList = new Component[cList.size()];
	  for (int i = 0; i < cList.size(); i++) {
		  myFocusOrderList[i] = cList.get(i);
	  }

	  setFocusTraversalPolicy(new MyFocusTraversalPolicy(myFocusOrderList));
		//
		// Erstelle Layout
		//
		FormLayout layout = new FormLayout("pref:grow, 10px, pref:grow, 2dlu, pref:grow, 10px, pref:grow, 2dlu, pref:grow, 3dlu",
				"pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 5dlu");
		// The rows repeat in groups of four. Rows 1, 5, ..., 41 hold the horizontal separators and
		// rows 3, 7, ..., 39 hold the settings, with gap rows between them, so a new section needs
		// four more row specs. Columns: 1 caption, 2 and 6 vertical separators, 3 and 7 labels, 5
		// and 9 comboboxes.
		CellConstraints cc = new CellConstraints();

		JPanel pb = new JPanel(layout);

		//
		// Konfidenzintervall
		//
		pb.add(new JSeparator(), cc.xyw(1, 1, 10, "fill, center"));
		pb.add(new JLabel("<html><div align=right>Primäre und sekundäre Indexwerte<br>und Gesamt-IQ (Tab. C und J)"),
				cc.xy(1, 3, "right, center"));
		pb.add(new JLabel("Konfidenzintervall"), cc.xy(3, 3, "right, center"));
		pb.add(confidence, cc.xy(5, 3, "fill, center"));

		//
		// Stärken und Schwächen auf Indexebene
		//
		pb.add(new JSeparator(), cc.xyw(1, 5, 10, "fill, center"));
		pb.add(new JLabel("<html><div align=right>Stärken und Schwächen<br>Indexebene (Tab. F)"),
				cc.xy(1, 7, "right, center"));
		pb.add(new JLabel("Grundrate"), cc.xy(7, 7, "right, center"));
		pb.add(new JLabel("Signifikanz"), cc.xy(3, 7, "right, center"));
		pb.add(comparison1, cc.xy(9, 7, "fill, center"));
		pb.add(signif1, cc.xy(5, 7, "fill, center"));

		//
		// Stärken und Schwächen auf Subtestebene
		//
		pb.add(new JSeparator(), cc.xyw(1, 9, 10, "fill, center"));
		pb.add(new JLabel("<html><div align=right>Stärken und Schwächen<br>Untertestebene (Tab. F)"),
				cc.xy(1, 11, "right, center"));
		pb.add(new JLabel("Signifikanz"), cc.xy(3, 11, "right, center"));
		pb.add(signif2, cc.xy(5, 11, "fill, center"));

		//
		// Primäre Diskrepanzvergleiche auf Indexebene
		//
		pb.add(new JSeparator(), cc.xyw(1, 13, 10, "fill, center"));
		pb.add(new JLabel("<html><div align=right>Primäre Diskrepanzvergleiche<br>Indexebene (Tab. G)"),
				cc.xy(1, 15, "right, center"));
		pb.add(new JLabel("Grundrate"), cc.xy(7, 15, "right, center"));
		pb.add(new JLabel("Signifikanz"), cc.xy(3, 15, "right, center"));
		pb.add(comparison2, cc.xy(9, 15, "fill, center"));
		pb.add(signif3, cc.xy(5, 15, "fill, center"));

		//
		// Primäre Diskrepanzvergleiche auf Subtestebene
		//
		pb.add(new JSeparator(), cc.xyw(1, 17, 10, "fill, center"));
		pb.add(new JLabel("<html><div align=right>Primäre Diskrepanzvergleiche<br>Untertestebene (Tab. G)"),
				cc.xy(1, 19, "right, center"));
		pb.add(new JLabel("Signifikanz"), cc.xy(3, 19, "right, center"));
		pb.add(signif4, cc.xy(5, 19, "fill, center"));

		//
		// Sekundäre Diskrepanzvergleiche auf Indexebene
		//
		pb.add(new JSeparator(), cc.xyw(1, 21, 10, "fill, center"));
		pb.add(new JLabel("<html><div align=right>Sekundäre Diskrepanzvergleiche<br>Indexebene (Tab. M)"),
				cc.xy(1, 23, "right, center"));
		pb.add(new JLabel("Grundrate"), cc.xy(7, 23, "right, center"));
		pb.add(new JLabel("Signifikanz"), cc.xy(3, 23, "right, center"));
		pb.add(comparison3, cc.xy(9, 23, "fill, center"));
		pb.add(signif5, cc.xy(5, 23, "fill, center"));

		//
		// Sekundäre Diskrepanzvergleiche auf Subtestebene
		//
		pb.add(new JSeparator(), cc.xyw(1, 25, 10, "fill, center"));
		pb.add(new JLabel("<html><div align=right>Sekundäre Diskrepanzvergleiche<br>Untertestebene (Tab. M)"),
				cc.xy(1, 27, "right, center"));
		pb.add(new JLabel("Signifikanz"), cc.xy(3, 27, "right, center"));
		pb.add(signif6, cc.xy(5, 27, "fill, center"));
		
		//
		// Replacement values
		//
		pb.add(new JSeparator(), cc.xyw(1, 29, 10, "fill, center"));
		pb.add(new JLabel("<html><div align=right>Vorzugsweise Ersetzung des<br>Untertest 'Allgemeines Wissen'<br>(gilt nur für Alter 4;0 bis 7;7)"),
				cc.xy(1, 31, "right, center"));
		// Spanning six columns from column 3 covers columns 3 to 8, which crosses the second
		// vertical separator's column; that separator therefore stops at row 29.
		pb.add(replacement1, cc.xyw(3, 31, 6, "fill, center"));
		
		//
		// Replacement values
		//
		pb.add(new JSeparator(), cc.xyw(1, 33, 10, "fill, center"));
		pb.add(new JLabel("<html><div align=right>Vorzugsweise Ersetzung des<br>Untertest 'Gemeinsamkeiten finden'<br>(gilt nur für Alter 4;0 bis 7;7)"),
				cc.xy(1, 35, "right, center"));
		pb.add(replacement2, cc.xyw(3, 35, 6, "fill, center"));
		
		//
		// Replacement values
		//
		pb.add(new JSeparator(), cc.xyw(1, 37, 10, "fill, center"));
		pb.add(new JLabel("<html><div align=right>Vorzugsweise Ersetzung des<br>Untertest 'Insektensuche'<br>(gilt nur für Alter 4;0 bis 7;7)"),
				cc.xy(1, 39, "right, center"));
		pb.add(replacement3, cc.xyw(3, 39, 6, "fill, center"));
		
		//
		// Separator at the end of the list
		//
		pb.add(new JSeparator(), cc.xyw(1, 41, 10, "fill, center"));

		JSeparator sep1 = new JSeparator();
		sep1.setOrientation(JSeparator.VERTICAL);
		// Forty rows from row 1 end at row 40, just above the closing separator in row 41.
		pb.add(sep1, cc.xywh(2, 1, 1, 40, "center, fill"));
		
		JSeparator sep2 = new JSeparator();
		sep2.setOrientation(JSeparator.VERTICAL);
		// Twenty-nine rows from row 1 end at row 29, the separator above the first replacement
		// section, so the line does not cut through the wide replacement boxes.
		pb.add(sep2, cc.xywh(6, 1, 1, 29, "center, fill"));

		//
		// Stelle Buttons zusammen
		//
		JPanel bPanel = new JPanel(new FormLayout("pref:grow, 3dlu, pref:grow",
				"pref"));
		bPanel.add(cancel, CC.xy(1, 1, "right, center"));
		bPanel.add(ok, CC.xy(3, 1, "left, center"));

		//
		// Stelle alle Panels zusammen
		//
		this.setLayout(new FormLayout("5dlu, pref:grow, 5dlu",
				"5dlu, pref:grow, 5dlu, pref, 5dlu"));
		this.add(pb, CC.xy(2, 2, "fill, fill"));
		this.add(bPanel, CC.xy(2, 4, "center, center"));
	}

	/**
	 * Returns an array with the currently selected significance values of the
	 * seven significance comboboxes.
	 * 
	 * @return an array with the currently selected values
	 */
	public int[] getSignificance() {
		// Positions 0 to 6 match the keys significance1 to significance7 and the order of the
		// significance array the constructor accepts.
		int[] values = new int[7];
		values[0] = signif1.getSelectedIndex();
		values[1] = signif2.getSelectedIndex();
		values[2] = signif3.getSelectedIndex();
		values[3] = signif4.getSelectedIndex();
		values[4] = signif5.getSelectedIndex();
		values[5] = signif6.getSelectedIndex();
		values[6] = signif7.getSelectedIndex();
		return values;
	}

	/**
	 * Returns an array with the currently selected comparison values, in the
	 * order index analysis, significance analysis for primary indices and for
	 * secondary indices and for process scores.
	 * 
	 * @return an array with the currently selected values
	 */
	public int[] getComparison() {
		// Positions 0 to 3 match the keys comparison1 to comparison4 and the order of the
		// comparison array the constructor accepts.
		int[] values = new int[4];
		values[0] = comparison1.getSelectedIndex();
		values[1] = comparison2.getSelectedIndex();
		values[2] = comparison3.getSelectedIndex();
		values[3] = comparison4.getSelectedIndex();
		return values;
	}
	
	/**
	 * Returns an array with the currently selected replacement values.
	 * 
	 * @return  an array with the currently selected values
	 */
	public int[] getReplacement() {
		int[] values = new int[3];
		values[0] = replacement1.getSelectedIndex();
		values[1] = replacement2.getSelectedIndex();
		values[2] = replacement3.getSelectedIndex();
		return values;
	}

	/**
	 * Returns the index of the currently selected confidence value.
	 * 
	 * @return the currently selected confidence value
	 */
	public int getConfidence() {
		return confidence.getSelectedIndex();
	}

	/**
	 * Saves the current selection to the preferences.
	 */
	private void savePrefs() {
		// Indices are written as decimal text and read back with getInt, so the keys here must
		// match those read in initComponents and reset.
		PREFS.put("significance1", ""+signif1.getSelectedIndex());
		PREFS.put("significance2", ""+signif2.getSelectedIndex());
		PREFS.put("significance3", ""+signif3.getSelectedIndex());
		PREFS.put("significance4", ""+signif4.getSelectedIndex());
		PREFS.put("significance5", ""+signif5.getSelectedIndex());
		PREFS.put("significance6", ""+signif6.getSelectedIndex());
		PREFS.put("significance7", ""+signif7.getSelectedIndex());
		PREFS.put("comparison1", ""+comparison1.getSelectedIndex());
		PREFS.put("comparison2", ""+comparison2.getSelectedIndex());
		PREFS.put("comparison3", ""+comparison3.getSelectedIndex());
		PREFS.put("comparison4", ""+comparison4.getSelectedIndex());
		PREFS.put("confidence", ""+confidence.getSelectedIndex());
		PREFS.put("replacement1", ""+replacement1.getSelectedIndex());
		PREFS.put("replacement2", ""+replacement2.getSelectedIndex());
		PREFS.put("replacement3", ""+replacement3.getSelectedIndex());
	}

	/**
	 * Resets this object to the default settings of the programme, if
	 * <code>complete</code> is <code>true</code>, or to the values from the
	 * current preferences, otherwise.
	 * 
	 * @param complete
	 *            if a complete reset is wanted
	 */
	public void reset(boolean complete) {
		// Every call below fires the combobox listeners, so a complete reset without subtest data
		// also overwrites the stored preferences with these defaults.
		if (complete) {
			comparison1.setSelectedIndex(1);
			comparison2.setSelectedIndex(1);
			comparison3.setSelectedIndex(1);
			comparison4.setSelectedIndex(1);
			signif1.setSelectedIndex(1);
			signif2.setSelectedIndex(1);
			signif3.setSelectedIndex(1);
			signif4.setSelectedIndex(1);
			signif5.setSelectedIndex(1);
			signif6.setSelectedIndex(1);
			signif7.setSelectedIndex(1);
			// The built-in default confidence is index 0, while all comparison and significance
			// boxes default to index 1.
			confidence.setSelectedIndex(0);
			replacement1.setSelectedIndex(0);
			replacement2.setSelectedIndex(0);
			replacement3.setSelectedIndex(0);
		} else {
			// Missing keys fall back to the same defaults as the complete reset.
			comparison1.setSelectedIndex(PREFS.getInt("comparison1", 1));
			comparison2.setSelectedIndex(PREFS.getInt("comparison2", 1));
			comparison3.setSelectedIndex(PREFS.getInt("comparison3", 1));
			comparison4.setSelectedIndex(PREFS.getInt("comparison4", 1));
			signif1.setSelectedIndex(PREFS.getInt("significance1", 1));
			signif2.setSelectedIndex(PREFS.getInt("significance2", 1));
			signif3.setSelectedIndex(PREFS.getInt("significance3", 1));
			signif4.setSelectedIndex(PREFS.getInt("significance4", 1));
			signif5.setSelectedIndex(PREFS.getInt("significance5", 1));
			signif6.setSelectedIndex(PREFS.getInt("significance6", 1));
			signif7.setSelectedIndex(PREFS.getInt("significance7", 1));
			confidence.setSelectedIndex(PREFS.getInt("confidence", 0));
			replacement1.setSelectedIndex(PREFS.getInt("replacement1", 0));
			replacement2.setSelectedIndex(PREFS.getInt("replacement2", 0));
			replacement3.setSelectedIndex(PREFS.getInt("replacement3", 0));
		}
	}
}

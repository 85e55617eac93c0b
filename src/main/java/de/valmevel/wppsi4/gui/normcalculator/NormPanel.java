/*
 * Shows one test value on five scales (index, z, T, IQ and percentile rank), with a normal curve
 * chart for the first four. A value typed into a ScaleField is parsed and range-checked, then
 * passed to the Compute method for that scale, and the slider passes its z value. Compute is given
 * this panel and calls back through the public setters to fill the fields, markers, slider and
 * interpretation. The settingSlider flag keeps Compute's own slider updates from being sent back
 * as new input.
 */
package de.valmevel.wppsi4.gui.normcalculator;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.icons.IconManager;
import de.valmevel.tools.misc.CDF;
import de.valmevel.wppsi4.help.HelpManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

/**
 * Norm calculator: a value typed in one scale (index, z, T, IQ, percentile rank) or set with the
 * slider is handed to {@link Compute}, which sets the values of all scales back into this panel.
 */
public class NormPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	// Number format of all fields, German decimal comma
	private static final DecimalFormat FORMAT = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.GERMANY));

	/**
	 * Compute is given this panel during field initialisation, before the constructor body has
	 * built any component.
	 */
	private final Compute compute = new Compute(this);
	private final Evaluation evaluation;
	/**
	 * The normal range is given in z units; each chart shades mean + bound × sd.
	 */
	private final double lowerNormalBound, upperNormalBound;

	// Input fields, one per scale; a value outside the bounds is refused
	final ScaleField indexField = new ScaleField(-2, 22) {
		// Each field's bounds span ±4 standard deviations of its scale: index -2..22 = 10 ± 4×3, z
		// -4..4, T 10..90 = 50 ± 4×10, IQ 40..160 = 100 ± 4×15, matching the chart ranges.
		void enter(double value) {
			compute.inverserIndexWert(value);
		}
	};
	final ScaleField zField = new ScaleField(-4, 4) {
		void enter(double value) {
			compute.zWert(value);
		}
	};
	final ScaleField tField = new ScaleField(10, 90) {
		void enter(double value) {
			compute.inverserTWert(value);
		}
	};
	final ScaleField iqField = new ScaleField(40, 160) {
		void enter(double value) {
			compute.inverserIQWert(value);
		}
	};
	/**
	 * Percentile ranks 0 and 100 are outside the bounds and are refused.
	 */
	final ScaleField prField = new ScaleField(0.01, 99.99) {
		void enter(double value) {
			compute.inverserPRWert(value);
		}
	};
	// z value in hundredths
	final JSlider slider = new JSlider(-400, 400, 0);
	// True while Compute moves the slider, so the move is not handed back
	private boolean settingSlider = false;
	/**
	 * Its text comes from Evaluation for the current z value.
	 */
	final JLabel interpretation = new JLabel();
	// Markers of the value and percentile rank in the charts of index, z, T and IQ
	private final ValueMarker[] marker = new ValueMarker[4];

	public NormPanel(Evaluation evaluation, final String id, String title, final String helpset, double lowerNormalBound, double upperNormalBound) {
		this.evaluation = evaluation;
		this.lowerNormalBound = lowerNormalBound;
		this.upperNormalBound = upperNormalBound;
		// Slider positions are hundredths of z, so position 150 passes z = 1.5.
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (!settingSlider) compute.zWert(slider.getValue() / 100.);
			}
		});

		CellConstraints cc = new CellConstraints();
		// Fields sit in rows 4 to 12, the slider in row 14, the interpretation in row 16 and the
		// help button in row 18.
		setLayout(new FormLayout("10dlu, pref, 5dlu, pref, 5dlu, pref:grow, 10dlu",
				"10dlu, pref, 5dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 10dlu"));
		JLabel titleLabel = new JLabel(title);
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 20));
		add(titleLabel, cc.xyw(2, 2, 5, "center, center"));
		String[] label = { "Indexwert (Wertpunkt)", "z-Wert", "T-Wert", "IQ-Wert", "Prozentrang" };
		JTextField[] field = { indexField, zField, tField, iqField, prField };
		// Mean and standard deviation of the four charted scales; percentile rank has no pair, so
		// it gets no chart.
		double[][] scale = { { 10, 3 }, { 0, 1 }, { 50, 10 }, { 100, 15 } };
		for (int i = 0; i < field.length; i++) {
			add(new JLabel(label[i]), cc.xy(2, 4 + i * 2, "right, center"));
			add(field[i], cc.xy(4, 4 + i * 2));
			// Chart i is created here, and its marker with it.
			if (i < scale.length) add(chart(i, label[i], scale[i][0], scale[i][1]), cc.xy(6, 4 + i * 2, "fill, fill"));
		}
		add(new JLabel("z-Wert"), cc.xy(2, 14, "right, center"));
		add(slider, cc.xyw(4, 14, 3, "fill, center"));
		add(interpretation, cc.xyw(2, 16, 5));
		// With an empty id, no help button is added.
		if (id.length() > 0) {
			JButton help = new JButton("Hilfe", IconManager.getImageIcon("help_small.png"));
			help.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					HelpManager.show(NormPanel.this, id, helpset);
				}
			});
			add(help, cc.xyw(2, 18, 5, "right, center"));
		}
		// Called last, after the fields, slider and chart markers exist.
		compute.neueBerechnungen();
	}

	/**
	 * Creates the chart of one scale: the normal density over mean +- 4 standard deviations with
	 * the normal range shaded and a marker for the current value.
	 */
	private ChartPanel chart(int i, String name, double mean, double sd) {
		XYSeries curve = new XYSeries(name);
		// 161 points from z = -4 to 4 in steps of 0.05, each mapped to mean + sd × z; for T, k =
		// 20 gives x = 60 with the density at z = 1.
		for (int k = -80; k <= 80; k++) {
			curve.add(mean + sd * k / 20., CDF.getDensity(k / 20.));
		}
		JFreeChart chart = ChartFactory.createXYLineChart(null, null, null, new XYSeriesCollection(curve), PlotOrientation.VERTICAL, false, false, false);
		XYPlot plot = chart.getXYPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.getRangeAxis().setVisible(false);
		plot.getDomainAxis().setRange(mean - 4 * sd, mean + 4 * sd);
		// With bounds -1 and 1 on the IQ chart, this shades 85 to 115.
		IntervalMarker normal = new IntervalMarker(mean + lowerNormalBound * sd, mean + upperNormalBound * sd);
		normal.setPaint(new Color(150, 150, 255, 100));
		plot.addDomainMarker(normal, Layer.BACKGROUND);
		// The marker starts at the mean; its index i is the one setMarker uses (0 index, 1 z, 2 T,
		// 3 IQ).
		marker[i] = new ValueMarker(mean, Color.BLUE, new BasicStroke(2f));
		marker[i].setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		marker[i].setLabelTextAnchor(TextAnchor.TOP_LEFT);
		plot.addDomainMarker(marker[i]);
		// A null background lets the panel show through around the plot.
		chart.setBackgroundPaint(null);
		ChartPanel panel = new ChartPanel(chart);
		panel.setPreferredSize(new Dimension(300, 80));
		panel.setMinimumDrawHeight(80);
		return panel;
	}

	public void setIndexWert(double value) {
		indexField.show(value);
	}

	public void setZWert(double value) {
		zField.show(value);
	}

	public void setTWert(double value) {
		tField.show(value);
	}

	public void setIQWert(double value) {
		iqField.show(value);
	}

	public void setPRWert(double value) {
		prField.show(value);
	}

	public void setDomainMarkerValueIndex(double value, double pr) {
		setMarker(0, value, pr);
	}

	public void setDomainMarkerValueZ(double value, double pr) {
		setMarker(1, value, pr);
	}

	public void setDomainMarkerValueT(double value, double pr) {
		setMarker(2, value, pr);
	}

	public void setDomainMarkerValueIQ(double value, double pr) {
		setMarker(3, value, pr);
	}

	private void setMarker(int i, double value, double pr) {
		marker[i].setValue(value);
		// The label shows the percentile rank with two decimals, for example "PR 84,13".
		marker[i].setLabel("PR " + FORMAT.format(pr));
	}

	public void setSlider(double z) {
		// JSlider notifies its listeners during setValue, so the flag must already be set then;
		// otherwise the rounded position would be passed back to Compute as new input.
		settingSlider = true;
		// z = 1.234 becomes position 123.
		slider.setValue((int) Math.round(z * 100));
		settingSlider = false;
	}

	public void setInterpretation(double z) {
		interpretation.setText(evaluation.getEvaluation(z));
	}

	/**
	 * Field of one scale: hands a typed value to Compute when Enter is pressed or the field loses
	 * the focus; text that is no number within the bounds is replaced by the value shown before.
	 */
	abstract class ScaleField extends JTextField {
		private static final long serialVersionUID = 1L;
		private final double min, max;
		/**
		 * The text last written by show; it is used both to spot unchanged input and to restore
		 * refused input.
		 */
		private String shown = "";

		ScaleField(double min, double max) {
			super(6);
			this.min = min;
			this.max = max;
			setHorizontalAlignment(RIGHT);
			// Both Enter and focus loss call input, so pressing Enter and then leaving the field
			// would give two calls; the check against shown stops the second one.
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					input();
				}
			});
			addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					input();
				}
			});
		}

		void show(double value) {
			shown = FORMAT.format(value);
			setText(shown);
		}

		private void input() {
			// A point is accepted as the decimal separator, so "1.5" becomes "1,5" before the
			// comma-based format parses it.
			String text = getText().trim().replace('.', ',');
			// Unchanged text triggers no new computation.
			if (text.equals(shown)) return;
			ParsePosition pos = new ParsePosition(0);
			// The ParsePosition shows how far parsing got; for "1,5x" it stops at 3 of 4
			// characters, so the input is refused.
			Number value = FORMAT.parse(text, pos);
			// Unparsable, partly parsed or out-of-range input, for example z = 4,5, restores the
			// previous text without computing.
			if (value == null || pos.getIndex() < text.length() || value.doubleValue() < min || value.doubleValue() > max) {
				setText(shown);
			} else {
				enter(value.doubleValue());
			}
		}

		abstract void enter(double value);
	}
}

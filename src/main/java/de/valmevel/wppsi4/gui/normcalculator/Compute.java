package de.valmevel.wppsi4.gui.normcalculator;

import de.valmevel.tools.misc.CDF;

/**
 * Performs the computation of norm values.
 */
public class Compute {
	/**
	 * The current z value from which the norm values are computed
	 */
	private double z = 0;
	
	/**
	 * The panel to set the result
	 */
	private final NormPanel panel;

	/**
	 * Standard constructor.
	 * @param panel panel that can be set after computation.
	 */
	public Compute(NormPanel panel) {
		this.panel = panel;
	}

	/**
	 * Converts a T value into z and starts new calculations
	 * @param t T value
	 */
	public void inverserTWert(double t) {
		// The T scale has mean 50 and step 10 per z unit: T 60 gives z 1.
		z = (t - 50.) / 10.;
		neueBerechnungen();
	}

	/**
	 * Converts an index value into z and starts new calculations
	 * @param index index value
	 */
	public void inverserIndexWert(double index) {
		// The index scale has mean 10 and step 3: index 13 gives z 1.
		z = (index - 10.) / 3.;
		neueBerechnungen();
	}

	/**
	 * Sets the z value and starts new calculations
	 * @param zn z value
	 */
	public void zWert(double zn) {
		z = zn;
		neueBerechnungen();
	}

	/**
	 * Converts an IQ value into z and starts new calculations
	 * @param iq IQ value
	 */
	public void inverserIQWert(double iq) {
		// IQ 115 gives z 1, which neueBerechnungen turns into T 60 and index 13.
		z = (iq - 100.) / 15.;
		neueBerechnungen();
	}

	/**
	 * Converts a percent rank into z and starts new calculations
	 * @param pr pr value
	 */
	public void inverserPRWert(double pr) {
		// The percent rank is divided by 100 to get a proportion before the inverse CDF is
		// applied.
		z = CDF.getInvCDF(pr/100., false);
		neueBerechnungen();
	}

	/**
	 * Calculates the norm values from the z value and sets the result in the panel
	 */
	public void neueBerechnungen() {
		// All scales come from the same z, so every display stays consistent whichever value was
		// entered.
		double index = 3 * z + 10;
		double t = 10 * z + 50;
		double iq = 15 * z + 100;
		double pr = 100 * CDF.cdf(z);
		panel.setIndexWert(index);
		panel.setDomainMarkerValueIndex(index, pr);
		panel.setZWert(z);
		panel.setDomainMarkerValueZ(z, pr);
		panel.setTWert(t);
		panel.setDomainMarkerValueT(t, pr);
		panel.setIQWert(iq);
		panel.setDomainMarkerValueIQ(iq, pr);
		panel.setPRWert(pr);
		panel.setSlider(z);
		panel.setInterpretation(z);
	}
}

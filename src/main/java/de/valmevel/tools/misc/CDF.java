package de.valmevel.tools.misc;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * The standard normal distribution.
 */
public class CDF {

	private static final NormalDistribution NORMAL = new NormalDistribution(0, 1);

	/**
	 * @return the probability of a value below z
	 */
	public static double cdf(double z) {
		return NORMAL.cumulativeProbability(z);
	}

	/**
	 * @param p a probability
	 * @param upper <code>true</code> if p is the probability above the value, else below it
	 * @return the z value for p
	 */
	public static double getInvCDF(double p, boolean upper) {
		return NORMAL.inverseCumulativeProbability(upper ? 1 - p : p);
	}

	/**
	 * @return the density at z
	 */
	public static double getDensity(double z) {
		return NORMAL.density(z);
	}
}

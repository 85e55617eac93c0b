/*
 * Holds a comparison of two scores, one per named scale, and derives their difference, whether
 * that difference reaches a critical value, and display strings for a results table. A value of -1
 * in value1, value2 or criticalValue marks it as not set, and the text getters return an empty
 * string instead of formatting such a value. getDifference yields -999 when either score is
 * missing, and isSignificant, significanceText and getStrengthText treat any difference below -100
 * the same way as that missing case.
 */
package de.valmevel.wppsi4.data;

import de.valmevel.tools.misc.MathUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

public class DifferenceValue implements Serializable {

	private static final long serialVersionUID = -6781270423554179222L;
	private String scale1;
	private String scale2;
	private float value1;
	private float value2;
	private float criticalValue;
	private String baserate;

	/**
	 * Indexed by the digits argument of the text getters: 0 prints no decimals, 1 prints one
	 * decimal, and 2 prints one or two decimals. Any other digits value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final DecimalFormat[] df = {
		new DecimalFormat("0", TestLabel.DFS),
		new DecimalFormat("0.0", TestLabel.DFS),
		new DecimalFormat("0.0#", TestLabel.DFS),
	};

	/**
	 * Same layout as df, except that index 2 always prints two decimals; only getCriticalValueText
	 * uses it.
	 */
	private static final DecimalFormat[] dfx = {
		new DecimalFormat("0", TestLabel.DFS),
		new DecimalFormat("0.0", TestLabel.DFS),
		new DecimalFormat("0.00", TestLabel.DFS),
	};


	public DifferenceValue () {
		scale1 = "";
		scale2 = "";
		value1 = -1;
		value2 = -1;
		criticalValue = -1;
		baserate = "";
	}

	public DifferenceValue (String scale1) {
		this.scale1 = scale1;
		scale2 = "";
		value1 = -1;
		value2 = -1;
		criticalValue = -1;
		baserate = "";
	}

	public DifferenceValue (String scale1, String scale2) {
		this.scale1 = scale1;
		this.scale2 = scale2;
		value1 = -1;
		value2 = -1;
		criticalValue = -1;
		baserate = "";
	}

	public DifferenceValue (String scale1, String scale2, float value1, float value2, float criticalValue, String baserate) {
		this.scale1 = scale1;
		this.scale2 = scale2;
		this.value1 = value1;
		this.value2 = value2;
		this.criticalValue = criticalValue;
		this.baserate = baserate;
	}

	public DifferenceValue (String scale1, String scale2, float value1, float value2, float criticalValue) {
		this.scale1 = scale1;
		this.scale2 = scale2;
		this.value1 = value1;
		this.value2 = value2;
		this.criticalValue = criticalValue;
		baserate = "";
	}

	public String getScale1() {
		return scale1;
	}
	public void setScale1(String scale1) {
		this.scale1 = scale1;
	}
	public String getScale2() {
		return scale2;
	}
	public void setScale2(String scale2) {
		this.scale2 = scale2;
	}
	public float getValue1() {
		return value1;
	}

	public String getValue1Text(int digits) {
		if (value1 > -1) {
			return df[digits].format(value1);
		} else {
			return "";
		}
	}

	public String getValue2Text(int digits) {
		if (value2 > -1) {
			return df[digits].format(value2);
		} else {
			return "";
		}
	}

	public void setValue1(float value1) {
		this.value1 = value1;
	}
	public float getValue2() {
		return value2;
	}
	public void setValue2(float value2) {
		this.value2 = value2;
	}
	public float getCriticalValue() {
		return criticalValue;
	}
	public void setCriticalValue(float criticalValue) {
		this.criticalValue = criticalValue;
	}
	public String getBaserate() {
		if (value1 > -1) {
			return baserate;
		} else {
			return "";
		}
	}

	/**
	 * Like getBaserate, but also empty when the difference is zero. With value2 unset,
	 * getDifference is -999, whose absolute value is nonzero, so the base rate is still returned.
	 */
	public String getBaserateNonZero() {
		if (value1 > -1 && Math.abs(getDifference()) > 0.) {
			return baserate;
		} else {
			return "";
		}
	}

	public void setBaserate(String baserate) {
		this.baserate = baserate;
	}

	/**
	 * Subtracts value2 from value1 and passes the result through MathUtils.round with 2; for
	 * example, 12 and 8 give 4.
	 */
	public float getDifference() {
		if (value1 != -1 && value2 != -1) {
			float diff = value1 - value2;
			return MathUtils.round(diff, 2);
		} else {
			return -999;
		}
	}

	/**
	 * Formats the raw difference with df, without the MathUtils.round step that getDifference
	 * applies.
	 */
	public String getDifferenceText(int digits) {
		if (value1 == -1 || value2 == -1) {
			return "";
		} else {
			float diff = value1 - value2;
			return df[digits].format(diff);
		}
	}

	/**
	 * Significant when the absolute difference reaches or exceeds a positive critical value. For
	 * 12 minus 8 with a critical value of 3.5, |4| >= 3.5 gives true. A critical value of 0 or -1
	 * never gives true.
	 */
	public boolean isSignificant() {
		if (getDifference() < -100) {
			return false;
		} else if (criticalValue > 0 && Float.compare(Math.abs(getDifference()), criticalValue) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * A negative critical value or a missing score gives an empty string. A critical value of
	 * exactly 0 gives "Nein", because isSignificant needs a value above 0.
	 */
	public String significanceText() {
		if (criticalValue < 0. || getDifference() < -100.) {
			return "";
		} else {
			if (isSignificant()) {
				return "Ja";
			}
			return "Nein";
		}
	}

	/**
	 * Only significant differences get a label: a positive difference gives "Stärke" and a
	 * negative one "Schwäche". A zero difference never reaches this branch, since significance
	 * needs a positive critical value.
	 */
	public String getStrengthText()
	{
		if (isSignificant())
		{
			if (getDifference() < -100.) {
				return "";
			} else if (getDifference() > 0) {
				return "Stärke";
			} else {
				return "Schwäche";
			}
		}
		return "";
	}

	public String getCriticalValueText(int digits) {
		if (Float.compare(criticalValue, 0) > 0) {
			return dfx[digits].format(criticalValue);
		} else {
			return "";
		}
	}
}

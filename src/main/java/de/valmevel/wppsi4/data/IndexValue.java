/*
 * Represents one norm result: raw sum, standardized index, percent rank, 90% and 95% confidence
 * bounds, plus counters, flags, a remark and a list of test numbers. Numeric fields use -1 for
 * "not set", and the label getters turn such values into empty strings. The percent rank is either
 * stored from a norm table or derived from the index through CDF.cdf on the z-score (index - 100)
 * / 15. clone rebuilds an instance field by field, so shared table entries can be handed out and
 * changed per case.
 */
package de.valmevel.wppsi4.data;

import de.valmevel.tools.misc.CDF;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class IndexValue implements Serializable {

	private static final long serialVersionUID = 6433398934780724669L;
	private static final DecimalFormat df1 = new DecimalFormat("0.0", TestLabel.DFS);
	private static final DecimalFormat df0 = new DecimalFormat("0", TestLabel.DFS);
	/**
	 * Final, and returned directly by getTestList, so callers edit this very list. addTests
	 * appends to it rather than replacing it.
	 */
	private final ArrayList<Integer> testList = new ArrayList<Integer>();
	private String name;
	private int summ;
	private int index;
	private float percentValue;
	private int confidenceMin90;
	private int confidenceMax90;
	private int confidenceMin95;
	private int confidenceMax95;
	private int modificator; // modificator for percentages (smaller/greater)
	private int zero;
	private int notZero;
	private int missing;
	private int valid;
	private int replacement;
	private int[] indizes;
	private boolean interpolated;
	/**
	 * Defaults to true, unlike the other two flags.
	 */
	private boolean interpretable;
	private boolean failure;
	private String remark;

	/**
	 * Every other constructor calls this first, so any field they do not set keeps these defaults.
	 */
	public IndexValue()
	{
		name = "";
		summ = -1;
		index = -1;
		percentValue = -1;
		confidenceMin90 = -1;
		confidenceMax90 = -1;
		confidenceMin95 = -1;
		confidenceMax95 = -1;
		modificator = 0;
		zero = -1;
		notZero = -1;
		missing = -1;
		valid = -1;
		replacement = -1;
		indizes = new int[0];
		interpolated = false;
		interpretable = true;
		failure = false;
		remark = "";
	}

	public IndexValue(String name, int summ, int index, float percentValue, int confidenceMin90, int confidenceMax90, int confidenceMin95, int confidenceMax95)
	{
		this();
		this.name = name;
		this.summ = summ;
		this.index = index;
		this.percentValue = percentValue;
		this.confidenceMin90 = confidenceMin90;
		this.confidenceMax90 = confidenceMax90;
		this.confidenceMin95 = confidenceMin95;
		this.confidenceMax95 = confidenceMax95;
	}

	public IndexValue (String title)
	{
		this();
		name = title;
	}

	public IndexValue (String title, int summ, int index)
	{
		this();
		name = title;
		this.summ = summ;
		this.index = index;
	}

	/**
	 * The third argument goes into percentValue despite its name, and index stays -1.
	 */
	public IndexValue (String title, int summ, float baserate)
	{
		this();
		name = title;
		this.summ = summ;
		percentValue = baserate;
	}

	public IndexValue(int summ)
	{
		this();
		this.summ = summ;
	}

	/**
	 * Stores the percent rank exactly as given, with nothing derived from the index.
	 * IndexTable.parseScales builds its entries with this form.
	 */
	public IndexValue(int summ, int index, int modificator, float percentValue, int confidenceMin90, int confidenceMax90, int confidenceMin95, int confidenceMax95)
	{
		this();
		this.summ = summ;
		this.index = index;
		this.modificator = modificator;
		this.percentValue = percentValue;
		this.confidenceMin90 = confidenceMin90;
		this.confidenceMax90 = confidenceMax90;
		this.confidenceMin95 = confidenceMin95;
		this.confidenceMax95 = confidenceMax95;
	}

	/**
	 * Goes through setIndex, so the percent rank is derived from the index instead of being passed
	 * in.
	 */
	public IndexValue(int summ, int index, int confidenceMin90, int confidenceMax90, int confidenceMin95, int confidenceMax95)
	{
		this();
		this.summ = summ;
		setIndex(index);
		this.confidenceMin90 = confidenceMin90;
		this.confidenceMax90 = confidenceMax90;
		this.confidenceMin95 = confidenceMin95;
		this.confidenceMax95 = confidenceMax95;
	}

	public void setConfidenceMax90(int confidenceMax) {
		this.confidenceMax90 = confidenceMax;
	}

	public void setConfidenceMin90(int confidenceMin) {
		this.confidenceMin90 = confidenceMin;
	}

	public void setConfidenceMax95(int confidenceMax) {
		this.confidenceMax95 = confidenceMax;
	}

	public void setConfidenceMin95(int confidenceMin) {
		this.confidenceMin95 = confidenceMin;
	}

	/**
	 * Level 0 selects the 90% bound and level 1 the 95% bound; any other level gives -1.
	 */
	public int getConfidenceMin(int level)
	{
		if (level == 0) {
			return confidenceMin90;
		} else if (level == 1) {
			return confidenceMin95;
		}
		return -1;
	}

	public int getConfidenceMax(int level)
	{
		if (level == 0) {
			return confidenceMax90;
		} else if (level == 1) {
			return confidenceMax95;
		}
		return -1;
	}

	/**
	 * true selects the 90% bound and false the 95% bound.
	 */
	public int getConfidenceMin(boolean level) {
		if (level) {
			return confidenceMin90;
		} else {
			return confidenceMin95;
		}
	}

	public int getConfidenceMax(boolean level) {
		if (level) {
			return confidenceMax90;
		} else {
			return confidenceMax95;
		}
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Overwrites any stored percent rank. An index of 115 gives z = 1.0, and its CDF value times
	 * 100 becomes percentValue. To keep a table value, call setPercentValue afterwards.
	 */
	public void setIndex(int index) {
		this.index = index;
		percentValue = (float) CDF.cdf((index - 100.0F) / 15.0F) * 100.0F;
	}

	/**
	 * Prefers a stored non-negative percent rank, falls back to deriving one from a positive
	 * index, and returns -1 when neither is available.
	 */
	public float getPercentValue() {
		if (percentValue >= 0) {
			return percentValue;
		}
		else if (index > 0) {
			return (float) CDF.cdf((index - 100.0F) / 15.0F) * 100.0F;
		} else {
			return -1;
		}
	}

	public void setPercentValue(float percentValue) {
		this.percentValue = percentValue;
	}

	public int getSumm() {
		return summ;
	}

	public void setSumm(int summ) {
		this.summ = summ;
	}

	public int getModificator() {
		return modificator;
	}

	public void setModificator(int modificator) {
		this.modificator = modificator;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getZero() {
		return zero;
	}

	public void setZero(int zero) {
		this.zero = zero;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public int getReplacement() {
		return replacement;
	}

	public void setReplacement(int replacement) {
		this.replacement = replacement;
	}

	public int[] getIndizes() {
		return indizes;
	}

	public void setIndizes(int[] indizes) {
		this.indizes = indizes;
	}

	public int getMissing() {
		return missing;
	}

	public void setMissing(int missing) {
		this.missing = missing;
	}

	public boolean isInterpretable() {
		return interpretable;
	}


	public void setInterpretable(boolean interpretable) {
		this.interpretable = interpretable;
	}

	public boolean isInterpolated() {
		return interpolated;
	}

	public void setInterpolated(boolean interpolated) {
		this.interpolated = interpolated;
	}

	public String getRemark() {
	    return remark;
	}

	/**
	 * Appends rather than replaces, inserting a space when a remark already exists; setting "a"
	 * and then "b" leaves "a b".
	 */
	public void setRemark(String remark) {
	    if (this.remark.length() > 0) {
		    this.remark += " ";
	    }
	    this.remark += remark;
	}

	public boolean isFailure() {
		return failure;
	}

	public void setFailure(boolean failure) {
		this.failure = failure;
	}

	public int getNotZero() {
		return notZero;
	}

	public void setNotZero(int notZero) {
		this.notZero = notZero;
	}

	/**
	 * Empty for a negative sum. An interpolated sum of 12 prints as "12H!".
	 */
	public String getSummLabel()
	{
		String label = "";
		if (summ >= 0) {
			label = summ + "";
			if (isInterpolated()) {
				label = summ + "H!";
			}
		}
		return label;
	}

	public String getIndexLabel()
	{
		String label = "";
		if (index > 0) {
			label = index + "";
		}
		return label;
	}

	/**
	 * Ranks below 1 or above 99 keep one decimal, while others are rounded to whole numbers: 0.4
	 * keeps its decimal and 50.3 becomes 50. The modificator then adds "< " or "> " to a non-empty
	 * label.
	 */
	public String getPercentRankLabel()
	{
		String label = "";
		if (percentValue >= 0 && percentValue < 1) {
			label = df1.format(percentValue);
		} else if (percentValue > 99) {
			label = df1.format(percentValue);
		} else if (percentValue >= 0) {
			label =  df0.format(percentValue);
		}
		if (label.length() > 0) {
			if (modificator < 0) {
				label = "< " + label;
			} else if (modificator > 0) {
				label = "> " + label;
			}
		}
		return label;
	}

	/**
	 * Always uses one decimal. Unlike getPercentRankLabel, it adds the sign prefix even when no
	 * rank is set, giving just "< " or "> ".
	 */
	public String getPercentRankLabel1()
	{
		String label = "";
		if (percentValue >= 0) {
			label = df1.format(percentValue);
		}
		if (modificator < 0) {
			label = "< " + label;
		} else if (modificator > 0) {
			label = "> " + label;
		}
		return label;
	}

	/**
	 * Same as getPercentRankLabel1, but returns an empty string when no sum is set.
	 */
	public String getPercentRankLabel2()
	{
		if (summ < 0) {
			return "";
		}
		String label = "";
		if (percentValue >= 0) {
			label = df1.format(percentValue);
		}
		if (modificator < 0) {
			label = "< " + label;
		} else if (modificator > 0) {
			label = "> " + label;
		}
		return label;
	}

	/**
	 * Level 0 uses the 90% interval and any other value the 95% one. The label is empty only when
	 * both bounds are negative. A bound of zero or below is left out, so min 0 and max 12 give " -
	 * 12".
	 */
	public String getConfidenceLabel(int confLevel)
	{
		String label = "";
		if (confLevel == 0) {
			if (confidenceMin90 < 0 && confidenceMax90 < 0) {
				return "";
			}
			if (confidenceMin90 > 0) {
				label += confidenceMin90;
			}
			label += " - ";
			if (confidenceMax90 > 0) {
				label += confidenceMax90;
			}
		} else {
			if (confidenceMin95 < 0 && confidenceMax95 < 0) {
				return "";
			}
			if (confidenceMin95 > 0) {
				label += confidenceMin95;
			}
			label += " - ";
			if (confidenceMax95 > 0) {
				label += confidenceMax95;
			}
		}
		return label;
	}

	public void clearTests() {
		testList.clear();
	}

	public void addTests (ArrayList<Integer> tests) {
		for (int i = 0; i < tests.size(); i++) {
			testList.add(tests.get(i));
		}
	}

	public ArrayList<Integer> getTestList() {
		return testList;
	}

	/**
	 * setIndex runs before setPercentValue, so the copied rank overwrites the derived one and the
	 * clone keeps the table value. The indizes array is passed by reference and thus shared. The
	 * test list is copied element by element into the clone's own list. setRemark appends to the
	 * fresh empty remark, so the text comes across unchanged.
	 */
	@Override
	public IndexValue clone() {
		IndexValue iv = new IndexValue();
		iv.setConfidenceMax90(this.confidenceMax90);
		iv.setConfidenceMax95(this.confidenceMax95);
		iv.setConfidenceMin90(this.confidenceMin90);
		iv.setConfidenceMin95(this.confidenceMin95);
		iv.setFailure(this.failure);
		iv.setIndex(this.index);
		iv.setIndizes(this.indizes);
		iv.setInterpolated(this.interpolated);
		iv.setInterpretable(this.interpretable);
		iv.setMissing(this.missing);
		iv.setModificator(this.modificator);
		iv.setName(this.name);
		iv.setNotZero(this.notZero);
		iv.setPercentValue(this.percentValue);
		iv.setRemark(this.remark);
		iv.setReplacement(this.replacement);
		iv.setSumm(this.summ);
		iv.setValid(this.valid);
		iv.setZero(this.zero);
		iv.addTests(this.testList);
		return iv;
	}
}

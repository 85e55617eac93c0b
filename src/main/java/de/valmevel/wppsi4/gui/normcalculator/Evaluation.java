package de.valmevel.wppsi4.gui.normcalculator;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Returns a qualitative verbal description of the computed z value.
 */
public class Evaluation {
	
	/**
	 * Set of EvaluationContainer objects ordered by a z value
	 */
	TreeSet<EvaluationContainer> evaluation =  new TreeSet<EvaluationContainer>(new EvaluationComparator());
	
	/**
	 * Add an {@link EvaluationContainer} to the {@link TreeSet} set of EvaluationContainer
	 * @param zValue z value above which the given evaluation is returned
	 * @param eval string representation of the interpretation of a z value greater or equal
	 * to the given zValue
	 */
	public void add(double zValue, String eval)
	{
		evaluation.add(new EvaluationContainer(eval, zValue));
	}
	
	/**
	 * Return the evaluation associated with a z value
	 * @param zValue z value
	 * @return the associated evaluation or the empty string if no evaluation could be found
	 */
	public String getEvaluation(double zValue)
	{
		if (evaluation.size() == 0)
			return "";
		String eval = "";
		// The set is ordered by descending z, so the first threshold not above zValue wins. For
		// example, z 1.0 with thresholds 2, 1.3333 and 0.6667 yields the 0.6667 text. If no
		// threshold matches, the empty string is returned.
		Iterator<EvaluationContainer> it = evaluation.iterator();
		while(eval.length() == 0 && it.hasNext()) {
			EvaluationContainer ec = it.next();
			if (zValue >= ec.getZValue()) {
				eval = ec.getEvaluation();
			}
		}
		return eval;
	}
}

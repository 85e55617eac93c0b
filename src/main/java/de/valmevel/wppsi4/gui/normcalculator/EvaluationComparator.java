package de.valmevel.wppsi4.gui.normcalculator;

import java.util.Comparator;

/**
 * Comparator for {@link EvaluationContainer} objects: Compares two EvaluationContainer
 * objects according to their z value
 */
public class EvaluationComparator implements Comparator
{
			
	/**
	 * Comparison
	 * @see {@link Comparator}
	 */
	@Override
	public int compare(Object first, Object second)
	{
		// Sorts by descending z and never returns 0, so containers with equal z are all kept.
		if (((EvaluationContainer)first).getZValue() > ((EvaluationContainer)second).getZValue())
			return -1;
		else
			return 1;
	}

}

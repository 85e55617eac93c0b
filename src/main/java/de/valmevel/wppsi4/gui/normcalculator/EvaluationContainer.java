package de.valmevel.wppsi4.gui.normcalculator;

/**
 * Container class that associates a z value with an evaluation string.
 */
public class EvaluationContainer
{
	/**
	 * Result string to be displayed if the z value is greater than the one
	 * stored in this container.
	 */
	private String evaluation = "";
	
	/**
	 * z Value to check 
	 */
	private double zValue = 0;
			
	public EvaluationContainer(String eval, double z)
	{
		evaluation = eval;
		zValue = z;
	}
	
	/**
	 * Returns the evaluation string
	 * @return the string saying how the given z values is to be evaluated
	 */
	public String getEvaluation()
	{
		return evaluation;
	}
	public void setEvaluation(String evaluation)
	{
		this.evaluation = evaluation;
	}
	public double getZValue()
	{
		return zValue;
	}
	/**
	 * Changing the z value of a container that is already in an Evaluation set does not re-sort
	 * it, so the set's order becomes stale.
	 */
	public void setZValue(double value)
	{
		zValue = value;
	}
}

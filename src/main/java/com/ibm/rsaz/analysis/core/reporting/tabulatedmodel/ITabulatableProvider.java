package com.ibm.rsaz.analysis.core.reporting.tabulatedmodel;

import java.util.Enumeration;

/**
 * Interface for tabulating analysis providers.
 * 
 * This interface must be implemented by an AbstractAnalysisProvider. 
 * 
 * This interface also creates an Enumeration of AbstractTabulatedResults
 * 
 * This enumeration is flattened down from the hierarchical provider->category->rule->results
 * to a simple list of AbstractTabulatedAnalysisResults for writing to drivers
 */
public interface ITabulatableProvider {
	/**
	 * The enumerator transforms the hierarchical model
	 * into a flattened list of results which can be
	 * fed into an output driver.
	 * 
	 * It is up to the drivers to use the parent field of
	 * an AbstractTabulatedResult to figure out:
	 *   - The category name
	 *   - The rule name
	 *   - The parameters used for the rule
	 * 
	 * @return enumeration of all AbstractTabulatedAnalysisResults for this provider
	 */
	Enumeration<AbstractTabulatedAnalysisResult> enumerator();
	String getName();
}

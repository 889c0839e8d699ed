package com.ibm.rsaz.analysis.core.reporting.tabulatedmodel;

/**
 * Interface for tabulating analysis results
 * 
 * This interface must be implemented by an AbstractAnalysisResult.
 * 
 * It is used by the tabulated model to convert the result information into
 * an instance of AbstractTabulatedAnalysisResult
 * 
 * A null result from tabulate() means that the result should NOT be added
 * to the tabulated model
 */

public interface ITabulatableResult {
	/**
	 * This converter method must convert the current instance of a result
	 * into a subclass of AbstractTabulatedAnalysisResult
	 * 
	 * Custom drivers can use a variety of results to create tables, XML or
	 * whatever representation scheme of results you use.
	 * 
	 * The results created should extend AbstractTabulatedAnalysisResult
	 * 
	 * If a null value is returned the result is not added to the tabulated
	 * model and the result is ignored
	 *   
	 * @return A subclass of AbstractTabulatedAnalysisResult which can be 
	 * used by drivers to populate a table or XML process.
	 */
	AbstractTabulatedAnalysisResult tabulate();
}

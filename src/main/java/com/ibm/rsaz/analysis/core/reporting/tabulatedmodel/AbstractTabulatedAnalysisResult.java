package com.ibm.rsaz.analysis.core.reporting.tabulatedmodel;

/**
 * Abstract class for a result in the tabulated data model
 *
 */
abstract public class AbstractTabulatedAnalysisResult {
	protected TabulatedAnalysisRule parent;
	public void setParent(TabulatedAnalysisRule parent) { this.parent = parent; }
	public TabulatedAnalysisRule getParent() { return parent; }
}

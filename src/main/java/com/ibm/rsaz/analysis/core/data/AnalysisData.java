package com.ibm.rsaz.analysis.core.data;

/**
 * The data that a data collector gathers for the rules of an analysis
 */
public interface AnalysisData {
}

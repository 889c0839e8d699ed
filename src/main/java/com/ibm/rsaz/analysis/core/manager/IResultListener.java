package com.ibm.rsaz.analysis.core.manager;

/**
 * Clients that need to know when results have changed and how those results have changed should 
 * register with the AnalysisManager. Listeners should use the handleChange method to be made aware
 * of changes and all returned results should be cast to Results.
 */
public interface IResultListener {
	public void handleResultChange(ResultEvent resultEvent);
}

/*
 * Callback for analysis history notifications, where the int event argument of historyEvent tells
 * the kind of change.
 */
package com.ibm.rsaz.analysis.core.history;

public interface AnalysisHistoryListener {
	/**
	 * The six constants give distinct codes 0 to 5, one per kind of history event: started, ended,
	 * updated, removed, result added and result removed.
	 */
	public static final int HISTORY_ANALYSIS_STARTED = 0;
	public static final int HISTORY_ANALYSIS_ENDED = 1;
	public static final int HISTORY_ANALYSIS_UPDATED = 2;
	public static final int HISTORY_ANALYSIS_REMOVED = 3;
	public static final int HISTORY_ANALYSIS_RESULT_ADDED = 4;
	public static final int HISTORY_ANALYSIS_RESULT_REMOVED = 5;
	
	void historyEvent(AnalysisHistory history, int event);
	
}

/*
 * Callback pair that passes the affected result object when a result is added to or removed from a
 * history.
 */
package com.ibm.rsaz.analysis.core.history;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

public interface DetailedAnalysisHistoryListener {
	
	void resultAdded(AnalysisHistory history, AbstractAnalysisResult result);
	void resultRemoved(AnalysisHistory history, AbstractAnalysisResult result);
}

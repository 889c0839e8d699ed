package com.ibm.rsaz.analysis.core.viewer;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

/**
 * Any view specialized in an analysis result must implement this interface.
 */
public interface IAnalysisViewer {

	public void showView(AbstractAnalysisResult result);

}

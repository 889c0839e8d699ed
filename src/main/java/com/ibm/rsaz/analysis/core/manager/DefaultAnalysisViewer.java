/*
 * Prints the result's label to standard output; it opens no view despite implementing the viewer
 * interface.
 */
package com.ibm.rsaz.analysis.core.manager;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.viewer.IAnalysisViewer;

public final class DefaultAnalysisViewer implements IAnalysisViewer {

	@Override
	public void showView(AbstractAnalysisResult result) {
		System.out.println(result.getLabel());
	}
}

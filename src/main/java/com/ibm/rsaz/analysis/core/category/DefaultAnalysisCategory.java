package com.ibm.rsaz.analysis.core.category;

import com.ibm.rsaz.analysis.core.AnalysisUtil;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.viewer.IAnalysisViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * The category used when a category extension names no class: it runs its rules and sub-categories.
 */
public class DefaultAnalysisCategory extends AbstractAnalysisCategory {

	private static final int PROGRESS_SCALE = 10;

	/**
	 * Runs the owned rules and sub-categories that are in the history, each rule timed on its history element.
	 * A rule that fails is logged and the others go on; the run stops when the monitor is canceled.
	 */
	public void analyze(AnalysisHistory history, IProgressMonitor monitor) {
		List<AbstractAnalysisElement> elements = new ArrayList<AbstractAnalysisElement>();
		for (AbstractAnalysisElement element : getOwnedElements()) {
			if (history.containsAnalysisElement(element)) {
				elements.add(element);
			}
		}
		monitor.beginTask(getLabel(), elements.size() * PROGRESS_SCALE);
		try {
			for (AbstractAnalysisElement element : elements) {
				if (monitor.isCanceled()) {
					return;
				}
				IProgressMonitor subMonitor = new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE);
				if (element instanceof DefaultAnalysisCategory) {
					((DefaultAnalysisCategory) element).analyze(history, subMonitor);
				} else if (element instanceof AbstractAnalysisRule) {
					AnalysisHistoryElement historyElement = history.getHistoryElement(element);
					historyElement.startElapsedTimer();
					try {
						((AbstractAnalysisRule) element).analyze(history, subMonitor);
					} catch (Exception e) {
						Log.severe(NLS.bind(CoreMessages.execute_analyzeRule_failure, element.getLabel()), e);
					} finally {
						historyElement.stopElapsedTime();
					}
				}
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * @return the viewer of the category, else the viewer of its owner
	 */
	public IAnalysisViewer getViewer() {
		IAnalysisViewer viewer = null;
		if (getViewerID() != null) {
			viewer = AnalysisUtil.getAnalysisViewer(getViewerID());
		}
		if (viewer == null) {
			viewer = getOwner() instanceof DefaultAnalysisCategory ? ((DefaultAnalysisCategory) getOwner()).getViewer() : getProvider().getViewer();
		}
		return viewer;
	}
}

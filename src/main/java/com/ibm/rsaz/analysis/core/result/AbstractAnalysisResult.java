package com.ibm.rsaz.analysis.core.result;

import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;

/**
 * Base class for the results that rules add to an analysis history
 */
public abstract class AbstractAnalysisResult extends AbstractLightWeightAnalysisElement {

	private final String label;
	private String historyId = null;

	protected AbstractAnalysisResult(String label) {
		super(RESULT_ELEMENT_TYPE);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public String getIconName() {
		return null;
	}

	/**
	 * @return the severity of the result, or null if the result has none of its own
	 */
	public String getResultSeverity() {
		return null;
	}

	public boolean isVisible() {
		return true;
	}

	public String getHistoryId() {
		return historyId;
	}

	public void setHistoryId(String newHistoryId) {
		historyId = newHistoryId;
	}
}

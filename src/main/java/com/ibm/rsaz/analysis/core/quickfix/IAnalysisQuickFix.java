package com.ibm.rsaz.analysis.core.quickfix;

/**
 * A quick fix of a rule, contributed through the com.ibm.rsaz.analysis.core.analysisRuleQuickFix extension point
 */
public interface IAnalysisQuickFix {

	/**
	 * Identifies this quick fix among the contributed ones.
	 */
	String getId();
}

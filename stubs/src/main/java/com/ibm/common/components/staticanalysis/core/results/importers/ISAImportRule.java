/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results.importers;

import com.ibm.common.components.staticanalysis.core.rules.ISARule;

public interface ISAImportRule extends ISARule {

	void setElapsedTime(long elapsedTime);

	void setDisplayName(String displayName);

	void setSeverity(int severity);

	void addParameter(ISAImportRuleParameter parameter);
}

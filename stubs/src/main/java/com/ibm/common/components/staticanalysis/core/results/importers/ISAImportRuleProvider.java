/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results.importers;

import com.ibm.common.components.staticanalysis.core.rules.ISARuleProvider;

public interface ISAImportRuleProvider extends ISARuleProvider {

	void setProviderType(int providerType);

	void setDisplayName(String displayName);

	void setElapsedTime(long elapsedTime);
}

/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRuleProvider;

public class SAImportRuleProvider extends SAImportTreeItem implements ISAImportRuleProvider {

	private static final long serialVersionUID = 1L;

	private int providerType;

	public SAImportRuleProvider(String name, ISAImportResult result) {
		super(name);
	}

	public void setProviderType(int newProviderType) {
		providerType = newProviderType;
	}
}

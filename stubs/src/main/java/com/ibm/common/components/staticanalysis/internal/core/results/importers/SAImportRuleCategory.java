/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRuleCategory;

public class SAImportRuleCategory extends SAImportTreeItem implements ISAImportRuleCategory {

	private static final long serialVersionUID = 1L;

	public SAImportRuleCategory(String name, ISAImportResult result) {
		super(name);
	}
}

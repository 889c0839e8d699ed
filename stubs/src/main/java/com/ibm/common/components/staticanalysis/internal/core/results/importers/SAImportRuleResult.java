/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.rules.ISARuleResult;
import com.ibm.common.components.staticanalysis.core.rules.ISARule;

/** A rule result, added as a child of its rule. */
public class SAImportRuleResult extends SAImportTreeItem implements ISARuleResult {

	private static final long serialVersionUID = 1L;

	private ISAFile file;

	public SAImportRuleResult(String name, ISAImportResult result) {
		super(name);
	}

	public ISARule getRule() {
		return (ISARule) parent;
	}

	public ISAFile getFile() {
		return file;
	}

	public void setFile(ISAFile newFile) {
		file = newFile;
	}
}

/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRule;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRuleParameter;
import com.ibm.common.components.staticanalysis.core.rules.ISARuleParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SAImportRule extends SAImportTreeItem implements ISAImportRule {

	private static final long serialVersionUID = 1L;

	private int severity = -1;
	private final List<ISARuleParameter> parameters = new ArrayList<ISARuleParameter>();

	public SAImportRule(String name, ISAImportResult result) {
		super(name);
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int newSeverity) {
		severity = newSeverity;
	}

	public Collection<ISARuleParameter> getRuleParameters() {
		return parameters;
	}

	public void addParameter(ISAImportRuleParameter parameter) {
		parameters.add(parameter);
	}
}

/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results.rules;

import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISATreeItem;
import com.ibm.common.components.staticanalysis.core.rules.ISARule;

/** A result of a rule: a tree item under that rule, found in a file of the result. */
public interface ISARuleResult extends ISATreeItem {

	ISARule getRule();

	ISAFile getFile();
}

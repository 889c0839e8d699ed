/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.rules;

import com.ibm.common.components.staticanalysis.core.results.ISATreeItem;

public interface ISARuleCategory extends ISATreeItem {
}

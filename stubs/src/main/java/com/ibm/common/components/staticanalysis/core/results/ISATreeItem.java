/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results;

import java.util.Collection;

public interface ISATreeItem extends ISABase {

	String getName();

	Collection<ISATreeItem> getChildren();

	void addChild(ISATreeItem child);
}

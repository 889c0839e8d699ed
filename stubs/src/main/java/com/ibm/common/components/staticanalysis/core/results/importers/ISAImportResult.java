/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results.importers;

import com.ibm.common.components.staticanalysis.core.exceptions.SAFileExistsException;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;

public interface ISAImportResult extends ISAResult {

	void setTimestamp(long timestamp);

	void addProvider(ISAImportRuleProvider provider);

	/** Makes a new file entry for each call, also for a name already used; the component declares SAFileExistsException. */
	ISAImportFile createFile(String name) throws SAFileExistsException;
}

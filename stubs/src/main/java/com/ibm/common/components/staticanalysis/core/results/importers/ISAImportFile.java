/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.ISAFile;

import java.io.File;

public interface ISAImportFile extends ISAFile {

	void setQualifiedName(String qualifiedName);

	void setDirectory(boolean directory);

	/** @param file the file whose content the result takes when it is exported */
	void setFile(File file);
}

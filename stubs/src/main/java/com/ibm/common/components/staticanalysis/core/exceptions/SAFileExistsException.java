/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.exceptions;

import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportFile;

/** Thrown when a result already holds a file of the name asked for; that file comes with it. */
public class SAFileExistsException extends SAImportException {

	private static final long serialVersionUID = 1L;

	private final transient ISAImportFile existingFile;

	public SAFileExistsException(ISAImportFile existingFile) {
		super(existingFile.getBaseName());
		this.existingFile = existingFile;
	}

	public ISAImportFile getExistingFile() {
		return existingFile;
	}
}

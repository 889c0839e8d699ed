/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results.exporters;

import com.ibm.common.components.staticanalysis.core.exceptions.SAResultException;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;

import java.io.File;

public interface ISAResultExporter {

	/**
	 * @param fileName the name of the file, or null to name it after the result's timestamp
	 * @return the file written
	 */
	File exportResult(ISAResult result, String fileName, String directory, boolean overwrite) throws SAResultException;
}

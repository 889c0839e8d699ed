/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results;

import java.io.File;

public interface ISAFile {

	String getBaseName();

	String getQualifiedName();

	boolean isDirectory();

	/** @return the MD5 signature of the file's content */
	byte[] getSignature();

	/**
	 * @param extract <code>true</code> to write the content under the result's unzip directory
	 * @return the file on disk, or null when there is none
	 */
	File getFile(boolean extract);
}

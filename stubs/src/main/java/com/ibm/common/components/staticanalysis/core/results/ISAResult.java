/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results;

import com.ibm.common.components.staticanalysis.core.rules.ISARuleProvider;

import java.util.Collection;

public interface ISAResult {

	String getName();

	long getTimestamp();

	Collection<ISARuleProvider> getProviders();

	Collection<ISAFile> getFiles();

	/** @param directory where {@link ISAFile#getFile(boolean)} extracts the files */
	void setUnZipOptions(String directory);
}

/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import com.ibm.common.components.staticanalysis.core.exceptions.SAFileExistsException;
import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportFile;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRuleProvider;
import com.ibm.common.components.staticanalysis.core.rules.ISARuleProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A whole result: its providers' trees and its files, written and read by Java serialization. */
public class SAImportResult implements ISAImportResult, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private long timestamp;
	private final List<ISARuleProvider> providers = new ArrayList<ISARuleProvider>();
	private final List<ISAFile> files = new ArrayList<ISAFile>();
	private transient String unZipDirectory;

	public SAImportResult(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long newTimestamp) {
		timestamp = newTimestamp;
	}

	public Collection<ISARuleProvider> getProviders() {
		return providers;
	}

	public void addProvider(ISAImportRuleProvider provider) {
		providers.add(provider);
	}

	public Collection<ISAFile> getFiles() {
		return files;
	}

	public ISAImportFile createFile(String fileName) throws SAFileExistsException {
		ISAImportFile file = new SAImportFile(fileName, this);
		files.add(file);
		return file;
	}

	public void setUnZipOptions(String directory) {
		unZipDirectory = directory;
	}

	String getUnZipDirectory() {
		return unZipDirectory;
	}
}

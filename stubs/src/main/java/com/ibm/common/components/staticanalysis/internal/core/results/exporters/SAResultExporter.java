/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.internal.core.results.exporters;

import com.ibm.common.components.staticanalysis.core.exceptions.SAResultException;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.common.components.staticanalysis.core.results.exporters.ISAResultExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The SARESULT exporter: writes the whole result, files included, into one .sar file. */
public class SAResultExporter implements ISAResultExporter {

	public static String getExtension() {
		return ".sar"; //$NON-NLS-1$
	}

	public File exportResult(ISAResult result, String fileName, String directory, boolean overwrite) throws SAResultException {
		String name = fileName;
		if (name == null) {
			name = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date(result.getTimestamp())) + getExtension(); //$NON-NLS-1$
		}
		File file = new File(directory, name);
		if (file.exists() && !overwrite) {
			throw new SAResultException(file.getPath(), null);
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(result);
		} catch (IOException e) {
			throw new SAResultException(file.getPath(), e);
		}
		return file;
	}
}

/*
 * Reads each Java file that JavaFileCollector gathered, line by line in the file's own charset,
 * counting lines from 1. It adds one result for every line longer than the MAXLENGTH parameter,
 * labelled with the file's project-relative path, the line number and the length.
 * getBasicRequiredDataCollectorsID names the collector, so its data has been gathered before
 * analyze reads it.
 */
package com.ibm.rsaz.analysis.example;

import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * Reports each line longer than MAXLENGTH characters in the java files that the JavaFileCollector gathers
 */
public class LongLineRule extends AbstractAnalysisRule {

	@Override
	public Set<String> getBasicRequiredDataCollectorsID() {
		return Collections.singleton(JavaFileCollector.ID);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void analyze(AnalysisHistory history) {
		// A value that is not an integer throws NumberFormatException. The test below is strict:
		// with 100, a 100-character line is not reported but a 101-character line is.
		int maxLength = Integer.parseInt(getParameter("MAXLENGTH").getValue()); //$NON-NLS-1$
		List<IResource> files = (List<IResource>) AnalysisDataCollectorsManager.getInstance().getDataCollector(JavaFileCollector.ID).getAnalysisData();
		for (IResource resource : files) {
			// Assumes the collector yields only files.
			IFile file = (IFile) resource;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.getContents(), file.getCharset()))) {
				int lineNumber = 0;
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					lineNumber++;
					if (line.length() > maxLength) {
						// Gives a label such as "src/A.java:12: 130 characters".
						String label = NLS.bind("{0}:{1}: {2} characters", new Object[] {file.getProjectRelativePath(), lineNumber, line.length()}); //$NON-NLS-1$
						addHistoryResultSet(history.getHistoryId(), new ResourceAnalysisResult(file, label));
					}
				}
			} catch (CoreException | IOException e) {
				// A file that cannot be read ends the whole rule, carrying the file's workspace
				// path as the message.
				throw new IllegalStateException(file.getFullPath().toString(), e);
			}
		}
	}
}

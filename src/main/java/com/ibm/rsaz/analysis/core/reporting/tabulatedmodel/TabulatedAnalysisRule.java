/*
 * Builds one rule's entry in the tabulated model. The constructor stores the owning category,
 * copies the rule's icon into the plugin state location, and takes the rule's label with its
 * parameters as the name. It then asks the history for the rule's results and converts each one
 * that implements ITabulatableResult with tabulate(). Drivers later read the icon path, the name,
 * the count and the converted results.
 */
package com.ibm.rsaz.analysis.core.reporting.tabulatedmodel;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;

/**
 * Rule of the tabulated representation of the analysis history,
 * holding the tabulated results of an AbstractAnalysisRule
 * 
 */
public class TabulatedAnalysisRule {

	private List<AbstractTabulatedAnalysisResult> results;
	private String name;
	private String icon;
	private TabulatedAnalysisCategory parent;
	/**
	 * Appended to the state location to give the directory that writeImage creates with mkdir.
	 */
	private static final String IMAGE_FOLDER = "/icons"; //$NON-NLS-1$
	
	public String getName() { return name; }

	public TabulatedAnalysisRule(AnalysisHistory history,
			                     AbstractAnalysisRule rule,
			                     TabulatedAnalysisCategory parent) {

		this.parent = parent;
		
		// copy the rule icon into the plugin state location
		icon = writeImage(rule);

		name = rule.getLabelWithParameters();
		results = new ArrayList<AbstractTabulatedAnalysisResult>(5);

		ITabulatableResult tabulatableResult;
		AbstractTabulatedAnalysisResult theResult;
		// A null collection is treated as no results, so the list stays empty and getResultCount
		// returns 0.
		Collection<AbstractAnalysisResult> children = history.getResults(rule);
		if (children != null) {
			for (AbstractAnalysisResult result : children) {
				if (result instanceof ITabulatableResult) {
					tabulatableResult = (ITabulatableResult) result;
					theResult = tabulatableResult.tabulate();
					if (theResult != null) {
						// The parent is set before adding so a driver holding only the flattened
						// result can reach this rule and, through it, the category.
						theResult.setParent(this);
						results.add(theResult);
					}
				}
			}
		}
	}
	
	public String getIconName() { return icon; }
	
	public TabulatedAnalysisCategory getParent() { return parent; }
	
	public int getResultCount() { return results.size(); }

	public List<AbstractTabulatedAnalysisResult> getResults() { return results; }

	private static String writeImage(AbstractAnalysisRule rule) {
		StringBuffer path = new StringBuffer(AnalysisCorePlugin.getDefault().getStateLocation().toOSString());
		path.append(IMAGE_FOLDER);
		File f = new File(path.toString());
		f.mkdir();
		path = new StringBuffer(AnalysisCorePlugin.getDefault().getStateLocation().toOSString());
		path.append(File.separator).append(rule.getIconName());
		f = new File(path.toString());
		// An existing file is reused, so the copy happens only once per icon name in the state
		// location.
		if (!f.exists()) {
			InputStream is = null;
			FileOutputStream os = null;
	
			try {
				URL url = FileLocator.resolve(AnalysisCorePlugin.getImageUrl(rule.getPluginId(),
						rule.getIconName()));
				is = url.openStream();
				os = new FileOutputStream(path.toString());
				byte[] b = new byte[32768];
				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// count actually read, up to 32768 bytes.
				for (int count = is.read(b); count >= 0; count = is.read(b)) {
					os.write(b, 0, count);
				}
	
			} catch (IOException e) {
				// the icon is optional, so an empty icon name is returned
				return ""; //$NON-NLS-1$
			} finally {
			
				// Each stream is closed in its own try, so a failure closing the input does not
				// stop the output from being closed.
				try {
					if (is != null)
						is.close();
				} catch (Exception e) {
					Log.severe("", e);
				}

				try {
					if (os != null)
						os.close();
				} catch (IOException e) {
					Log.severe("", e);
				}
	
			}
		}
		return path.toString();
	}

}

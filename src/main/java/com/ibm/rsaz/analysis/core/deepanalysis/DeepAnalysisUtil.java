package com.ibm.rsaz.analysis.core.deepanalysis;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/*
 * <p>This class is used to manage excludeDomains (search excluded domains needed for deep analysis in runtime)</p>
 */
@SuppressWarnings("nls")
public class DeepAnalysisUtil {

	private static boolean excludedSetCreated = false;
	
	private static Set<String> excludedSet;
	
	//directories where "excludedDomains" file is stored and filename
	public static final String EXCLUDED_FOLDERNAME = new StringBuffer(AnalysisCorePlugin.getDefault().getStateLocation().toOSString())
																		.append(File.separator)
																		.append("excludedDomains")
																		.toString();
	
	public static final String EXCLUDED_FILENAME = new StringBuffer(EXCLUDED_FOLDERNAME)
																		.append(File.separator)
																		.append("excludedDomains")
																		.toString();
	
	/**
	 * Return a list of excluded domains of deep analysis (read in runtime, if not found return some values)
	 * @return
	 */
	public static Set<String> getExcludedSet() {
		
		if (!excludedSetCreated) {
			excludedSet = new HashSet<String>(1);
			
			BufferedReader br = null;
	        try {
	            br = new BufferedReader(new FileReader(EXCLUDED_FILENAME));
	            
	            String excludedDomain = br.readLine();
	            while (excludedDomain != null) {
	            	excludedSet.add(excludedDomain);
	            	excludedDomain = br.readLine();
	            }
	            
	        } catch (FileNotFoundException e) {
	        	excludedSet = getDefaultExcludedSet();
			} catch (IOException e) {
				excludedSet = getDefaultExcludedSet();
			} finally {
		        if (br != null)
					try {
						br.close();
					} catch (IOException ex) {
						Log.severe("", ex);
					}
		    }
		}
 		excludedSetCreated = true;
 		return excludedSet;

	}
	
	
	/**
	 * Return a list of default excluded domains of deep analysis
	 * @return
	 */
	public static Set<String> getDefaultExcludedSet() {
		
		final Set<String> excludedSet = new HashSet<String>(6);
		excludedSet.add("java.awt.*");
		excludedSet.add("javax.swing.*");
		excludedSet.add("sun.awt.*");
		excludedSet.add("sun.swing.*");
		excludedSet.add("com.sun.*");
		excludedSet.add("sun.*");
		
		return excludedSet;
	}
	

}

package com.ibm.rsaz.analysis.core.rule;

import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Analysis rule detail provider definitions 
 * <br>
 * Used to get the additional (i.e.: informations about the violation indicated by the result, about how to correct it, ...)
 * content of the result.
 *
 */
public final class RuleDetailProvider {
	
	/*Encoding used for the provider*/
	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$
	
	/*The provider id*/
	public static final String FIELD_PROVIDER_ID = "providerId"; //$NON-NLS-1$
	/** The name of the content file id in the html page*/
	public static final String FIELD_CONTENT_FILE = "filename"; //$NON-NLS-1$
		
	
	/**The id of the provider. It must match the one defined in the analysis result*/
	private String providerId;
	/** The namespace of the plugin that declares the provider*/
	private String providerNamespace;
	
	/** The name of the file containing the content*/ 
	private String detailContentFile;
	/**The content*/
	private String detailContent;
	

	/**
	 * Get the value of namespace
	 * @return the provider namespace
	 */
	public String getProviderNamespace() {
		return providerNamespace;
	}
	/**
	 * Set the value of namespace.
	 * @param value desired namespace.
	 */
	public void setProviderNamespace(String value) {
		this.providerNamespace = value;
	}
	
	
	/**
	 * set the name of the content file (and place it as relatively to the plugin)
	 * <br>
	 * Note : the decoding of the file to read its content will be done using UTF-8
	 * @param value name of the content file
	 */
	public void setDetailContentFile(String value) {
		this.detailContentFile = value;
	}
	
	/** 
	 * @return name of the content file
	 */
	public String getDetailContentFile() {
		return detailContentFile;
	}
	
	/**
	 * Get the detail content
	 * @return The detail content
	 */
	public String getDetailContent() {
		
		//if not yet loaded, load the detail content
		if ((detailContent == null) && (detailContentFile != null)) {

			//read the detail content (which may be in sub-directory regarding the main plugin path)
			StringBuffer sb = new StringBuffer();
			//get the bundle for the namespace
			Bundle bundle = Platform.getBundle(providerNamespace); 
			BufferedReader reader = null;
			FileInputStream inputStream = null;
				try {
					IPath path = new Path(detailContentFile);
					// The path is resolved inside the bundle of providerNamespace. If nothing is
					// found, the read fails into the catch below and leaves empty content.
					URL url = FileLocator.find(bundle, path, null);
					if (url == null) {
						throw new FileNotFoundException(detailContentFile);
					}
					// The URL is converted to a local file URL so the file can be opened with
					// FileInputStream.
					String location = FileLocator.toFileURL(url).getPath();
					inputStream = new FileInputStream(location);
					reader = new BufferedReader(new InputStreamReader(inputStream, ENCODING));
					String s;
					s = reader.readLine();			
					while (s != null) {
						// Every line, including the last, ends with LINE_SEPARATOR, whatever the
						// file's own line endings are.
						sb.append(s).append(AnalysisConstants.LINE_SEPARATOR);
						s = reader.readLine();
					}
				} //in case of error... keep whatever content has been read
				catch (IOException e) {// caught when trying to open the additional content file
				} finally {
					// The nested finally still closes the stream when closing the reader fails.
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException e) {
						Log.severe("", e);
					} finally {
						try {
							if (inputStream != null) {
								inputStream.close();
							}
						} catch (IOException e) {
							Log.severe("", e);
						}			
					}
				}
			//detail content is read
			detailContent = sb.toString();
		}
		return detailContent;
	}
	
	/**
	 * return the provider id
	 * @return the provider id
	 */
	public String getProviderId() {
		return providerId;
	}
	
	/**
	 * set the provider id
	 * @param value
	 */
	public void setProviderId(String value) {
		providerId = value;
	}
}

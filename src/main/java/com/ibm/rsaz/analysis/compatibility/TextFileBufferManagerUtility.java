package com.ibm.rsaz.analysis.compatibility;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.IPath;

/**
 * Access to the text file buffers of workspace files
 */
public final class TextFileBufferManagerUtility {

	private TextFileBufferManagerUtility() {
	}

	/**
	 * @param location the full path of a workspace file
	 * @return the buffer connected for that file, or null
	 */
	public static ITextFileBuffer getTextFileBuffer(ITextFileBufferManager manager, IPath location) {
		return manager.getTextFileBuffer(location, LocationKind.IFILE);
	}
}

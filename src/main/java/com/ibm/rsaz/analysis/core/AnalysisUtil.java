package com.ibm.rsaz.analysis.core;

import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.viewer.IAnalysisViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Utilities of the analysis framework
 */
public final class AnalysisUtil {

	private AnalysisUtil() {
	}

	/**
	 * @param id the id of a viewer contributed through the analysisViewer extension point
	 * @return the viewer, or null if none has that id
	 */
	public static IAnalysisViewer getAnalysisViewer(String id) {
		// A new viewer is created on every call. If the class of a matching element fails to load,
		// that is logged and the search goes on to later elements with the same id.
		for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor(AnalysisCorePlugin.getPluginId(), "analysisViewer")) { //$NON-NLS-1$
			// The id must not be null.
			if (id.equals(config.getAttribute("id"))) { //$NON-NLS-1$
				try {
					return (IAnalysisViewer) config.createExecutableExtension("class"); //$NON-NLS-1$
				} catch (CoreException e) {
					Log.severe(id, e);
				}
			}
		}
		return null;
	}

	/**
	 * @param extensions comma-separated file extensions; every file is kept when it is empty
	 * @param natures the project natures of which one is required; none is when it is empty
	 * @return the files under the resources that have one of the extensions and whose project has one of the natures
	 */
	public static List<IResource> getFilteredResources(IProgressMonitor monitor, List<IResource> resources, String extensions, final Set<String> natures) {
		// Spaces around the commas are dropped: "java, xml" gives {java, xml}. Extensions have no
		// dot and are matched case-sensitively; a file with no extension never matches a non-empty
		// set.
		final Set<String> extensionSet = new HashSet<String>(Arrays.asList(extensions.split("\\s*,\\s*"))); //$NON-NLS-1$
		// An empty string splits to a single "", so removing it leaves an empty set, which keeps
		// every file.
		extensionSet.remove(""); //$NON-NLS-1$
		final List<IResource> filtered = new ArrayList<IResource>();
		IResourceVisitor visitor = new IResourceVisitor() {
			public boolean visit(IResource resource) throws CoreException {
				if (resource.getType() == IResource.FILE
						&& (extensionSet.isEmpty() || extensionSet.contains(resource.getFileExtension()))
						&& (natures.isEmpty() || hasNature(resource, natures))) {
					filtered.add(resource);
				}
				// True, so the visit goes down into projects and folders.
				return true;
			}
		};
		monitor.beginTask("", resources.size()); //$NON-NLS-1$
		try {
			for (IResource resource : resources) {
				try {
					// Closed projects and missing resources are skipped but still count one unit
					// of work.
					if (resource.isAccessible()) {
						resource.accept(visitor);
					}
				} catch (CoreException e) {
					// A failing resource is logged and the others are still visited; files it
					// added before failing stay in the list.
					Log.severe(e.getMessage(), e);
				}
				monitor.worked(1);
			}
		} finally {
			monitor.done();
		}
		return filtered;
	}

	private static boolean hasNature(IResource resource, Set<String> natures) throws CoreException {
		for (String nature : natures) {
			if (resource.getProject().hasNature(nature)) {
				return true;
			}
		}
		return false;
	}
}

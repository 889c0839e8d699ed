package com.ibm.rsaz.analysis.core.internal.history.importer;

import com.ibm.common.components.staticanalysis.core.exceptions.SAResultException;
import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.common.components.staticanalysis.core.results.SAResultsFactory;
import com.ibm.common.components.staticanalysis.core.rules.ISARuleProvider;
import com.ibm.common.components.staticanalysis.internal.core.results.exporters.SAResultExporter;
import com.ibm.common.components.staticanalysis.internal.core.results.utilities.SACommonUtilities;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.internal.history.importer.exception.SAAnalysisHistoryImporterException;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Class for importing an {@link ISAResult} to an {@link AnalysisHistory}.
 * 
 * Static Analysis history objects are based on different {@link ISAResult} objects. Management of the different histories is done by the class {@link AnalysisHistoryFactory}.
 * 
 * Apart from importing {@link ISAResult} objects to {@link AnalysisHistory} objects, this class also provides means of importing .sar files located in the plug-in's state location, 
 * via the function {@link #importAllHistory()}.
 *
 */
public class SAAnalysisHistoryImporter {

	/**
	 * Volatile is required for the double-checked locking in getInstance().
	 */
	private static volatile SAAnalysisHistoryImporter instance = null;
	
	/** Internal cache for matching {@link ISAFile} with available {@link IFile} resources */
	private MD5Cache md5Cache = new MD5Cache();

	private SAAnalysisHistoryImporter() {};
	
	public static SAAnalysisHistoryImporter getInstance() {
		if(instance == null) {
			synchronized(SAAnalysisHistoryImporter.class) {
				if(instance == null) {
					instance = new SAAnalysisHistoryImporter();
				}
			}
		}
		return instance;
	}
	
	public void removeResourceFromCache(IResource resource) {
		md5Cache.removeResource(resource);
	}
	
	public void addResourceToCache(IResource resource) {
		md5Cache.addResource(resource);
	}
	
	/**
	 * Imports a {@link ISAResult} to a {@link AnalysisHistory}. When importing a {@link ISAResult} object,
	 * the result from the provider ({@link ISARuleProvider}) is imported to the corresponding {@link AbstractAnalysisProvider} which holds the logic for importing the provider data.
	 * The logic for importing the different provider data is located at the corresponding {@link ISAAPI2SAConverter}, which is set in the corresponding {@link AbstractAnalysisProvider}.
	 * 
	 * @param result
	 * @return
	 * @throws SAAnalysisHistoryImporterException
	 */
	public AnalysisHistory importHistory(ISAResult result) throws SAAnalysisHistoryImporterException {
		
		// Check for existing history
		AnalysisHistory newHist = new AnalysisHistory(result.getName(),result.getTimestamp());
		// The temporary history is built from the same name and timestamp the factory uses below,
		// only to compute the id to look up; it is never added to the list.
		if(AnalysisHistoryFactory.instance().getHistory(newHist.getHistoryId()) == null) {
			// Creating the new history object
			AnalysisHistory history = AnalysisHistoryFactory.instance().createAnalysisHistory(result.getName(),result.getTimestamp());
			
			// Importing the files from the results tree to a Eclipse project in the workspace
			Map<ISAFile, IResource> fileResourceMap = importFiles(result, history);
			
			// Setting the analyzed resources
			ArrayList<IResource> analyzedResources = new ArrayList<IResource>();
			
			// Only entries that are not directories become analyzed resources.
			for(Map.Entry<ISAFile, IResource> entry : fileResourceMap.entrySet()) {
				if(!entry.getKey().isDirectory()) {
					analyzedResources.add(entry.getValue());
				}
			}
			
			history.setAnalyzedResources(analyzedResources);
			
			// Importing the different providers
			for(ISARuleProvider provider : result.getProviders()) {
				// Getting the corresponding AbstractAnalysisProvider-object for the analysis provider
				AbstractAnalysisProvider saProvider = (AbstractAnalysisProvider) AnalysisProviderManager.getInstance().getAnalysisElement(provider.getName());
				
				// Converting the provider data
				if(saProvider != null && saProvider.getSAAPI2SAConverter() != null) {
					saProvider.getSAAPI2SAConverter().convertAPIProvider(history, provider, fileResourceMap, result);
				}
			}
			return history;
		} else {
			throw new SAAnalysisHistoryImporterException(NLS.bind(CoreMessages.history_exists_error_, newHist.getHistoryId()));
		}
	}
	
	
	/**
	 * Imports any {@link ISAFile} held in the provided {@link ISAResult} object to the workspace project StaticAnalysisProject,
	 * unless a workspace file with the same MD5 signature already exists.
	 * This is needed when making the import of history data available for functionality such as code viewer and other views which may not handle 
	 * the {@link ISAResult} objects directly.
	 * 
	 * The files are extracted to a folder of that project named after the result's timestamp, in the format yyyyMMdd_HHmmssSSS.
	 * 
	 * @param result
	 * @param history
	 * @return 
	 */
	private Map<ISAFile, IResource>importFiles(ISAResult result, AnalysisHistory history) {
		// Holds only files that were matched or extracted. Failed extractions are logged and left
		// out, and a CoreException returns whatever had been mapped so far.
		Map<ISAFile, IResource>ret = new HashMap<ISAFile, IResource>();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		// All imported files will be located in the StaticAnalysisProject project of the Eclipse Workspace
		IProject project = root.getProject("StaticAnalysisProject");
		
		try {
			// The project must exist and be open before it can be refreshed or receive folders.
			if(!project.exists()) {
				project.create(null);
			}
			if(!project.isOpen()) {
				project.open(null);
			}
	
			// The refresh picks up files that earlier imports left on disk, so the folder lookup
			// below sees them.
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
			
			// Creating a new history folder
			IFolder folder = project.getFolder(new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date(result.getTimestamp())));
			if(!folder.exists()) {
				folder.create(IResource.NONE, true, null);
			}
			
			result.setUnZipOptions(folder.getLocation().toFile().toString());
			
			// Map to hold the SA-file with the Java-file.
			HashMap<ISAFile, File> saJavaFilesMap = new HashMap<ISAFile, File>();
			
			// Grouping the files by base name.
			Map<String, List<ISAFile>> nameFileMap = new HashMap<String, List<ISAFile>>();
			
			for(ISAFile saFile : result.getFiles()) {
				if(!nameFileMap.containsKey(saFile.getBaseName())) {
					nameFileMap.put(saFile.getBaseName(), new ArrayList<ISAFile>());
				}
				nameFileMap.get(saFile.getBaseName()).add(saFile);
			}
				
			// Iterating over all files and matching MD5 signatures with files residing in the workspace. 
			// This checks whether or not any file exists in the Eclipse IDE at import.
			for(ISAFile saFile : result.getFiles()) {
				// If a match has been found, the existing IResource is returned, else a null value is returned
				IFile match = md5Cache.match(saFile);
				if(match != null) {
					ret.put(saFile, match);
				} else {
					// Extracting the file
					File file = saFile.getFile(true);
					saJavaFilesMap.put(saFile, file);
				}
			}
			
			// A second refresh makes the freshly extracted files known to the workspace before
			// handles to them are built.
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
			
			for(Map.Entry<ISAFile, File> entry : saJavaFilesMap.entrySet()) {
				// A null value means extraction produced no file; that entry is only logged and is
				// not added to the result.
				if(entry.getValue() != null) {
					/*
					 * Checks if the extracted entity is a directory.
					 * In an Eclipse project, the conversion of a directory is represented by an IFolder object,
					 * while files are handled by IFile objects.
					 */
					IResource target;
					if(entry.getValue().isDirectory()) {
						// The absolute extracted path is made relative to the project, e.g.
						// <project location>/<folder>/a/B.java becomes <folder>/a/B.java.
						target = project.getFolder(new Path(entry.getValue().getAbsolutePath()).makeRelativeTo(project.getLocation()));
					} else {
						target = project.getFile(new Path(entry.getValue().getAbsolutePath()).makeRelativeTo(project.getLocation()));
					}
					ret.put(entry.getKey(), target);
				} else {					
					AnalysisCorePlugin.log(NLS.bind(CoreMessages.extracting_file_error, entry.getKey().getQualifiedName()));
				}
			}
		} catch (CoreException e) {
			AnalysisCorePlugin.log(e);
		}
		return ret;
	}
	
	/**
	 * Imports all .sar files located in the plug-in's state location
	 */
	public void importAllHistory() {
		// listFiles() returns null when the state location is not a readable directory, and the
		// loop then throws. Entries that are not result files are skipped by importResultFile.
		for(File file : AnalysisCorePlugin.getDefault().getStateLocation().toFile().listFiles()) {
			importResultFile(file);
		}
	}
	
	/**
	 * Imports a .sar file.
	 * 
	 * @param file - An .sar file
	 */
	public void importResultFile(File file) {
		// Only regular files ending in the exporter's extension are read; anything else is ignored
		// silently.
		if(file.isFile() && file.getName().endsWith(SAResultExporter.getExtension())) {
			try {
				ISAResult result = SAResultsFactory.getInstance().createResult(Arrays.asList(file.getAbsolutePath()));
				importHistory(result);
			} catch (SAResultException | SAAnalysisHistoryImporterException e) {
				AnalysisCorePlugin.log(e);
			}
		}
	}
	
	/**
	 * This internal class caches the workspace files by name together with their MD5 signatures,
	 * which are computed on first use, for matching {@link ISAFile} objects with {@link IFile} resources.
	 *
	 */
	private class MD5Cache {
		
		/** Workspace files by name, and their lazily computed MD5 signatures */
		Map<String, Set<IFile>> nameFileMap = new HashMap<String, Set<IFile>>();
		/**
		 * Signatures are computed on first use in match and dropped whenever the file is removed
		 * from the cache.
		 */
		Map<IFile, byte[]>md5Cache = new HashMap<IFile, byte[]>();
		ReentrantReadWriteLock rrwl = new ReentrantReadWriteLock();
		
		
		/**
		 * Initializes the {@link MD5Cache}.
		 */
		public MD5Cache() {
			rrwl.writeLock().lock();
			try {
				initCache();
			} finally {
				rrwl.writeLock().unlock();
			}
		}
		
		/**
		 * Implements the creation of the MD5 cache. This function is only called by {@link MD5Cache#MD5Cache()}.
		 */
		private void initCache() {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			
			for(IProject proj : root.getProjects()) {
				// The initial scan skips the project that receives extracted files, along with
				// closed and hidden projects.
				if(!proj.getName().equals("StaticAnalysisProject") && proj.isAccessible() && !proj.isHidden()) {
					addResourceToCache(proj);
				}
			}
		}
		
		
		/**
		 * Returns the first candidate with the same base name whose signature equals the archived
		 * file's, or null.
		 */
		public IFile match(ISAFile saFile) {
			rrwl.readLock().lock();
			try {
				if(nameFileMap.containsKey(saFile.getBaseName())) {
					// Iterating through the candidates to match MD5 with cache
					for(IFile file : new ArrayList<IFile>(nameFileMap.get(saFile.getBaseName()))) {
						// If a handle exists and no cache entry exists, create an entry in the cache
						if(md5Cache.get(file) == null) {
							// Set write lock
							rrwl.readLock().unlock();
							// A ReentrantReadWriteLock cannot upgrade, so the read lock is
							// released first; without that the write lock would never be granted
							// to this thread.
							rrwl.writeLock().lock();
							try {
								// Double check if null (cache may have been modified by another thread)
								if(md5Cache.get(file) == null) {
									try {
										byte[] md5 = SACommonUtilities.generateSignature(file.getContents());
										md5Cache.put(file, md5);
									} catch (NoSuchAlgorithmException | IOException | CoreException e) {
										// On failure no entry is stored, so the signature is tried
										// again on the next match.
										AnalysisCorePlugin.log(e);
									}
								}
								// Regain read lock before releasing the write lock
								rrwl.readLock().lock();
							} finally  {
								rrwl.writeLock().unlock();
							}
						}
						if(SACommonUtilities.compareSignatures(md5Cache.get(file), saFile.getSignature())) {
							return file;
						}
					}
				}
			} finally {
				rrwl.readLock().unlock();
			}
			return null;
		}
		
		public void removeResource(IResource resource) {
			rrwl.writeLock().lock();
			try {
				removeResourceFromCache(resource);
			} finally {
				rrwl.writeLock().unlock();
			}
		}
		
		public void addResource(IResource resource) {
			rrwl.writeLock().lock();
			try {
				addResourceToCache(resource);
			} finally {
				rrwl.writeLock().unlock();
			}
		}
		
		/**
		 * When adding a {@link IResource} to this cache, there are mainly two conditions which have to be met.
		 * A file handle is not created if:<br />
		 * <ul>
		 * <li>The current file does not exists</li>
		 * <li>The current file is deemed as not accessible, i.e. because of file permissions or if the file is hidden</li>
		 * </ul>
		 * 
		 * If a file handle is created, the handle is put in the corresponding MAP.
		 * 
		 * @param resource
		 */
		@SuppressWarnings("null")
		private void addResourceToCache(IResource resource) {
			// Inaccessible or hidden resources are skipped together with everything below them.
			if(resource.isAccessible() && !resource.isHidden()) {
				try {
					if(resource instanceof IContainer) {
						IContainer container = (IContainer)resource;
						for(IResource member : container.members()) {
							addResourceToCache(member);
						}
					} else if(resource instanceof IFile) {
						IFile file = (IFile) resource;
						if(file.isAccessible() && !file.isHidden()) {
							// The key is the bare file name, so files with the same name in
							// different folders share one set, and only the MD5 tells them apart.
							if(!nameFileMap.containsKey(file.getName())) {
								nameFileMap.put(file.getName(), new HashSet<IFile>());
							}
							nameFileMap.get(file.getName()).add(file);
						}
					}
				} catch (CoreException e) {
					AnalysisCorePlugin.log(e);
				}
			}
		}
		
		@SuppressWarnings("null")
		private void removeResourceFromCache(IResource resource) {
			// Removal does not check accessibility and walks containers recursively, like the add
			// path.
			try {
				if(resource instanceof IContainer) {
					IContainer container = (IContainer)resource;
					for(IResource member : container.members()) {
						removeResourceFromCache(member);
					}
				} else if(resource instanceof IFile) {
					IFile file = (IFile) resource;
					md5Cache.remove(file);
					if(nameFileMap.containsKey(file.getName())) {
						nameFileMap.get(file.getName()).remove(file);
					}
					// An emptied name set is dropped, so a name with no remaining files is absent
					// from the map rather than mapped to an empty set.
					if(nameFileMap.get(file.getName()) != null && nameFileMap.get(file.getName()).size() == 0) {
						nameFileMap.remove(file.getName());
					}
				}
			} catch (CoreException e) {
				AnalysisCorePlugin.log(e);
			}
		}
	}
}

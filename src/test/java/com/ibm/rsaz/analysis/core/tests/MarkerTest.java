/*
 * Checks how resource results become markers of the result marker type. A result added while its
 * file's text buffer is connected gets a marker at once, and one added while no buffer exists gets
 * it when a buffer is created. Removing the result deletes the marker. Editing or moving the file
 * is reported to listeners on the marker manager singleton. Before each test, setUp makes a fresh
 * project without the test nature and a fresh history, and tearDown removes that history.
 */
package com.ibm.rsaz.analysis.core.tests;

import static org.junit.Assert.assertEquals;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.internal.manager.AnalysisMarkerManager;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.manager.IResultListener;
import com.ibm.rsaz.analysis.core.manager.ResultEvent;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Markers of resource results and the result listeners of the marker manager. */
@RunWith(EquinoxRunner.class)
public class MarkerTest {

	private final ITextFileBufferManager buffers = FileBuffers.getTextFileBufferManager();
	/**
	 * Results are added to this rule directly instead of running an analysis.
	 */
	private final AbstractAnalysisRule rule = AnalysisProviderManager.getInstance().getRuleInstance("test.rule.files");
	private IProject project;
	private AnalysisHistory history;

	@Before
	public void setUp() throws Exception {
		project = TestElements.createProject("markers", false);
		history = AnalysisHistoryFactory.instance().createAnalysisHistory("markers");
		// Creates the rule's element in the history, with a null second argument, before any
		// result is added under that rule.
		new AnalysisHistoryElement(history, null, rule);
	}

	@After
	public void tearDown() {
		AnalysisHistoryFactory.instance().removeHistory(history);
	}

	private IMarker[] markers(IResource resource) throws Exception {
		// Markers of exactly this type, with subtypes excluded, on the resource itself and not its
		// children.
		return resource.findMarkers(ResourceAnalysisResult.MARKER_TYPE, false, IResource.DEPTH_ZERO);
	}

	@Test
	public void resultOnAnOpenFileGetsItsMarkerAtOnceAndLosesItWithTheResult() throws Exception {
		IFile file = project.getFile("a.txt");
		// A connected buffer is what these tests use as an open file.
		buffers.connect(file.getFullPath(), LocationKind.IFILE, null);
		try {
			ResourceAnalysisResult result = new ResourceAnalysisResult(file, "a result");
			history.addResult(rule, result);
			assertEquals(1, markers(file).length);
			assertEquals("a result", markers(file)[0].getAttribute(IMarker.MESSAGE));
			// Asking for the marker again does not add a second one.
			result.createMarker();
			assertEquals(1, markers(file).length);
			history.removeResult(rule, result);
			assertEquals(0, markers(file).length);
		} finally {
			buffers.disconnect(file.getFullPath(), LocationKind.IFILE, null);
		}
	}

	@Test
	public void resultOnAClosedFileGetsItsMarkerWhenTheBufferIsCreated() throws Exception {
		IFile file = project.getFile("b.txt");
		history.addResult(rule, new ResourceAnalysisResult(file, "b result"));
		// No buffer has been connected yet, so there is no marker.
		assertEquals(0, markers(file).length);
		buffers.connect(file.getFullPath(), LocationKind.IFILE, null);
		buffers.disconnect(file.getFullPath(), LocationKind.IFILE, null);
		// The marker appears on connect and stays after the buffer is disconnected.
		assertEquals(1, markers(file).length);
	}

	@Test
	public void changedAndMovedFilesReachTheResultListeners() throws Exception {
		final Set<AbstractAnalysisResult> changed = new HashSet<AbstractAnalysisResult>();
		IResultListener listener = new IResultListener() {
			public void handleResultChange(ResultEvent resultEvent) {
				changed.addAll(resultEvent.getAffectedResults());
			}
		};
		AnalysisMarkerManager.getInstance().addResultListener(listener);
		try {
			IFile file = project.getFile("c.txt");
			ResourceAnalysisResult result = new ResourceAnalysisResult(file, "c result");
			history.addResult(rule, result);
			// Changing the contents, with force and no local history, reports the result on that
			// file.
			file.setContents(new ByteArrayInputStream("changed\n".getBytes()), true, false, null);
			assertEquals(Set.of(result), changed);
			// Cleared so that the move is checked on its own.
			changed.clear();
			file.move(project.getFullPath().append("moved.txt"), true, null);
			assertEquals(Set.of(result), changed);
			// After the move the result points to the new file.
			assertEquals(project.getFile("moved.txt"), result.getResource());
		} finally {
			AnalysisMarkerManager.getInstance().removeResultListener(listener);
		}
	}
}

package com.ibm.rsaz.analysis.core.progressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.TextProcessor;

/**
 * Provider monitors should use this class rather than SubProgressMonitor.
 * Sub task names are processed with the default delimiters plus "(" so that
 * text in the format "abc(injectedReference" is not rendered malformed.
 */
public class LocalizedSubProgressMonitor extends SubProgressMonitor {
	
	/** 
	 * Constructor
	 * @param parent
	 * @param ticks
	 */
	public LocalizedSubProgressMonitor(IProgressMonitor parent, int ticks) {
		super(parent, ticks);
	}
	
	/** 
	 * Constructor
	 * @param parent
	 * @param ticks
	 * @param style
	 */
	public LocalizedSubProgressMonitor(IProgressMonitor parent,
			int ticks, int style) {
		super(parent, ticks, style);
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public void subTask(String name) {
        super.subTask(TextProcessor.process(name, TextProcessor.getDefaultDelimiters()+"("));
    }
}

package com.ibm.rsaz.analysis.core.history;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The mirrored structure of the AnalysisConfiguration structure containing the
 * runtime configurations and the counts of results for each analysis run.
 *
 */
public final class AnalysisHistoryElement {

	private static final String STRING_LABEL_CLOSE = ")"; //$NON-NLS-1$
	private static final String STRING_LABEL = "AnalysisHistoryElement("; //$NON-NLS-1$
	
	/**
	 * Nanoseconds per millisecond. For example, 2,500,000 ns becomes 2 ms, with the remainder
	 * truncated.
	 */
	private static final long NANO_TO_MILLI = 1000000L;
	/**
	 * The containing history
	 */
	private AnalysisHistory history;
	/**
	 * The parent history element
	 */
	private AnalysisHistoryElement parent;
	/**
	 * The owned history elements
	 */
	private List<AnalysisHistoryElement> ownedMembers;
	/**
	 * The mapped in-memory analysis element for later identification.
	 */
	private AbstractAnalysisElement mappedAnalysisElement;
	/**
	 * The applied user provided analysis variables.
	 */
	private Collection<AnalysisParameter> ruleVariables;
	/**
	 * The total elapsed time set on the element and propagated to its parents.
	 */
	private long elapsedTime;
	/**
	 * Temporary time store
	 */
	private long time;
	/**
	 * Counters for results by element level it's subordinate.
	 */
	private int visibleResults = 0;
	private int invisibleResults = 0;
	
	/*---------------------------------------------------------------------------*
	 * AnalysisHistoryElement
	 * 
	 * The default constructor for analysis history element . When
	 * constructing the history element a root history element must be provided 
	 * if one exists.
	 * 
	 * IMPLICIT:
	 * 
	 * This class must be reflective of a corresponding IAnalysisElement. If
	 * a root history element does not exists, the caller must provide null for
	 * the corresponding constructor param.
	 * 
	 * history				: The relative parent history containing this element 
	 * parent				: The corresponding parent history element wrapping the analysisElement
	 * analysisElement		: The specific analysis element for which this element represents
	 * 
	 *---------------------------------------------------------------------------*/
	public AnalysisHistoryElement(AnalysisHistory history, AnalysisHistoryElement parent, AbstractAnalysisElement analysisElement) {
		this.history = history;
		this.mappedAnalysisElement = analysisElement;
		this.parent = parent;
		this.elapsedTime = 0;
		this.ownedMembers = new ArrayList<AnalysisHistoryElement>(0);
		
		// The parent must be constructed first. Either way the element is mapped in the history,
		// and a child is also appended to its parent.
		if(this.parent == null) {
			/*
			 * Root element: register it with the history only
			 */
			history.addHistoryElement(this, this.mappedAnalysisElement);
		}
		else {

			/*
			 * Child element: register it with the history and its parent
			 */
			history.addAnalysisElement(mappedAnalysisElement, this);
			parent.addOwnedMember(this);
		}		
	}
	
	/*---------------------------------------------------------------------------*
	 *	addOwnedMember
	 *
	 *	OwnedMember				: adds a new owned analysis history element\
	 *	
	 *---------------------------------------------------------------------------*/
	public final void addOwnedMember(AnalysisHistoryElement ownedMember) {
		// The list is locked so concurrent children can register safely.
		synchronized (this.ownedMembers) {
			this.ownedMembers.add(ownedMember);
		}
	}
	
	/*---------------------------------------------------------------------------*
	 *	getOwnedMembers
	 *
	 *	return Members()	: retrieves the owned member analysis history objects
	 *	
	 *---------------------------------------------------------------------------*/
	public final Collection<AnalysisHistoryElement> getOwnedMembers() {
		// This is a read-only view that reflects later additions.
		return Collections.unmodifiableCollection(ownedMembers);
	}
	public final AnalysisHistory getHistory() {
		return history;
	}
	/*---------------------------------------------------------------------------*
	 *	getParent
	 *
	 *	return Parent()	: retrieves the containing parent history element
	 *	
	 *---------------------------------------------------------------------------*/
	public final AnalysisHistoryElement getParent() {
		return parent;
	}
	
	/**
	 * @return	A listing of analysis variables overwritten by the user
	 */
	public final Collection<AnalysisParameter> getAnalysisVariables() {
		
		if(ruleVariables == null) {
			// An immutable empty list is returned when no variables were set.
			return Collections.emptyList();
		}
		return Collections.unmodifiableCollection(ruleVariables);
	}
	/**
	 * 
	 * @param name	The identifier of the variable
	 * @return		The matching user provided overwritten analysis value for the variable
	 */
	public final AnalysisParameter getAnalysisVariable(String name) {
		
		if(ruleVariables != null) {
			AnalysisParameter rv;
			for(Iterator<AnalysisParameter> it = ruleVariables.iterator(); it.hasNext();) {
				rv =it.next();
				// Names are compared with default-locale collation rather than String.equals,
				// using a new Collator for each comparison.
				if(Collator.getInstance().equals(rv.getName(), name)) {
					return rv;
				}
			}
		}
		return null;
	}
	
	/**
	 * Sets the user provided values. Only applies to rule elements.
	 * 
	 * @param variableList
	 */
	public final void setAnalysisVariables(Collection<AnalysisParameter> variableList) {
		
		// Non-rule elements ignore the call and keep their current variables. For rules, each call
		// replaces the previous list.
		if(mappedAnalysisElement.getElementType() != AbstractAnalysisElement.RULE_ELEMENT_TYPE) {
			return;
		}
		
		ruleVariables = new ArrayList<AnalysisParameter>(10);
		
		for(AnalysisParameter rv : variableList) {
			ruleVariables.add(rv.copy());
		}
	}
	
	/**
	 * stopElapsedTime adds the interval since the last start, so repeated start and stop pairs
	 * accumulate.
	 */
	public final void startElapsedTimer() {
		time = System.nanoTime();
	}
	public final void stopElapsedTime() {
		/**
		 * Add the elapsed milliseconds
		 */
		increaseElapsedTime((System.nanoTime() - time) / NANO_TO_MILLI);
	}
	
	public final long getElapsedTime() {
		return elapsedTime;
	}
	public final int getVisibleResults() {
		return visibleResults;
	}
	public final int getInvisibleResults() {
		return invisibleResults;
	}
	
	/*---------------------------------------------------------------------------*
	 *	This method increases the result count by 1 on the current entity and 
	 *	it's corresponding top level information tracker
	 *---------------------------------------------------------------------------*/
	public void incrementVisibleResults() {
		
		// Each change recurses up the parent chain, so every ancestor counts its descendants'
		// results.
		visibleResults++;
		
		if(parent != null) {
			parent.incrementVisibleResults();
		}
	}

	/*---------------------------------------------------------------------------*
	 *	This method decreases the invisible result count by 1 on the current entity and 
	 *	it's corresponding top level information tracker
	 *---------------------------------------------------------------------------*/
	public void decrementInvisibleResults() {
		invisibleResults--;
		
		if(parent != null) {
			parent.decrementInvisibleResults();
		}
	}

	/*---------------------------------------------------------------------------*
	 *	This method increases the invisible result count by 1 on the current entity and 
	 *	it's corresponding top level information tracker
	 *---------------------------------------------------------------------------*/
	public void incrementInvisibleResults() {

		invisibleResults++;
		if(parent != null) {
			parent.incrementInvisibleResults();
		}
	}

	/*---------------------------------------------------------------------------*
	 *	This method decreases the result count by 1 on the current entity and 
	 *	it's corresponding top level information tracker
	 *---------------------------------------------------------------------------*/
	public void decrementVisibleResults() {
		
		visibleResults--;
		
		if(parent != null) {
			parent.decrementVisibleResults();
		}
	}
	
	/**
	 * This method increases the elapsed time by incAmount on the current entity and its corresponding top level 
	 * information tracker
	 * @param incAmount	The amount to be added to the elapsed time
	 */
	public void increaseElapsedTime(long incAmount) {
		
		// The amount propagates to all ancestors, so a parent's time is the sum of its children's.
		elapsedTime += incAmount;
		
		if(parent != null) {
			parent.increaseElapsedTime(incAmount);
		}
	}
	
	/**
	 * This method decreases the elapsed time by decAmount on the current entity and its corresponding top level 
	 * information tracker
	 * @param decAmount	The amount to be subtracted from the elapsed time
	 */
	public void decreaseElapsedTime(long decAmount) {
		
		// The subtraction also propagates upward, with no floor at zero.
		elapsedTime -= decAmount;
		
		if(parent != null) {
			parent.decreaseElapsedTime(decAmount);
		}
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer(STRING_LABEL).append(mappedAnalysisElement).append(STRING_LABEL_CLOSE);
		return sb.toString();
	}
}

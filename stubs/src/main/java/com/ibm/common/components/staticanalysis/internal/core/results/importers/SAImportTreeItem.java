/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.ISATreeItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A named item of the result tree, with its display name, elapsed time, properties, children and parent. */
public abstract class SAImportTreeItem implements ISATreeItem, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	protected final Map<String, Object> properties = new HashMap<String, Object>();
	private final List<ISATreeItem> children = new ArrayList<ISATreeItem>();
	protected ISATreeItem parent;
	private String displayName;
	private long elapsedTime;

	protected SAImportTreeItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDisplayName(String newDisplayName) {
		displayName = newDisplayName;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(long newElapsedTime) {
		elapsedTime = newElapsedTime;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public Collection<ISATreeItem> getChildren() {
		return children;
	}

	public void addChild(ISATreeItem child) {
		children.add(child);
		if (child instanceof SAImportTreeItem) {
			((SAImportTreeItem) child).parent = this;
		}
	}
}

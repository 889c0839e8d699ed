/*
 * Singleton root of the analysis model, built on first use from the provider extension point. It
 * loads providers, categories, rule templates and rules into owner trees, and keeps an id map for
 * later lookups. analyze creates a history, mirrors the selected elements into history elements
 * while gathering the data collector ids they require, and runs those collectors. It then calls
 * preAnalyze, analyze and postAnalyze on each provider in the history, and finally tears the
 * collectors down. The resources field is shared state:
 * AnalysisDataCollectorsManager.getAllArtifacts reads it during a run, and it keeps the last run's
 * list afterwards. Only getInstance is synchronized.
 */
package com.ibm.rsaz.analysis.core.manager;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.element.IAnalysisConfiguration;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.rule.RuleComposite;
import com.ibm.rsaz.analysis.core.rule.RuleDetailProvider;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;
import com.ibm.rsaz.analysis.core.viewer.IAnalysisViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * The root of the analysis model: it owns the providers contributed through the
 * com.ibm.rsaz.analysis.core.provider extension point, with their categories and rules, and runs analyses.
 */
public final class AnalysisProviderManager extends AbstractAnalysisElement {

	/**
	 * Element kinds handled specially; every other kind, rules included, is built from its class
	 * attribute.
	 */
	private static final String ANALYSIS_PROVIDER = "analysisProvider"; //$NON-NLS-1$
	private static final String ANALYSIS_CATEGORY = "analysisCategory"; //$NON-NLS-1$
	private static final String ANALYSIS_RULE_TEMPLATE = "analysisRuleTemplate"; //$NON-NLS-1$
	/**
	 * Progress units given to data collection and to each provider.
	 */
	private static final int PROGRESS_SCALE = 10;

	private static AnalysisProviderManager instance = null;

	/**
	 * Maps the id of each provider, category and rule to its element; templates are not stored
	 * here. On a duplicate id, the later element replaces the earlier one in the map, but both
	 * stay attached to their owners.
	 */
	private final Map<String, AbstractAnalysisElement> elements = new HashMap<String, AbstractAnalysisElement>();
	private final IAnalysisViewer viewer = new DefaultAnalysisViewer();
	/**
	 * Empty until the first analyze, then replaced by each run.
	 */
	private List<IResource> resources = Collections.emptyList();

	private AnalysisProviderManager() {
		super(PROVIDER_MANAGER_ELEMENT_TYPE);
	}

	/**
	 * @return the manager, which loads the analysis model the first time
	 */
	public static synchronized AnalysisProviderManager getInstance() {
		// instance is set before loadModel runs, so a getInstance call made on the same thread
		// while the model loads gets this partly loaded manager instead of building another.
		if (instance == null) {
			instance = new AnalysisProviderManager();
			instance.loadModel();
		}
		return instance;
	}

	/**
	 * Loads the elements of the provider extension point; an element is loaded once its owner is.
	 */
	private void loadModel() {
		List<IConfigurationElement> pending = new ArrayList<IConfigurationElement>(Arrays.asList(
				Platform.getExtensionRegistry().getConfigurationElementsFor(AnalysisCorePlugin.getPluginId(), PLUGIN_PROP_PROVIDER)));
		int pendingCount;
		// Passes repeat while the last pass loaded something, so an element listed before its
		// owner loads in a later pass. With [R, C, P], where rule R is in category C and C in
		// provider P: pass 1 loads P (3 left to 2), pass 2 loads C (2 to 1), pass 3 loads R (1 to
		// 0), and pass 4 loads nothing, which stops the loop.
		do {
			pendingCount = pending.size();
			// Iterates over a copy because entries are removed from pending inside the loop.
			for (IConfigurationElement config : new ArrayList<IConfigurationElement>(pending)) {
				if (loadElement(config)) {
					pending.remove(config);
				}
			}
		} while (pending.size() < pendingCount);
		// What is left has an owner id that never loaded.
		for (IConfigurationElement config : pending) {
			Log.warning(NLS.bind(CoreMessages.unknown_owner_warning, config.getAttribute(PLUGIN_PROP_ID), getOwnerIdAttribute(config)));
		}
	}

	/**
	 * @return false if the owner of the element is not loaded yet
	 */
	private boolean loadElement(IConfigurationElement config) {
		String kind = config.getName();
		AbstractAnalysisElement owner = this;
		// Only providers are owned by the manager; other kinds use the category id, or else the
		// provider id.
		if (!ANALYSIS_PROVIDER.equals(kind)) {
			owner = elements.get(getOwnerIdAttribute(config));
		}
		// Returning false keeps the element pending for the next pass.
		if (owner == null) {
			return false;
		}
		try {
			// The cast requires a template's owner to be a provider. Templates only join their
			// provider and are never put in the id map.
			if (ANALYSIS_RULE_TEMPLATE.equals(kind)) {
				((AbstractAnalysisProvider) owner).addTemplate(createTemplate(config));
				return true;
			}
			AbstractAnalysisElement element;
			// A category with no class attribute becomes a DefaultAnalysisCategory set up from its
			// configuration. Any other element is built by the registry, which also calls its
			// setInitializationData.
			if (ANALYSIS_CATEGORY.equals(kind) && config.getAttribute(PLUGIN_PROP_CLASS) == null) {
				DefaultAnalysisCategory category = new DefaultAnalysisCategory();
				category.setInitializationData(config, PLUGIN_PROP_CLASS, null);
				element = category;
			} else {
				element = (AbstractAnalysisElement) config.createExecutableExtension(PLUGIN_PROP_CLASS);
			}
			loadOwnedVariables(config, element);
			// Each detail provider records the namespace of the plug-in contributing the element.
			for (IConfigurationElement detail : config.getChildren(DETAIL_PROVIDER)) {
				RuleDetailProvider detailProvider = new RuleDetailProvider();
				detailProvider.setProviderId(detail.getAttribute(RuleDetailProvider.FIELD_PROVIDER_ID));
				detailProvider.setDetailContentFile(detail.getAttribute(RuleDetailProvider.FIELD_CONTENT_FILE));
				detailProvider.setProviderNamespace(config.getNamespaceIdentifier());
				element.addDetailProvider(detailProvider);
			}
			if (element instanceof AbstractAnalysisRule) {
				((AbstractAnalysisRule) element).setQuickFixId(config.getAttribute(PLUGIN_PROP_QUICKFIX));
			}
			// Registering the id after attaching the element is what lets later pending elements
			// find it as their owner.
			owner.addOwnedElement(element);
			elements.put(element.getId(), element);
		} catch (CoreException e) {
			Log.severe(config.getAttribute(PLUGIN_PROP_ID), e);
		}
		return true;
	}

	/**
	 * @return the id of the parent category, else of the provider, that owns the element
	 */
	private static String getOwnerIdAttribute(IConfigurationElement config) {
		// The category id wins when both the category and provider attributes are set.
		String categoryId = config.getAttribute(PLUGIN_PROP_CATEGORY);
		return categoryId != null ? categoryId : config.getAttribute(PLUGIN_PROP_PROVIDER);
	}

	private RuleTemplate createTemplate(IConfigurationElement config) {
		RuleTemplate template = new RuleTemplate();
		template.setId(config.getAttribute(PLUGIN_PROP_ID));
		template.setLabel(config.getAttribute(PLUGIN_PROP_LABEL));
		template.setSimpleLabel(config.getAttribute(RuleTemplate.PLUGIN_PROP_SIMPLE_LABEL));
		template.setClassName(config.getAttribute(PLUGIN_PROP_CLASS));
		template.setHelpId(config.getAttribute(PLUGIN_PROP_HELP));
		template.setQuickfixId(config.getAttribute(PLUGIN_PROP_QUICKFIX));
		template.setPluginId(config.getNamespaceIdentifier());
		// the parameters are read through a category that only holds them
		DefaultAnalysisCategory parameters = new DefaultAnalysisCategory();
		loadOwnedVariables(config, parameters);
		// Copies the parameters read into the holder category onto the template.
		for (AnalysisParameter parameter : parameters.getParameterList()) {
			template.addParameter(parameter);
		}
		return template;
	}

	/**
	 * @return the provider, category or rule of that id, or null
	 */
	public AbstractAnalysisElement getAnalysisElement(String id) {
		return elements.get(id);
	}

	/**
	 * @return the rule of that id, or null
	 */
	public AbstractAnalysisRule getRuleInstance(String id) {
		AbstractAnalysisElement element = elements.get(id);
		// Also gives null when the id names a provider or a category.
		return element instanceof AbstractAnalysisRule ? (AbstractAnalysisRule) element : null;
	}

	/**
	 * @return the viewer of the providers that name none
	 */
	public IAnalysisViewer getViewer() {
		return viewer;
	}

	/**
	 * @return the resources of the current analysis run
	 */
	public List<IResource> getResources() {
		return resources;
	}

	/**
	 * Runs the elements that the configuration selects over the resources.
	 * @return the history of the run
	 */
	public AnalysisHistory analyze(String configName, IAnalysisConfiguration configuration, List<IResource> newResources, IProgressMonitor monitor) {
		AnalysisHistory history = AnalysisHistoryFactory.instance().createAnalysisHistory(configName);
		history.setAnalyzedResources(newResources);
		// Set before data collection so collectors see this run's resources through
		// getAllArtifacts.
		resources = newResources;
		Set<String> dataCollectorIds = new HashSet<String>();
		for (AbstractAnalysisElement provider : getOwnedElements()) {
			addHistoryElement(history, null, provider, configuration, dataCollectorIds);
		}
		AnalysisDataCollectorsManager dataCollectors = AnalysisDataCollectorsManager.getInstance();
		// Total work is ten units for data collection plus ten per provider; two providers give
		// 30.
		monitor.beginTask(CoreMessages.analysis_processing, (history.getProviders().size() + 1) * PROGRESS_SCALE);
		try {
			dataCollectors.collectData(dataCollectorIds, new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE));
			// Busy is set only after collection and is cleared in the finally block even if a
			// provider throws.
			history.setBusy(true);
			for (AbstractAnalysisElement element : history.getProviders()) {
				AbstractAnalysisProvider provider = (AbstractAnalysisProvider) element;
				// Each provider's calls run in this order. An exception from any of them ends the
				// loop and propagates once the finally block has run.
				provider.preAnalyze(history);
				provider.analyze(new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE), history);
				provider.postAnalyze(history);
			}
		} finally {
			history.setBusy(false);
			// Tearing down clears the collector map, so getDataCollector returns null after the
			// run.
			dataCollectors.tearDown();
			monitor.done();
		}
		return history;
	}

	/**
	 * Mirrors the element as a history element if it is selected, then its owned elements (a composite rule's
	 * children always) under it.
	 */
	private void addHistoryElement(AnalysisHistory history, AnalysisHistoryElement parent, AbstractAnalysisElement element,
			IAnalysisConfiguration configuration, Set<String> dataCollectorIds) {
		// && binds tighter than ||, so a child of a composite rule is mirrored even when it is not
		// selected. Any other unselected element is skipped together with its whole subtree, even
		// selected descendants. Providers have no parent, so isSelected alone decides for them.
		if (parent != null && history.getAnalysisElement(parent) instanceof RuleComposite || configuration.isSelected(element)) {
			AnalysisHistoryElement historyElement = new AnalysisHistoryElement(history, parent, element);
			// Gathers the collector ids of every mirrored element, categories and providers
			// included, and not only rules.
			dataCollectorIds.addAll(element.getRequiredDataCollectorsIDs());
			if (element instanceof AbstractAnalysisRule) {
				((AbstractAnalysisRule) element).init();
				historyElement.setAnalysisVariables(element.getParameterList());
			}
			// A composite rule's subtree comes from getChildren rather than from its owned
			// elements.
			Collection<? extends AbstractAnalysisElement> children = element instanceof RuleComposite ? ((RuleComposite) element).getChildren() : element.getOwnedElements();
			for (AbstractAnalysisElement child : children) {
				addHistoryElement(history, historyElement, child, configuration, dataCollectorIds);
			}
		}
	}
}

package com.ibm.rsaz.analysis.core.provider;

import com.ibm.rsaz.analysis.core.AnalysisUtil;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.factory.AbstractProjectFactory;
import com.ibm.rsaz.analysis.core.factory.GenericProjectFactory;
import com.ibm.rsaz.analysis.core.factory.IProjectFactoryProvider;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.core.provider.converter.AbstractAPIProviderConverter;
import com.ibm.rsaz.analysis.core.provider.converter.AbstractSAProviderConverter;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;
import com.ibm.rsaz.analysis.core.viewer.IAnalysisViewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

/**
 * Base class for analysis providers contributed through the
 * com.ibm.rsaz.analysis.core.provider extension point.
 * When extending this class, use 
 * <ul>
 *      <li>{@link #setInitializationData(IConfigurationElement, String, Object) 
 *      setInitializationData()} to initialize the provider from the extension point configuration element. 
 *      <li>{@link #analyze(IProgressMonitor, AnalysisHistory) analyze()} to run the rule categories associated with the provider extension.
 *      <li>{@link #tearDown() tearDown()} to clean up any memory associated with the analysis. 
 *      Be sure to call the super version of this method </ul>
 * 
 */
public abstract class AbstractAnalysisProvider extends AbstractAnalysisElement implements 
  IExecutableExtension, IProjectFactoryProvider {
   
   /** Converter from API provider results to the analysis history */
   protected AbstractAPIProviderConverter apiConverter = null;
   
   /** Converter from the analysis history to API provider results */
   protected AbstractSAProviderConverter saConverter = null;
   
   /** Unknown provider quality type */
   public static final int PROVIDER_TYPE_UNKNOWN = -1;

   /** Providers returning this quality type measure different aspects of code */
   public static final int PROVIDER_TYPE_CODE = 0;
   
   /** Providers returning this quality type measure code complexity */
   public static final int PROVIDER_TYPE_COMPLEXITY = 1;
   
   /** Providers returning this quality type analyze the structure of the project */
   public static final int PROVIDER_TYPE_STRUCTURAL = 2;
   
   /** Providers returning this quality type measure specific compliance of code */
   public static final int PROVIDER_TYPE_COMPLIANCE = 3;
   
   /** 
    * The default upper limit of an analysis score (long value) 
    *  */   
   public static final long MAX_SCORE = 1000;
   
   /** Default analysis score indicating the provider / analysis does not support this metric */
   public static final long UNSUPPORTED_SCORE = -1;
   
   private List<RuleTemplate> ruleTemplates;
   
   private IProgressMonitor progressMonitor;
   
   private static final int PROGRESS_SCALE = 10;
   /** 
    * Constructor
    * 
    */
   protected AbstractAnalysisProvider() {
      super(PROVIDER_ELEMENT_TYPE);
      setIconName("icons/analysisprovider_obj.gif"); //$NON-NLS-1$
      setDisabledIconName("icons/analysismissingprovider_obj.gif"); //$NON-NLS-1$
   }

   /**
    * Get an API provider converter to convert API provider results to analysis history
    * @return the AbstractAPIProviderConverter associated with this provider extension
    */
   public AbstractAPIProviderConverter getSAAPI2SAConverter() {
      return apiConverter;
   }
   
   /**
    * Get an SA provider converter to convert analysis history to an API provider
    * @return the AbstractSAProviderConverter associated with this extension
    */
   public AbstractSAProviderConverter getSA2SAAPIConverter() {
      return saConverter;
   }
   
   /**
    * Initialize the element and set the default icon if none was configured.
    * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
    */
   public final void setInitializationData(IConfigurationElement config,
         String propertyName, Object data) throws CoreException {
      // propertyName and data are ignored; only the configuration element is read. Because this
      // method is final, subclasses cannot change this step.
      super.setInitializationData(config);
      // The configuration may leave the icon name null, so the default provider icon set in the
      // constructor is restored.
      if (getIconName() == null) {
         super.setIconName("icons/analysisprovider_obj.gif");   //$NON-NLS-1$
      }
   }
   
   /** 
    * Get the viewer associated with this analysis provider
    */
   public final IAnalysisViewer getViewer() {
      
      // Two possibilities exist: viewer is supplied by provider or default
      // supplied by the provider manager
      IAnalysisViewer result = null;
      // A viewer id configured on the provider takes precedence. Otherwise the owner must be an
      // AnalysisProviderManager, or the cast throws ClassCastException.
      if (getViewerID() != null) {
         result = AnalysisUtil.getAnalysisViewer(getViewerID());
      } else {
         result = ((AnalysisProviderManager) getOwner()).getViewer();
      }
      return result;
   }

   /** 
    * Get a list of resources associated with this analysis provider
    */
   public final List<IResource> getResources() {
      return getProviderManager().getResources();
   }

   /**
    * Analyzes the selected categories of this provider as indicated in analysisHistory.
    * Each category is run with its own sub monitor; the monitor is closed and
    * {@link #tearDown()} is called when the analysis ends.
    * 
    * @param mon a progress monitor
    * @param analysisHistory the current collected history of analysis
    *        objects
    */
   public void analyze(IProgressMonitor mon, AnalysisHistory analysisHistory) {     
   
      // The finally block always closes the monitor and calls tearDown. This holds whether the
      // loop finishes, is cancelled, or throws.
      try {
         Collection<DefaultAnalysisCategory> categories = getSelectedCategories(analysisHistory);
         
         // Each category gets PROGRESS_SCALE units, so three selected categories give a task of 30
         // units. No selected categories gives a task of zero work.
         mon.beginTask(CoreMessages.analysis_processing, categories.size() * PROGRESS_SCALE);
         
         // Loop over categories and set up sub monitors
         for (DefaultAnalysisCategory cat : categories) {
            // Cancellation is only checked between categories; a category that is already running
            // is not interrupted here.
            if (mon.isCanceled()) {
               return;
            }
            // OperationCanceledException stops all remaining categories. Any other exception is
            // logged, and the next category still runs.
            try {
               cat.analyze(analysisHistory,
                     new LocalizedSubProgressMonitor(mon, PROGRESS_SCALE));
            }catch(OperationCanceledException e) {
               return;
            }catch (Exception e) {
               Log.severe(NLS.bind(CoreMessages.execute_analyzeCategory_failure, cat.getLabel()), e);
            }
         }
      } finally {
         mon.done();
         tearDown();
      }
   }

   /**
    * This method should be overridden if the provider returns performance results.
    * Returns the type of results the provider is generating. The values should be PROVIDER_TYPE_xxx
    * 
    * @return PROVIDER_TYPE_UNKNOWN by default
    */
   public int getProviderQualityType() {
      return PROVIDER_TYPE_UNKNOWN;
   }

   /**
    * This method should be overridden if the provider returns performance results.
    * Get a composite analysis score.
    * @param analysisHistory the history from which to retrieve the score
    * @return UNSUPPORTED_SCORE by default
    */
   public long getAnalysisScore(AnalysisHistory analysisHistory) {
      return UNSUPPORTED_SCORE;
   }
   
   /**
    * Set a provider property with key "name" and value "data" in the analysis 
    * history associated with the given history id.
    * @param analysisHistoryId the assigned analysis history
    * @param name the key to set
    * @param data the data to set
    */
   public final void setProperty(String analysisHistoryId, String name, Object data) {
      AnalysisHistory analysisHistory = 
         AnalysisHistoryFactory.instance().getHistory(analysisHistoryId);
      // The value is stored in the history's property hash, not on the provider, so properties are
      // kept per history id.
      analysisHistory.getProviderPropertyHash().put(name, data);
   }

   /**
    * Retrieve a property by "name" from the analysis history
    * @param analysisHistoryId the id of the history to retrieve
    * @param name the name of the property
    * @return the property
    */
   public final Object getProperty(String analysisHistoryId, String name) {
      AnalysisHistory analysisHistory = 
         AnalysisHistoryFactory.instance().getHistory(analysisHistoryId);
      return analysisHistory.getProviderPropertyHash().get(name);
   }
   
   /**
    * Get rid of the property associated with the given name in the analysis history.  
    * @param historyId identifies the history from which to remove the property
    * @param name the name of the property to remove
    */
   public final void removeProperty(String historyId, String name) {
      AnalysisHistory analysisHistory = 
         AnalysisHistoryFactory.instance().getHistory(historyId);
      analysisHistory.getProviderPropertyHash().remove(name);
   }

   /**
    * Add a Template to the provider.  This template will be represented in the 
    * analysis viewer.
    */
   public final void addTemplate(RuleTemplate template) {
      // This is the same lazy creation as in getRuleTemplates, so the two methods can be called in
      // either order.
      if (ruleTemplates == null) {
         ruleTemplates = new ArrayList<RuleTemplate>(10);
      }
      ruleTemplates.add(template);
   }
   
   /** 
    * @return the list of rule templates associated with this provider
    */
   public final List<RuleTemplate> getRuleTemplates() {
      // This returns the live list, so callers that add to it change the provider's templates.
      if (ruleTemplates == null) {
         ruleTemplates = new ArrayList<RuleTemplate>(10);
      }
      return ruleTemplates;
   }
   
   /**
    * @return the progress monitor as set by {@link #setProgressMonitor(IProgressMonitor)}
    * @deprecated do not use
    */
   @Deprecated
   public final IProgressMonitor getProgressMonitor() {
      return progressMonitor;
   }
   
   /** 
    * A progress monitor.  This sets a progress monitor variable that may be 
    * retrieved through {@link #getProgressMonitor() getProgressMonitor()}
    * @param progressMonitor the progress monitor to set
    * @deprecated do not use
    */
   @Deprecated
   public final void setProgressMonitor(IProgressMonitor progressMonitor) {
      this.progressMonitor = progressMonitor;
   }
   
   /**
    * Returns the owned elements that the history contains, in owned-element order. Every owned
    * element is cast to DefaultAnalysisCategory. A null history yields an empty list, which
    * analyze turns into a zero-work task.
    */
   protected Collection<DefaultAnalysisCategory> getSelectedCategories(
         AnalysisHistory analysisHistory) {
      List<DefaultAnalysisCategory> categories = new ArrayList<DefaultAnalysisCategory>();
      if (analysisHistory != null) {
         Iterator<?> iter = getOwnedElements().iterator();
         while (iter.hasNext()) {
            DefaultAnalysisCategory cat = (DefaultAnalysisCategory) iter.next();
            if (analysisHistory.containsAnalysisElement(cat)) {
               categories.add(cat);
            }
         }
         return categories;
      }
      return categories;
   }
   
   /**
    * Clean up any memory associated with the analysis. 
    * This is called at the end of
    * {@link #analyze(IProgressMonitor, AnalysisHistory)}
    */
   @Override
   protected void tearDown() {
      // Overrides must call this so the deprecated monitor reference is released after every
      // analyze.
      progressMonitor = null;
   }
   
   @Override
   public AbstractProjectFactory getProjectFactory() {
	   // Every provider returns the same shared generic factory unless this method is overridden.
	   return GenericProjectFactory.getInstance();
   }
}

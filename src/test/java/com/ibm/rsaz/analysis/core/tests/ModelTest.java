/*
 * Checks the model that the manager builds from the test plug-in's contributions. This covers the
 * owner chain from manager to provider, categories and rules, rule parameters, lookup by id,
 * composite and leaf rules, and rule templates. It also covers quick fixes, detail text and which
 * viewer each element resolves to. All lookups go through the shared provider manager, and the
 * only new objects are the rules made from a template.
 */
package com.ibm.rsaz.analysis.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.manager.DefaultAnalysisViewer;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.rule.RuleComposite;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The analysis model loaded from the test plug-in's extensions. */
@RunWith(EquinoxRunner.class)
public class ModelTest {

	private final AnalysisProviderManager manager = AnalysisProviderManager.getInstance();

	/**
	 * Gives null for an id the manager does not know.
	 */
	private AbstractAnalysisElement element(String id) {
		return manager.getAnalysisElement(id);
	}

	@Test
	public void loadsTheModelWithItsOwnersAndParameters() {
		AbstractAnalysisElement provider = element("test.provider");
		assertTrue(provider instanceof TestElements.Provider);
		// The provider's owner is the manager itself; each category's owner is its parent, up to
		// the provider.
		assertSame(manager, provider.getOwner());
		assertSame(provider, element("test.category").getOwner());
		assertSame(element("test.category"), element("test.subcategory").getOwner());
		AbstractAnalysisRule rule = manager.getRuleInstance("test.rule.files");
		assertSame(element("test.category"), rule.getOwner());
		assertSame(provider, element("test.rule.composite").getProvider());
		assertSame(manager, element("test.rule.composite").getProviderManager());
		assertEquals("Test category", element("test.category").getLabel());
		// Values and types are held as strings, so MINLINES reads "2" although its type is
		// integer.
		assertEquals("2", rule.getParameter("MINLINES").getValue());
		assertEquals("integer", rule.getParameter("MINLINES").getType());
		// The SEVERITY combo values come back in declared order.
		assertEquals(Arrays.asList("Recommendation", "Warning", "Severe"), rule.getParameter("SEVERITY").getComboValues());
	}

	@Test
	public void findsElementsByIdAndNothingForUnknownIds() {
		assertNull(element("unknown"));
		// A rule lookup gives null for the id of a category.
		assertNull(manager.getRuleInstance("test.category"));
		// A rule whose analyze always throws is still loaded.
		assertTrue(manager.getRuleInstance("test.rule.failing") instanceof TestElements.FailingRule);
		// its owner category is unknown: left out
		assertNull(element("test.orphan"));
	}

	@Test
	public void leafRuleShowsItsComponentRuleLabel() {
		RuleComposite composite = (RuleComposite) manager.getRuleInstance("test.rule.composite");
		// The composite's first child is its leaf, whose label is taken from the rule its
		// getComponentRuleId names.
		assertEquals(manager.getRuleInstance("test.rule.files").getLabel(), composite.getChildren().iterator().next().getLabel());
	}

	@Test
	public void templateCreatesCustomRuleWithCopiedParameters() {
		RuleTemplate template = ((AbstractAnalysisProvider) element("test.provider")).getRuleTemplates().get(0);
		assertEquals("Long files", template.getSimpleLabel());
		// Makes a new rule of the template's class, with a generated id under the test.template.
		// prefix and marked custom.
		AbstractAnalysisRule rule = template.createRule();
		assertTrue(rule instanceof TestElements.FileRule);
		assertTrue(rule.getId().startsWith("test.template."));
		assertTrue(rule.isCustom());
		assertTrue(rule.getQuickFix("test.quickfix") instanceof TestElements.QuickFix);
		// The template sets MINLINES to 5, and the rule's parameter is a separate object from the
		// template's.
		assertEquals("5", rule.getParameter("MINLINES").getValue());
		assertNotSame(template.getParameters().get(0), rule.getParameter("MINLINES"));
	}

	@Test
	public void quickFixAndDetailContentComeFromTheContributor() {
		AbstractAnalysisRule rule = manager.getRuleInstance("test.rule.files");
		assertTrue(rule.getQuickFix("test.quickfix") instanceof TestElements.QuickFix);
		assertEquals(1, rule.getQuickFixCount());
		String lineSeparator = System.getProperty("line.separator");
		// The detail lines are joined with the platform line separator, and one more ends the
		// text.
		assertEquals("Files should stay short." + lineSeparator + "Split them." + lineSeparator, rule.getDetailProviders().get(0).getDetailContent());
	}

	@Test
	public void viewerResolvesRuleThenCategoryThenProviderThenDefault() {
		// Together these four lookups cover the order from a viewer of the rule itself down to the
		// default viewer.
		assertTrue(manager.getRuleInstance("test.rule.composite").getViewer() instanceof TestElements.Viewer);
		assertTrue(manager.getRuleInstance("test.rule.failing").getViewer() instanceof TestElements.Viewer);
		assertTrue(((DefaultAnalysisCategory) element("test.viewed.category")).getViewer() instanceof TestElements.Viewer);
		assertTrue(manager.getRuleInstance("test.rule.files").getViewer() instanceof DefaultAnalysisViewer);
	}
}

/*
 * JUnit runner that runs a test class as the copy loaded by the test bundle, so the test code
 * works with the classes of the started plug-ins. The framework is started lazily in boot and its
 * context kept in a static field, so every test class in the JVM shares one framework, one
 * workspace and the singletons in it. The constructor finds the test bundle, loads the class there
 * and hands all describing and running to a BlockJUnit4ClassRunner for that class.
 */
package com.ibm.rsaz.analysis.core.tests;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside Equinox: the framework is booted once per JVM with every jar of the class path as a
 * bundle, the core plug-in and this test plug-in as their class directories, and the test class is the one loaded
 * by the test plug-in.
 */
public class EquinoxRunner extends Runner {

	/**
	 * Symbolic name of the bundle whose class loader loads the test classes.
	 */
	private static final String TEST_BUNDLE = "com.ibm.rsaz.analysis.core.tests";

	/**
	 * Null until the first runner is made; set once by boot and never cleared.
	 */
	private static BundleContext context;

	private final Runner runner;

	public EquinoxRunner(Class<?> testClass) throws Exception {
		// The class JUnit passes in comes from the class path, so the same name is loaded again
		// through the test bundle to get the copy that belongs to the framework.
		for (Bundle bundle : boot().getBundles()) {
			if (TEST_BUNDLE.equals(bundle.getSymbolicName())) {
				runner = new BlockJUnit4ClassRunner(bundle.loadClass(testClass.getName()));
				return;
			}
		}
		// Reached only when no installed bundle has the test bundle's name; the message is that
		// name.
		throw new IllegalStateException(TEST_BUNDLE);
	}

	/**
	 * Synchronized so that runners made at the same time start the framework only once.
	 */
	private static synchronized BundleContext boot() throws Exception {
		if (context == null) {
			// a new workspace each run
			File workspace = new File("target/equinox").getAbsoluteFile();
			if (workspace.exists()) {
				// Reverse order deletes each file before its folder, since a folder must be empty
				// to be deleted; the results of the deletes are not checked.
				try (Stream<Path> paths = Files.walk(workspace.toPath())) {
					paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
			StringBuilder bundles = new StringBuilder();
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
				String name = new File(entry).getName();
				// The framework's own jar and the JUnit and test harness jars are not installed as
				// bundles; the JUnit packages reach the bundles through the system packages set
				// below.
				if (name.startsWith("org.eclipse.osgi-") || name.startsWith("junit-") || name.startsWith("hamcrest-") || name.startsWith("surefire")) {
					continue;
				}
				// Each entry is installed in place through a reference URL; the common, scr and
				// runtime jars are also marked to start, at start level 2 or 3.
				bundles.append(bundles.length() == 0 ? "" : ",").append("reference:").append(new File(entry).toURI());
				if (name.startsWith("org.eclipse.equinox.common-") || name.startsWith("org.apache.felix.scr-")) {
					bundles.append("@2:start");
				} else if (name.startsWith("org.eclipse.core.runtime-")) {
					bundles.append("@3:start");
				}
			}
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("osgi.bundles", bundles.toString());
			properties.put("osgi.configuration.area", new File(workspace, "configuration").getPath());
			properties.put("osgi.instance.area", new File(workspace, "workspace").getPath());
			properties.put("osgi.clean", "true");
			// No application is run at startup, and the framework keeps running after startup
			// returns so tests can use it.
			properties.put("eclipse.ignoreApp", "true");
			properties.put("osgi.noShutdown", "true");
			// The JUnit packages are exported by the system bundle, so the test bundle sees the
			// same JUnit classes as the runner on the class path.
			properties.put("org.osgi.framework.system.packages.extra",
					"org.junit,org.junit.runner,org.junit.runner.notification,org.junit.runners,org.junit.runners.model");
			EclipseStarter.setInitialProperties(properties);
			context = EclipseStarter.startup(new String[0], null);
		}
		return context;
	}

	@Override
	public Description getDescription() {
		return runner.getDescription();
	}

	@Override
	public void run(RunNotifier notifier) {
		runner.run(notifier);
	}
}

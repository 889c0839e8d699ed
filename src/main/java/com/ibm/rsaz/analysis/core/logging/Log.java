package com.ibm.rsaz.analysis.core.logging;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Status;

/**
 * <p style='margin-top: 0'>
 * Utility class for logging to the platform error log.<br/>
 * It will output the provided messages as INFO, WARNING and SEVERE, and the exceptions if provided,
 * to the platform error log.<br/>
 * </p>
 * 
 */
public final class Log {
	
	/**
	 * Class name first, then the caller's message, so "com.example.Parser" and "bad token" become
	 * "com.example.Parser:bad token". The message is passed as an argument, not as part of the
	 * pattern, so quotes and braces in it are printed as they are, and a null message prints as
	 * "null".
	 */
	private static final String TEXT_PATTERN = "{0}:{1}";
	
	private Log() {
		// Prevent client code from instantiating.
	}
	
	/**
	 * Logs the message as an error.
	 * 
	 * @param message
	 *            the message to be logged (optional)
	 */
	public static void severe(String message) {
		// No exception is attached, so the entry carries no stack trace.
		Status status = new Status(
				Status.ERROR, 
				AnalysisCorePlugin.getPluginId(), 
				Status.ERROR,
				message,
				null);
		AnalysisCorePlugin.getDefault().getLog().log(status);
	}
	
	/**
	 * Errors in the product or another product outside of the scope of the logging component.
	 * Use this to log errors that are beyond the components control.
	 * 
	 * @param message
	 *            the message to be logged (optional)
	 * @param exception
	 *            the exception to be logged
	 */
	public static void severe(String message, Throwable exception) {
		// Unlike the overloads that take a class, the message is logged as given, without a
		// class-name prefix.
		Status status = new Status(
				Status.ERROR, 
				AnalysisCorePlugin.getPluginId(), 
				Status.ERROR,
				message,
				exception);
		AnalysisCorePlugin.getDefault().getLog().log(status);
		}
	
	

	/**
	 * Errors in the product or another product outside of the scope of the logging component.
	 * Use this to log errors that are beyond the components control.
	 * 
	 * @param message the message
	 * @param c
	 *            the class creating the log entry. This should represent the class containing the
	 *            code where the exception occurred, and NOT the entry into the log.
	 * @param t
	 *            the exception to be logged
	 */
	public static void severe(String message, Class<?> c, Throwable t) {
		// The class must not be null, since its name is read before anything is logged.
		String text = MessageFormat.format(TEXT_PATTERN, c.getName(), message);
		// The severity constant is reused as the status code, so code and severity always agree
		// for entries logged through this class.
		Status status = new Status(
				Status.ERROR, 
				AnalysisCorePlugin.getPluginId(), 
				Status.ERROR,
				text,
				t);
		AnalysisCorePlugin.getDefault().getLog().log(status);
	}
	
	/**
	 * An alternate logging method for the reporting of error/problem conditions that are not fatal
	 * or severe. Generally logged when unexpected or erroneous conditions are detected in the
	 * current context or state, but do not prevent the component from proceeding. This level might
	 * also identify potentially harmful conditions, then continuing further for a short time, but
	 * with caution.
	 *
	 * @param message
	 *            the message to be logged (optional)
	 */
	public static void warning(String message) {
		Status status = new Status(
				Status.WARNING, 
				AnalysisCorePlugin.getPluginId(), 
				Status.WARNING,
				message,
				null);
		AnalysisCorePlugin.getDefault().getLog().log(status);
	}
	
	/**
	 * An alternate logging method for the reporting of error/problem conditions that are not fatal
	 * or severe. Generally logged when unexpected or erroneous conditions are detected in the
	 * current context or state, but do not prevent the component from proceeding. This level might
	 * also identify potentially harmful conditions, then continuing further for a short time, but
	 * with caution.
	 *
	 * @param message
	 *            the message to be logged (optional)
	 * @param c
	 *            the class creating the log entry. This should represent the class containing the
	 *            code where the exception occurred, and NOT the entry into the log.
	 * @param t
	 *            the exception to be logged
	 */
	public static void warning(String message, Class<?> c, Throwable t) {
		// Same format as severe; a null class fails here before the warning is logged.
		String text = MessageFormat.format(TEXT_PATTERN, c.getName(), message);
		Status status = new Status(
				Status.WARNING, 
				AnalysisCorePlugin.getPluginId(), 
				Status.WARNING,
				text,
				t);
		AnalysisCorePlugin.getDefault().getLog().log(status);
	}
	
	/**
	 * A reporting, or status tracking method used to track and follow a program in operation. This method
	 * is meant to be non-burdensome to the product continuing to operate. Informational logging should
	 * be thought out to a reasonable extent, and designed to minimize it's use.
	 * 
	 *
	 * @param message
	 *            the message to be logged (optional)
	 */
	public static void info(String message) {
		Status status = new Status(
				Status.INFO, 
				AnalysisCorePlugin.getPluginId(), 
				Status.INFO,
				message,
				null);
		AnalysisCorePlugin.getDefault().getLog().log(status);
	}
	
	/**
	 * A reporting, or status tracking method used to track and follow a program in operation. This method
	 * is meant to be non-burdensome to the product continuing to operate. Informational logging should
	 * be thought out to a reasonable extent, and designed to minimize it's use.
	 * 
	 *
	 * @param message
	 *            the message to be logged (optional)
	 * @param c
	 *            the class creating the log entry. This should represent the class containing the
	 *            code where the exception occurred, and NOT the entry into the log.
	 * @param t
	 *            the exception to be logged
	 */
	public static void info(String message, Class<?> c, Throwable t) {
		// Same format as severe; a null class fails here before the entry is logged.
		String text = MessageFormat.format(TEXT_PATTERN, c.getName(), message);
		Status status = new Status(
				Status.INFO, 
				AnalysisCorePlugin.getPluginId(), 
				Status.INFO,
				text,
				t);
		AnalysisCorePlugin.getDefault().getLog().log(status);
	}
}

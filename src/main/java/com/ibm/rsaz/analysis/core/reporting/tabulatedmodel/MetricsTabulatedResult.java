package com.ibm.rsaz.analysis.core.reporting.tabulatedmodel;

/**
 * An implementation of an AbstractTabulatedAnalysisResult
 *
 * Additionally defines a set of constant types for severity
 * GOOD
 * WARNING
 * ERROR
 *
 * The intent is to split results into GOOD, WARNING, and ERROR regions
 */
public class MetricsTabulatedResult extends AbstractTabulatedAnalysisResult {

	public static final int GOOD = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;
	
	private String packageName;
	private String className;
	private String methodName;
	private String value;
	private String typeIcon;
	private int severity;
	
	public MetricsTabulatedResult(String packageName,
								  String className,
								  String methodName,
								  String value,
								  String typeIcon,
								  int severity) {
		super();
		this.packageName = packageName;
		this.className = className;
		this.methodName = methodName;
		this.value = value;
		this.typeIcon = typeIcon;
		this.severity = severity;
	}
	
	public String getPackageName() { return this.packageName; }
	
	public String getClassName() { return className; }

	public String getMethodName() { return methodName; }
	
	public String getValue() { return value;	}

	public String getTypeIcon() { return typeIcon; }

	public int getSeverity() { return severity; }
}

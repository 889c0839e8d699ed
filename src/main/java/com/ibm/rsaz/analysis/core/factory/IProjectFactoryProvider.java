package com.ibm.rsaz.analysis.core.factory;

public interface IProjectFactoryProvider {
	
	/**
	 * 
	 * @return	The project factory
	 */
	public AbstractProjectFactory getProjectFactory();
}

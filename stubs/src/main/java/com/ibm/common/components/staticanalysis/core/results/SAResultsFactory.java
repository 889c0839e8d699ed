/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results;

import com.ibm.common.components.staticanalysis.core.exceptions.SAResultException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/** Reads back the results that the SARESULT exporter wrote. */
public final class SAResultsFactory {

	private static final SAResultsFactory INSTANCE = new SAResultsFactory();

	private SAResultsFactory() {
	}

	public static SAResultsFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @param paths the result file to read, as a list of one path
	 * @return the result saved in that file
	 */
	public ISAResult createResult(List<String> paths) throws SAResultException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(paths.get(0)))) {
			return (ISAResult) in.readObject();
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			throw new SAResultException(paths.get(0), e);
		}
	}
}

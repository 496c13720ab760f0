package io;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import tpn.Tpns;

public class IO_TPN {
	/**
	 * Load the TPNs of a TPN file (schema src/main/xsd/tpn.xsd).
	 * @param filename
	 * @return The parsed TPNs.
	 * @throws javax.xml.bind.JAXBException
	 */
	public static Tpns loadTPNsFromFile(String filename) throws JAXBException {
		return (Tpns) JAXBContext.newInstance(Tpns.class).createUnmarshaller().unmarshal(new File(filename));
	}
}

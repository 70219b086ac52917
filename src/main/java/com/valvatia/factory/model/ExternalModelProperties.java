package com.valvatia.factory.model;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The external properties of the models, read from an ExternalModelProperties.xml file:
 * <pre>
 * &lt;ExternalModelProperties&gt;
 *   &lt;Model id="portlets/Orders"&gt;
 *     &lt;Property name="PortletModel"&gt;true&lt;/Property&gt;
 *     &lt;WSDLProperty name="orders.placed.caption"&gt;Order placed&lt;/WSDLProperty&gt;
 *   &lt;/Model&gt;
 * &lt;/ExternalModelProperties&gt;
 * </pre>
 */
public class ExternalModelProperties {
	private final List<Quadruple> quadruples = new ArrayList<Quadruple>();

	/**
	 * Reads the properties of <code>file</code>; when there is no such file, no model has properties.
	 */
	public ExternalModelProperties(File file) throws IOException {
		if (file.exists()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				for (IXml model : XmlUtil.parseXml(reader).getChildren("Model")) {
					for (String kind : new String[] { Quadruple.PROPERTY, Quadruple.WSDL_PROPERTY }) {
						for (IXml property : model.getChildren(kind)) {
							quadruples.add(new Quadruple(model.getAttribute("id"), kind, property.getAttribute("name"),
									property.getText()));
						}
					}
				}
			}
		}
	}

	/**
	 * @return the properties of the model, or null when it has none
	 */
	public Collection<Quadruple> findByModelID(String modelID) {
		List<Quadruple> found = new ArrayList<Quadruple>();
		for (Quadruple quadruple : quadruples) {
			if (quadruple.getModelID().equals(modelID)) {
				found.add(quadruple);
			}
		}
		return found.isEmpty() ? null : found;
	}
}

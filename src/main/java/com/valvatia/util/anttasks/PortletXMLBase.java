package com.valvatia.util.anttasks;

import com.valvatia.factory.model.ExternalModelProperties;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * The attributes, filesets and file work shared by the portlet.xml tasks. <br>
 * <br>
 * Everything read or written, but the template and the output file, is placed from the web application's root
 * directory: the models under <code>models</code>, the external model properties in
 * <code>WEB-INF/ExternalModelProperties.xml</code>, the resource bundles under <code>WEB-INF/classes</code> and the
 * C2A WSDL files under <code>wsdl</code>.
 */
public abstract class PortletXMLBase extends Task {
	private static final String CLASSES_DIRECTORY = "WEB-INF/classes";

	protected File		templateFile				= null;
	protected File		outputFile					= null;
	protected File		rootDirectory				= null;
	protected String	uniqueSuffix				= null;
	protected String	targetRootDirectory			= null;
	protected String	factoryContext				= null;
	protected boolean	includeNonPortletModels		= false;
	protected Vector<FileSet>	filesets			= new Vector<FileSet>();

	private ExternalModelProperties externalModelProperties = null;

	public void setTemplateFile(File templateFile) {
		this.templateFile = templateFile;
	}

	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}

	public void setRootDirectory(File rootDirectory) {
		this.rootDirectory = rootDirectory;
	}

	public void setUniqueSuffix(String uniqueSuffix) {
		this.uniqueSuffix = uniqueSuffix;
	}

	public void setTargetRootDirectory(String targetRootDirectory) {
		this.targetRootDirectory = targetRootDirectory;
	}

	public void setFactoryContext(String factoryContext) {
		this.factoryContext = factoryContext;
	}

	public void setIncludeNonPortletModels(boolean includeNonPortletModels) {
		this.includeNonPortletModels = includeNonPortletModels;
	}

	/**
	 * Adds a set of models; its includes are relative to the models directory.
	 * 
	 * @param set
	 */
	public void addFileset(FileSet set) {
		filesets.addElement(set);
	}

	public File getTemplateFile() {
		return templateFile;
	}

	/**
	 * @return the external model properties, read once from <code>WEB-INF/ExternalModelProperties.xml</code>
	 */
	protected ExternalModelProperties getExternalModelProperties() throws IOException {
		if (externalModelProperties == null) {
			externalModelProperties = new ExternalModelProperties(new File(rootDirectory,
					"WEB-INF/ExternalModelProperties.xml"));
		}
		return externalModelProperties;
	}

	/**
	 * @return the value of the model property <code>name</code>, or <code>defaultValue</code>
	 */
	protected String getProperty(Collection<Quadruple> properties, String name, String defaultValue) {
		for (Quadruple property : properties) {
			if (Quadruple.PROPERTY.equals(property.getKind()) && name.equals(property.getName())) {
				return property.getValue();
			}
		}
		return defaultValue;
	}

	/**
	 * Puts the name and value of every WSDL property into <code>target</code>.
	 */
	protected void addWsdlProperties(Collection<Quadruple> properties, Properties target) {
		for (Quadruple property : properties) {
			if (Quadruple.WSDL_PROPERTY.equals(property.getKind())) {
				target.put(property.getName(), property.getValue());
			}
		}
	}

	/**
	 * @return the model's file name with <code>/</code> separators and without its extension, e.g.
	 *         <code>portlets/Orders</code> for <code>portlets\Orders.model</code>
	 */
	protected String cleanUpModelName(String fileName) {
		String modelName = fileName.replace('\\', '/');
		int dot = modelName.lastIndexOf('.');
		if (dot > modelName.lastIndexOf('/')) {
			modelName = modelName.substring(0, dot);
		}
		return modelName;
	}

	/**
	 * @return the portlet name derived from the model name, e.g. <code>portlets_Orders</code>
	 */
	protected String createPortletName(String modelName) {
		return modelName.replace('/', '_');
	}

	/**
	 * @return the path of the resource bundle <code>name</code> under <code>WEB-INF/classes</code>, with the
	 *         <code>.properties</code> extension when <code>addExtension</code> is true
	 */
	protected String getPropertyFileName(String name, boolean addExtension) {
		File file = new File(new File(rootDirectory, CLASSES_DIRECTORY), addExtension ? name + ".properties" : name);
		return file.getPath();
	}

	/**
	 * @return the bundle name of a resource file, e.g. <code>portlets.Orders</code> for
	 *         <code>WEB-INF/classes/portlets/Orders.properties</code>
	 */
	protected String getBundleName(String resourceFile) {
		String classes = new File(rootDirectory, CLASSES_DIRECTORY).getPath();
		String name = resourceFile.substring(classes.length() + 1).replace('\\', '/');
		if (name.endsWith(".properties")) {
			name = name.substring(0, name.length() - ".properties".length());
		}
		return name.replace('/', '.');
	}

	protected void writeResourceProperties(Properties properties, String fileName) throws IOException {
		try (OutputStream out = new FileOutputStream(createParentDirectory(new File(fileName)))) {
			properties.store(out, null);
		}
	}

	/**
	 * Writes the C2A WSDL document of a model to <code>wsdl/&lt;modelName&gt;.wsdl</code>.
	 */
	protected void writeC2AWSDLDoc(String wsdlDoc, String modelName) throws IOException {
		File file = createParentDirectory(new File(rootDirectory, "wsdl/" + modelName + ".wsdl"));
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			out.write(wsdlDoc);
		}
	}

	protected void writeOutputDocument(IXml document) throws IOException {
		XmlUtil.writeXml(document, createParentDirectory(outputFile));
	}

	private static File createParentDirectory(File file) {
		file.getParentFile().mkdirs();
		return file;
	}
}

package com.valvatia.anttasks;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.anttasks.PortletXMLBase;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;

/**
 * Constructs the portlet.xml file from a template. <br>
 * <br>
 * One portlet element is created for each portlet model, along with its resource properties, preferences, init
 * params and supported locales. <br>
 */
public class Portlet168XML extends PortletXMLBase {
	/**
	 * The xml schema namespace
	 */
	public static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

	protected static final String	CAPABILITY_DOJO				= "dojo";
	protected static final String	CAPABILITY_PREFIX			= "capability.";
	protected static final String	CAPABILITY_ID_SUFFIX		= ".id";
	protected static final String	CAPABILITY_VERS_SUFFIX		= ".minValue";
	protected static final String	CAPABILITIES_SELF_MANAGED	= "capabilities.selfManaged";
	protected static final String	JAVAX_PORTLET_TITLE			= "javax.portlet.title";
	protected static final String	JAVAX_PORTLET_SHORT_TITLE	= "javax.portlet.short-title";
	protected static final String	JAVAX_PORTLET_KEYWORDS		= "javax.portlet.keywords";
	protected static final String	JAVAX_PORTLET_DESCRIPTION	= "javax.portlet.description";

	protected static final String	COM_IBM_PORTAL_PROPERTYBROKER_WSDLLOCATION	= "com.ibm.portal.propertybroker.wsdllocation";

	/**
	 * The abstract Valvatia Portlet ID
	 */
	public static final String ABSTRACT_PORTLET_ID = "Portlet_com.valvatia.ibmportal.WebAppRunner";

	/**
	 * The concrete Valvatia Portlet ID
	 */
	public static final String CONCRETE_PORTLET_ID = "com.valvatia.ibmportal.WebAppRunner.";

	/**
	 * The default dummy portlet name
	 */
	protected static final String DUMMY_PORTLET_NAME			= Messages168.getString("Portlet168XML.ValvatiaPlaceholder");	//$NON-NLS-1$

	/**
	 * The default dummy portlet title
	 */
	protected static final String DUMMY_PORTLET_TITLE			= Messages168.getString("Portlet168XML.Valvatia_Placeholder_No_portlets_defined_in_project"); //$NON-NLS-1$

	/**
	 * The default dummy portlet description
	 */
	protected static final String DUMMY_PORTLET_DESCRIPTION		= Messages168.getString("Portlet168XML.Valvatia_Placeholder_No_portlets_defined_in_project"); //$NON-NLS-1$

	private static final WEFSecurityManager secm = WEFSecurityManager.getInstance(Portlet168XML.class);

	protected boolean	onWebSphere	= true;
	/**
	 * Null until the first portlet model is processed.
	 */
	protected String	defaultLocale	= null;

	protected Project	project	= null;
	protected IXml		root	= null;
	protected String	ns		= null;
	protected String	prefix	= null;

	/**
	 * @see org.apache.tools.ant.Task#execute()
	 */
	@Override
	public void execute() throws BuildException {
		secm.allowServerContainerExecution();
		try {
			project = getProject();

			// get the template document and find the first portlet
			root = getTemplateDocument();

			// add the unique suffix to portlet app ID
			setPortletAppIDs(root);
			// The namespace and prefix must be read before addAppParameters, which creates
			// elements with them.
			ns = getNamespace();
			prefix = getNamespacePrefix();

			// This element is the template for every generated portlet and also for the
			// placeholder portlet.
			IXml portlet = root.findElement("portlet");

			// Add the exploded app parameters BEFORE cloning the portlet so
			// every cloned portlet carries them
			addAppParameters(portlet);
			// then remove it
			root.removeChildElement(portlet);

			// We will directly walk the models directory
			String modelPathName = rootDirectory + "/models";
			File modelPath = new File(modelPathName);

			// The to detect any name conflicts
			Map<String, String> portletNameMap = new HashMap<String, String>();

			project.getProperty("project.name");

			// for each portlet model
			for (int i = 0; i < filesets.size(); i++) {
				// process the fileset - get the files to process
				FileSet set = filesets.elementAt(i);
				// Overrides any directory set on the fileset, so include patterns are always
				// relative to the models directory.
				set.setDir(modelPath);
				DirectoryScanner ds = set.getDirectoryScanner(project);
				String[] files = ds.getIncludedFiles();
				// process each model
				for (int x = 0; x < files.length; x++) {

					// the relative filename becomes the model name
					String modelName = files[x];

					// normalize the model name
					modelName = cleanUpModelName(modelName);

					// read the model properties
					Collection<Quadruple> properties = getExternalModelProperties().findByModelID(modelName);
					// Models without external properties are skipped entirely, even when
					// non-portlet models are included.
					if (properties != null) {
						// is the PortletModel property set?
						String isPortletModel = getProperty(properties, "PortletModel", null);

						// create default portlet name
						String defaultValue = createPortletName(modelName);
						String portletName = defaultValue;

						// initialize portlet modes
						boolean portletModeEdit = false;
						boolean portletModeEditDefaults = false;
						boolean portletModeConfig = false;
						boolean portletModeHelp = false;
						boolean portletRequiresConfigure = false;

						// A non-null PortletModel property indicates that this is a portlet model
						if (isPortletModel != null) {
							Properties resourceProperties = new Properties();

							// extract the properties
							portletName = getProperty(properties, "PortletName", defaultValue);
							String title = getProperty(properties, "PortletTitle", defaultValue);
							// Short title and keywords fall back to the title, which itself falls
							// back to the derived portlet name.
							String shortTitle = getProperty(properties, "PortletShortTitle", title);
							String keywords = getProperty(properties, "PortletKeywords", title);
							String defaultLocale = getProperty(properties, "PortletDefaultLocale", "en");
							// only take the first model that defines a default locale.
							if (this.defaultLocale == null){
								// The field keeps the first portlet model's locale, while the
								// local variable of the same name is used for this model.
								this.defaultLocale = defaultLocale;
							}
							String additionalLocales = getProperty(properties, "PortletAdditionalLocales", "");
							String prefstr = getProperty(properties, "PortletPreferences", null);
							String initParamStr = getProperty(properties, "PortletInitParameters", null);
							String publicRenderParamStr = getProperty(properties, "PublicRenderParameters", null);
							
							// save the extracted info as portlet resources
							resourceProperties.put(JAVAX_PORTLET_TITLE, title);
							resourceProperties.put(JAVAX_PORTLET_SHORT_TITLE, shortTitle);
							resourceProperties.put(JAVAX_PORTLET_KEYWORDS, keywords);

							String description = getProperty(properties, "PortletDescription", "");
							if (!StringUtil.isEmpty(description)) {
								resourceProperties.put(JAVAX_PORTLET_DESCRIPTION, description);
							}

							String pmodeEditStr = getProperty(properties, "PortletModeEdit", "true");
							// Only the exact lowercase string "true" enables a mode. Edit, config
							// and help default to enabled, and edit defaults is disabled unless
							// edit is enabled.
							if (pmodeEditStr != null && "true".equals(pmodeEditStr)) {
								portletModeEdit = true;
								// edit mode also enables edit_defaults
								portletModeEditDefaults = true;
							}
							String pmodeConfigStr = getProperty(properties, "PortletModeConfig", "true");
							if (pmodeConfigStr != null && "true".equals(pmodeConfigStr)) {
								portletModeConfig = true;
							}
							String pmodeEditDefaultsStr = getProperty(properties, "PortletModeEditDefaults", "false");
							if (pmodeEditDefaultsStr != null && "true".equals(pmodeEditDefaultsStr)) {
								portletModeEditDefaults = true;
							}
							String pmodeHelpStr = getProperty(properties, "PortletModeHelp", "true");
							if (pmodeHelpStr != null && "true".equals(pmodeHelpStr)) {
								portletModeHelp = true;
							}
							String requiresConfigure = getProperty(properties, "RequiresConfiguration", "false");
							if ("true".equals(requiresConfigure)) {
								portletRequiresConfigure = true;
							}

							// clone the root portlet element template
							IXml portletElement = portlet.cloneElement();

							// update the new portlet element
							addPortlet(portletElement, modelName, portletName, title, shortTitle, keywords, description,
									portletModeEdit, portletModeEditDefaults, portletModeConfig, portletModeHelp,
									portletRequiresConfigure, defaultLocale,additionalLocales);
							
							String resourceFileName = getPropertyFileName(modelName, false);
							setResourceBundle(portletElement, resourceFileName);

							// handle C2A event data
							processEventData(properties, modelName, portletElement);

							// handle WSDL resource properties
							addWsdlProperties(properties, resourceProperties);

							// A malformed preferences string throws here, and the build fails
							// through the catch below.
							if (prefstr != null) {
								IXml prefs = XmlUtil.parseXml(prefstr);
								addExplicitPortletPreferences(portletElement, prefs);
							}

							// a DojoEnabled model property causes capability preferences to be generated.
							addCapabilityPreferences(portletElement, properties);

							if (initParamStr != null) {
								IXml params = XmlUtil.parseXml(initParamStr);
								addInitParams(portletElement, params);
							}
							
							if (publicRenderParamStr != null) {
								IXml params = XmlUtil.parseXml(publicRenderParamStr);
								addPublicRenderParams(portletElement, params);
							}

							// write the resource properties file
							// This must be done AFTER all the values are set
							// that need resource file properties.
							writeResourceProperties(resourceProperties, resourceFileName + ".properties");

							// write the default locale
							writeResourceProperties(resourceProperties, resourceFileName + "_" + defaultLocale + ".properties");

							// add the new portlet name to the map
							checkForDuplicateName(portletNameMap, portletName, modelName);
						} else if (includeNonPortletModels) { // isPortletModel property is null; and we want to
																// include
																// normal models as portlets

								// clone the root portlet element template
								IXml portletElement = portlet.cloneElement();
								// add portlet using derived name
								addPortlet(portletElement, modelName, portletName, defaultValue, defaultValue,
										defaultValue, defaultValue, portletModeEdit, portletModeEditDefaults,
										portletModeConfig, portletModeHelp, portletRequiresConfigure, "en", "");

								// add the new portlet name to the map
								checkForDuplicateName(portletNameMap, portletName, modelName);

						}
					} // if (properties != null)
				} // process each model
			} // process each model path

			// now that all models have been processed, allow subclasses to post process the document.
			postProcess(root);

			// only defined the placeholder portlet if there are no other portlets
			if (portletNameMap.isEmpty()) {
				// postProcess has already run, so subclasses never see the placeholder portlet.
				String dummyTitle = DUMMY_PORTLET_TITLE + " - " + uniqueSuffix;
				addPortlet(portlet.cloneElement(), "none", DUMMY_PORTLET_NAME, dummyTitle, dummyTitle, dummyTitle,
						DUMMY_PORTLET_DESCRIPTION + " - " + uniqueSuffix, false, false, false, false, false, "en", "");

			}
			// write the resulting document
			writeOutputDocument(root);
		} catch (Exception ex) {
			// Every failure, including a BuildException, is logged and wrapped in a new
			// BuildException.
			log(ex.toString());
			throw new BuildException(ex);
		}
	} // execute()

	/**
	 * Adds public render parameters; does nothing here, subclasses may override.
	 * 
	 * @param portletElement
	 * @param params
	 */
	protected void addPublicRenderParams(IXml portletElement, IXml params) {
	}
	
	/**
	 * Allow subclasses to override event info.
	 * 
	 * @param properties
	 */
	protected String getEventInfo(Collection<Quadruple> properties) {
		// Subclasses may override this to take the C2A WSDL from elsewhere; an empty or null
		// result skips event processing.
		return getProperty(properties, "C2AWSDLDocProperty", null);
	}

	// event processing (C2A)
	protected String getNamespace() {
		return root.getNamespaceURI();
	}

	protected String getNamespacePrefix() {
		return root.getNamespacePrefix();
	}

	protected void processEventData(Collection<Quadruple> properties, String modelName, IXml portletElement)
			throws IOException {
		// save the wsdl for C2A and set the wsdl location preference.
		String c2aWSDLDoc = getEventInfo(properties);
		if(!StringUtil.isEmpty(c2aWSDLDoc)){
			writeC2AWSDLDoc(c2aWSDLDoc, modelName);
			// For model name m the stored location is "/wsdl/m.wsdl".
			String wsdlFile = StringUtil.strcat("/wsdl/",modelName,".wsdl");
			ArrayList<String> val = new ArrayList<String>(1);
			val.add(wsdlFile);
			// A null read-only flag means no read-only element is written.
			addPortletPreference(portletElement, COM_IBM_PORTAL_PROPERTYBROKER_WSDLLOCATION, val, null);
		}
	}

	/**
	 * override to do any post processing
	 * 
	 * @param portletAppElement
	 * @throws IOException
	 */
	protected void postProcess(IXml portletAppElement) throws IOException {
	}

	/**
	 * @return the onWebSphere
	 */
	public boolean isOnWebSphere() {
		return onWebSphere;
	}

	/**
	 * @param isJSR4WP the onWebSphere to set
	 */
	public void setOnWebSphere(boolean isJSR4WP) {
		this.onWebSphere = isJSR4WP;
	}

	/**
	 * Sets the resource-bundle xml element to the bundle name of the <code>resourceFile</code>.
	 * 
	 * @param portletElement
	 * @param resourceFile
	 */
	protected void setResourceBundle(IXml portletElement, String resourceFile) {
		if (resourceFile != null) {
			IXml resourceBundle = portletElement.findElement("resource-bundle");
			// A template without a resource-bundle element is left unchanged.
			if (resourceBundle != null) {
				String bundleName = getBundleName(resourceFile);
				resourceBundle.setText(bundleName);
			}
		}
	}

	/**
	 * Checks to see if <code>portletName</code> is in the <code>portletNameMap</code> already. If not there, then
	 * <code>portletName</code> is put into <code>portletNameMap</code> with the <code>modelName</code>.
	 * 
	 * @param portletNameMap
	 * @param portletName
	 * @param modelName
	 * @throws BuildException
	 *             if <code>portletName</code> is already in the <code>portletNameMap</code>.
	 */
	protected void checkForDuplicateName(Map<String, String> portletNameMap, String portletName, String modelName)
			throws BuildException {
		// check for a duplicate portlet name
		String existingModelName = portletNameMap.get(portletName);
		// The first model keeps the name; the error message names both models.
		if (existingModelName != null) {
			String message = MessageFormat
					.format(Messages168.getString("Portlet168XML.Duplicate_portlet_names"), portletName, existingModelName, modelName); //$NON-NLS-1$
			throw new BuildException(message);
		}
		portletNameMap.put(portletName, modelName);
	}

	/**
	 * If running in exploded app format, then the root directory and app context parameters will be set in the
	 * portlet.xml file.
	 * 
	 * The init-param tags added have:
	 * <ul>
	 * <li>&lt;name&gt;valvatia.rootDirectory</li>
	 * <li>&lt;value&gt;targetRootDirectory</li>
	 * </ul>
	 * and
	 * <ul>
	 * <li>&lt;name&gt;valvatia.appContext</li>
	 * <li>&lt;value&gt;factoryContext</li>
	 * </ul>
	 * They are inserted before the element that follows the portlet-class tag.
	 * 
	 * @param portlet
	 */
	protected void addAppParameters(IXml portlet) {
		// Exactly one of the two being null is an error. Both null, or either one empty, means no
		// app parameters are added.
		if (targetRootDirectory == null ^ factoryContext == null) {
			throw new RuntimeException(Messages168
					.getString("Portlet168XML.Error_Both_of_the_following_must_be_set_if_one_of_them_is"));
		} else if (portlet == null) {
			throw new RuntimeException(Messages168.getString("Portlet168XML.Error_No_portlet_element"));
		} else if (targetRootDirectory == null || targetRootDirectory.length() == 0 || factoryContext == null
				|| factoryContext.length() == 0) {
			return;
		}
		IXml param;
		IXml name;
		IXml value;
		param = XmlUtil.create("init-param", prefix, ns);
		name = param.addChildElement("name", prefix, ns);
		name.setText("valvatia.rootDirectory");
		value = param.addChildElement("value", prefix, ns);
		value.setText(targetRootDirectory);
		// Both parameters go before the same reference element, so they follow portlet-class in
		// the order rootDirectory, appContext.
		IXml ref = portlet.findElement("portlet-class").getNextSiblingElement();
		portlet.insertBefore(param, ref);

		param = XmlUtil.create("init-param", prefix, ns);
		name = param.addChildElement("name", prefix, ns);
		name.setText("valvatia.appContext");
		value = param.addChildElement("value", prefix, ns);
		value.setText(factoryContext);
		portlet.insertBefore(param, ref);
	}

	/*
	 * this is how the init params look in portlet.xml <init-param> <description>The title of the portlet</description>
	 * <name>title</name> <value>My Title</value> <description>The scrolling mode of images in the portlet</description>
	 * <name>scroll-mode</name> <value>scroll</value> </init-param
	 */
	/**
	 * Add portlet init params. The document element <code>params</code> contains child sub-nodes of params. <br>
	 * Each child sub-node contains Name and Value elements.
	 * 
	 * @param portlet
	 * @param params
	 */
	protected void addInitParams(IXml portlet, IXml params) {
		// The init-param elements are added before the element following the first init-param
		IXml ref = portlet.findElement("init-param").getNextSiblingElement();

		// Source children use capitalised Name and Value elements. They are inserted in source
		// order directly after the first init-param of the template, which must exist.
		Iterator<IXml> i = params.getChildren().iterator();
		while (i.hasNext()) {
			IXml param = i.next();
			String name = param.getText("Name");
			String value = param.getText("Value");

			IXml iparam = XmlUtil.create("init-param", prefix, ns);
			IXml ename = iparam.addChildElement("name", prefix, ns);
			ename.setText(name);

			IXml evalue = iparam.addChildElement("value", prefix, ns);
			evalue.setText(value);

			portlet.insertBefore(iparam, ref);
		}
	}

	/**
	 * Add a single new preference.
	 * 
	 * @param portlet
	 * @param name
	 * @param value
	 * @param readonly
	 */
	protected void addPortletPreference(IXml portlet, String name, String value, String readonly) {
		ArrayList<String> val = new ArrayList<String>(1);
		val.add(value);
		addPortletPreference(portlet, name, val, readonly);
	}

	/**
	 * Add multiple values for a preference.
	 * 
	 * @param portlet
	 * @param name
	 * @param values
	 * @param readonly
	 */
	protected void addPortletPreference(IXml portlet, String name, List<String> values, String readonly) {
		IXml preferences = portlet.findElement("portlet-preferences");
		// Without a portlet-preferences element the preference is silently dropped.
		if (preferences != null) {
			IXml preference = preferences.addChildElement("preference", prefix, ns);
			IXml nameElement = preference.addChildElement("name", prefix, ns);
			nameElement.setText(name);
			// for each value
			Iterator<String> i = values.iterator();
			while (i.hasNext()) {
				String value = i.next();
				IXml valueElement = preference.addChildElement("value", prefix, ns);
				valueElement.setText(value);

			}
			// The flag is compared case-insensitively; null or any other value omits the read-only
			// element.
			if ("true".equalsIgnoreCase(readonly)) {
				IXml roElement = preference.addChildElement("read-only", prefix, ns);
				roElement.setText("true");
			}
		}

	}

	protected void addExplicitPortletPreferences(IXml portletElement, IXml prefs) {
		// for each preference
		List<IXml> l = prefs.getChildren("Preference");
		Iterator<IXml> i = l.iterator();
		while (i.hasNext()) {
			IXml pref = i.next();
			String name = pref.getText("Name");
			String ro = pref.getText("IsReadOnly");
			IXml values = pref.findElement("Values");
			ArrayList<String> vals = new ArrayList<String>();
			// Preferences without a name or without a Values element are skipped. An empty Values
			// element still produces a preference with no values, and null value texts are
			// dropped.
			if (name != null && name.length() > 0 && values != null) {
				// for each value element
				Iterator<IXml> j = values.getChildren("Value").iterator();
				while (j.hasNext()) {
					String value = j.next().getText();
					if (value != null) {
						vals.add(value);
					}
				}
				addPortletPreference(portletElement, name, vals, ro);
			}
		}
	}

	private void addCapabilityPreferences(IXml portlet, Collection<Quadruple> properties) {
		// fetch the dojo values from the valvatia config if present.
		boolean addDojoCapability = BSConfig.getPropertyBoolean("valvatia.portlet.addDojoCapability", true);
		String dojoEnabled = getProperty(properties, "DojoEnabled", null);
		// The model's DojoMinVersion wins over the valvatia.dojo.minVersion config value, which
		// wins over "1.4.3".
		String dojoMinVersion = getProperty(properties, "DojoMinVersion", BSConfig.getProperty("valvatia.dojo.minVersion", "1.4.3"));

		// without a DojoEnabled property no capability preferences are written;
		// otherwise they are written even if dojo is not enabled
		if (StringUtil.isEmpty(dojoEnabled)) {
			return;
		}
		int capabilityNum = 0;

		// Is there already a dojo capability preference in the model, and what is the highest capability number?
		IXml preferences = portlet.findElement("portlet-preferences");
		// Assumes the template portlet has a portlet-preferences element.
		Iterator<IXml> iterator = preferences.getChildren().iterator();
		while (iterator.hasNext()) {
			IXml pref = iterator.next();
			String name = pref.getText("name");
			String value = pref.getText("value");
			if (name != null && value != null && name.startsWith(CAPABILITY_PREFIX) && name.endsWith(CAPABILITY_ID_SUFFIX)) {
				// An existing dojo capability suppresses adding another, but the scan continues so
				// the highest number is still found.
				if (CAPABILITY_DOJO.equals(value)) {
					addDojoCapability = false;
				}
				try {
					// Strips the "capability." prefix and the ".id" suffix to leave
					// the number, e.g. "capability.2.id" gives "2". A non-numeric middle part
					// fails the whole build rather than being skipped.
					String capStr = name.substring(CAPABILITY_PREFIX.length(), name.length() - CAPABILITY_ID_SUFFIX.length());
					int capNum = Integer.parseInt(capStr);
					capabilityNum = Math.max(capabilityNum, capNum);
				} catch (Exception ex) {
					log(name + " " + ex.toString());
					throw new BuildException(ex);
				}

			}
		}

		// add the dojo capability
		if (addDojoCapability) {
			// The new capability takes the number after the highest existing one, e.g. existing
			// capability.2.id gives capability.3.id and capability.3.minValue. With no existing
			// capabilities it starts at 1. The pre-increment must stay on the first call only so
			// both preferences share one number.
			addPortletPreference(portlet, CAPABILITY_PREFIX + (++capabilityNum) + CAPABILITY_ID_SUFFIX, CAPABILITY_DOJO, "true");
			addPortletPreference(portlet, CAPABILITY_PREFIX + (capabilityNum) + CAPABILITY_VERS_SUFFIX, dojoMinVersion, "true");
			// selfManaged is written only together with a newly added dojo capability, all as
			// read-only preferences.
			addPortletPreference(portlet, CAPABILITIES_SELF_MANAGED, "false", "true");
		}
	}

	protected void addPortlet(IXml portlet, String modelName, String portletName, String title, String shortTitle,
			String keywords, String description, boolean portletModeEdit, boolean portletModeEditDefaults,
			boolean portletModeConfig, boolean portletModeHelp, boolean portletRequiresConfigure,
			String defaultLocale, String additionalLocales) {
		// insert the portlet as the first portlet
		root.insertBefore(portlet, root.getFirstChildElement());
		portlet.findElement("portlet-name").setText(portletName);

		// an explicit name is a required field
		IXml displayNameElem = portlet.findElement("display-name");
		displayNameElem.setText(title);
		// Sets the xml:lang attribute, using the XML namespace, to the default locale.
		displayNameElem.setAttribute("lang", "xml", XML_NAMESPACE, defaultLocale);

		// these elements are required
		IXml portletInfo = portlet.findElement("portlet-info");
		portletInfo.findElement("title").setText(title);
		portletInfo.findElement("short-title").setText(shortTitle);

		// only set the description text if there is a description;
		// the language attribute is always set.
		IXml descriptionElement = portlet.findElement("description");
		// An empty description keeps whatever text the template holds.
		if (!StringUtil.isEmpty(description)) {
			descriptionElement.setText(description);
		}
		descriptionElement.setAttribute("lang", "xml", XML_NAMESPACE, defaultLocale);
		portletInfo.findElement("keywords").setText(keywords);

		// modify the supported locales to be unique and include the default locale
		boolean localeFound = false;
		Set<String> existingLocales = new HashSet<String>();
		existingLocales.add(defaultLocale);
		List<IXml> supportedLocales = portlet.getChildren("supported-locale", ns);
		Iterator<IXml> localeIterator = supportedLocales.iterator();
		while (localeIterator.hasNext()) {
			IXml localeElem = localeIterator.next();
			String locale = localeElem.getText();
			if (defaultLocale.equals(locale)) {
				localeFound = true;
			}
			existingLocales.add(locale);
		}
		// only create a new locale element if one doesn't already exist for the default locale.
		if (!localeFound) {
			IXml element = XmlUtil.create("supported-locale", prefix, ns);
			element.setText(defaultLocale);
			// Requires at least one supported-locale in the template. The default locale is placed
			// ahead of the existing ones.
			portlet.insertBefore(element, supportedLocales.get(0));
		}

		addAdditionalSupportedLocales(portlet, additionalLocales, existingLocales);

		// portlet modes
		if (portletModeEdit || portletModeEditDefaults || portletModeConfig || portletModeHelp) {
			// The enabled modes are appended to every supports element, not just the first.
			Iterator<IXml> supportsIterator = portlet.getChildren("supports", ns).iterator();
			while (supportsIterator.hasNext()) {
				IXml supports = supportsIterator.next();
				if (portletModeEdit && supports != null){
					IXml pmode = supports.addChildElement("portlet-mode", prefix, ns);
					pmode.setText("edit");
				}
				if (portletModeEditDefaults && supports != null){
					IXml pmode = supports.addChildElement("portlet-mode", prefix, ns);
					pmode.setText("edit_defaults");
				}
				if (portletModeConfig && supports != null){
					IXml pmode = supports.addChildElement("portlet-mode", prefix, ns);
					pmode.setText("config");
				}
				if (portletModeHelp && supports != null){
					IXml pmode = supports.addChildElement("portlet-mode", prefix, ns);
					pmode.setText("help");
				}
			}
		}

		// set the model name init param
		List<IXml> initParams = portlet.getChildren("init-param", ns);
		Iterator<IXml> i = initParams.iterator();
		while (i.hasNext()) {
			IXml ip = i.next();
			IXml ne = ip.findElement("name");
			IXml ve = ip.findElement("value");
			String name = ne.getText();
			// Only the init-param named "model" receives the model name; other template params are
			// left as they are.
			if ("model".equals(name)) {
				ve.setText(modelName);
			}
		}
		if (portletRequiresConfigure) {
			// add the portlet configuration init parmater.
			IXml ip = XmlUtil.create("init-param", prefix, ns);
			IXml ne = ip.addChildElement("name", prefix, ns);
			ne.setText("requiresConfigure");
			IXml ve = ip.addChildElement("value", prefix, ns);
			ve.setText("true");
			// The requiresConfigure parameter lands directly after the first init-param, which
			// must exist in the template.
			IXml ref = portlet.findElement("init-param").getNextSiblingElement();
			portlet.insertBefore(ip, ref);
		}

	}
	
	protected void addAdditionalSupportedLocales(IXml portlet, String additionalLocales,
			Set<String> existingLocales) {
		// Locales may be separated by spaces, commas, tabs or newlines, e.g. "de, fr" gives "de"
		// and "fr".
		String[] moreLocales = StringUtil.tokenize(additionalLocales, " ,\t\n", false);
		if ( moreLocales == null || moreLocales.length == 0) {
			return;
		}
		IXml resourceBundleXml = portlet.findElement("resource-bundle");
		for (int i = 0; moreLocales != null && i < moreLocales.length; i++) {
			if ( !StringUtil.isEmpty(moreLocales[i]) && !existingLocales.contains(moreLocales[i]) ) {
				IXml element = XmlUtil.create("supported-locale", prefix, ns);
				element.setText( moreLocales[i]);
				// Inserted before resource-bundle, so they follow the existing supported-locale
				// elements.
				portlet.insertBefore(element, resourceBundleXml);
			}
		}

	}

	/**
	 * @return the parsed template document
	 */
	protected IXml getTemplateDocument() throws IOException {
		File templateFile = getTemplateFile();
		FileReader fr = new FileReader(templateFile);
		IXml doc = null;
		try {
			doc = XmlUtil.parseXml(fr);
		} finally {
			// The reader is closed even when parsing fails; a failure while closing is ignored so
			// the parse result or error is kept.
			try {
				if (fr != null)
					fr.close();
			} catch (IOException ignore) {
			}
		}
		return doc;
	}

	protected void setPortletAppIDs(IXml portletApp) {
		if (portletApp != null) {
			String id = portletApp.getAttribute("id");
			// The id gets an underscore and the suffix appended, e.g. "app" with suffix "x1"
			// becomes "app_x1". Nothing changes when either is null.
			if (id != null && uniqueSuffix != null) {
				portletApp.setAttribute("id", id + "_" + uniqueSuffix);
			}
		}
	}
}

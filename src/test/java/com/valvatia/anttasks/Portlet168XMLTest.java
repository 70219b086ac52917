/*
 * Drives the JSR 168 portlet.xml task against small web applications built in a temporary folder,
 * then checks the generated XML text and the files written beside it. Each test names the models
 * to include and gives each its external properties; WebApp runs the task and returns the output
 * document as a string. Most assertions compare concatenated fragments, so they fix the exact
 * order of elements. Two tests set system properties and clear them in finally blocks, so the
 * other tests see the defaults.
 */
package com.valvatia.anttasks;

import static com.valvatia.anttasks.WebApp.model;
import static com.valvatia.anttasks.WebApp.property;
import static com.valvatia.anttasks.WebApp.wsdlProperty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Portlet168XMLTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A read-only preference with a single value, the form the added dojo capability entries are
	 * expected to take.
	 */
	private static final String PREFERENCE = "<preference><name>%s</name><value>%s</value><read-only>true</read-only></preference>";

	private static String preference(String name, String value) {
		return String.format(PREFERENCE, name, value);
	}

	@Test
	public void portletModelBecomesPortletWithItsBundles() throws Exception {
		// The additional locales are given as "fr, en"; the expected output lists the default
		// locale de first, then en and fr.
		WebApp app = new WebApp(folder.getRoot(), "portlets/Orders",
				model("portlets/Orders", property("PortletModel", "true"), property("PortletTitle", "Orders"),
						property("PortletDescription", "Places orders"), property("PortletDefaultLocale", "de"),
						property("PortletAdditionalLocales", "fr, en"), property("RequiresConfiguration", "true"),
						wsdlProperty("order.caption", "Order")));
		String xml = app.run(new Portlet168XML());

		assertTrue(xml.contains("id=\"PortletApp_t1\""));
		assertTrue(xml.contains("<portlet><description xml:lang=\"de\">Places orders</description>"
				+ "<portlet-name>portlets_Orders</portlet-name><display-name xml:lang=\"de\">Orders</display-name>"));
		assertTrue(xml.contains("<init-param><name>model</name><value>portlets/Orders</value></init-param>"
				+ "<init-param><name>requiresConfigure</name><value>true</value></init-param>"));
		assertTrue(xml.contains("<portlet-mode>view</portlet-mode><portlet-mode>edit</portlet-mode>"
				+ "<portlet-mode>edit_defaults</portlet-mode><portlet-mode>config</portlet-mode><portlet-mode>help</portlet-mode>"));
		assertTrue(xml.contains("<supported-locale>de</supported-locale><supported-locale>en</supported-locale>"
				+ "<supported-locale>fr</supported-locale><resource-bundle>portlets.Orders</resource-bundle>"
				+ "<portlet-info><title>Orders</title><short-title>Orders</short-title><keywords>Orders</keywords>"));
		// The base bundle and the bundle of the default locale de are both expected to hold the
		// titles, keywords, description and the WSDL property.
		for (String bundle : new String[] { "Orders.properties", "Orders_de.properties" }) {
			String text = app.read("WEB-INF/classes/portlets/" + bundle);
			for (String line : new String[] { "javax.portlet.title=Orders", "javax.portlet.short-title=Orders",
					"javax.portlet.keywords=Orders", "javax.portlet.description=Places orders", "order.caption=Order" }) {
				assertTrue(bundle + " " + line, text.contains(line));
			}
		}
	}

	@Test
	public void portletModesFollowTheirProperties() throws Exception {
		WebApp app = new WebApp(folder.getRoot(), "Modes",
				model("Modes", property("PortletModel", "true"), property("PortletModeEdit", "false"),
						property("PortletModeEditDefaults", "true"), property("PortletModeConfig", "TRUE"),
						property("PortletModeHelp", "false")));
		// Edit and help are off; the expected modes end with view and edit_defaults, so the config
		// value TRUE adds no config mode here.
		assertTrue(app.run(new Portlet168XML()).contains(
				"<portlet-mode>view</portlet-mode><portlet-mode>edit_defaults</portlet-mode></supports>"));
	}

	@Test
	public void preferencesAreWrittenAndNamelessOnesSkipped() throws Exception {
		WebApp app = new WebApp(folder.getRoot(), "Prefs",
				model("Prefs", property("PortletModel", "true"), property("DojoEnabled", "true"),
						property("PortletPreferences", "<Preferences>"
								+ "<Preference><Name>size</Name><Values><Value>1</Value><Value>2</Value></Values><IsReadOnly>TRUE</IsReadOnly></Preference>"
								+ "<Preference><Name></Name><Values><Value>lost</Value></Values></Preference>"
								+ "<Preference><Name>capability.7.id</Name><Values><Value>ajax</Value></Values></Preference>"
								+ "</Preferences>")));
		String xml = app.run(new Portlet168XML());

		// The preference with an empty Name is dropped, IsReadOnly TRUE gives read-only true, and
		// DojoEnabled adds capability 8, one past the highest given number 7, with the default
		// minimum version 1.4.3 and the selfManaged flag.
		assertTrue(xml.contains("<preference><name>size</name><value>1</value><value>2</value><read-only>true</read-only></preference>"
				+ "<preference><name>capability.7.id</name><value>ajax</value></preference>"
				+ preference("capability.8.id", "dojo") + preference("capability.8.minValue", "1.4.3")
				+ preference("capabilities.selfManaged", "false") + "</portlet-preferences>"));
		assertFalse(xml.contains("lost"));
	}

	@Test
	public void dojoCapabilityFollowsTheConfigurationAndExistingCapabilities() throws Exception {
		WebApp app = new WebApp(folder.getRoot(), "Versioned Present",
				model("Versioned", property("PortletModel", "true"), property("DojoEnabled", "false")),
				model("Present", property("PortletModel", "true"), property("DojoEnabled", "true"),
						property("PortletPreferences", "<Preferences><Preference><Name>capability.3.id</Name>"
								+ "<Values><Value>dojo</Value></Values></Preference></Preferences>")));
		// The minimum dojo version is read from this system property; clearing it in finally
		// restores the 1.4.3 default for other tests.
		System.setProperty("valvatia.dojo.minVersion", "1.10");
		try {
			String xml = app.run(new Portlet168XML());
			// any DojoEnabled value adds the capability, with the configured version
			assertTrue(xml.contains(preference("capability.2.id", "dojo") + preference("capability.2.minValue", "1.10")));
			// Present already lists dojo as capability 3, so no capability 4 is added for it.
			assertFalse(xml.contains("capability.4.id"));
		} finally {
			System.clearProperty("valvatia.dojo.minVersion");
		}
		System.setProperty("valvatia.portlet.addDojoCapability", "false");
		try {
			// With addDojoCapability false, DojoEnabled true adds no capability; a new folder
			// keeps this application apart from the first one.
			assertFalse(new WebApp(folder.newFolder(), "Off", model("Off", property("PortletModel", "true"),
					property("DojoEnabled", "true"))).run(new Portlet168XML()).contains("capability.2.id"));
		} finally {
			System.clearProperty("valvatia.portlet.addDojoCapability");
		}
	}

	@Test
	public void initParametersAndAppParameters() throws Exception {
		WebApp app = new WebApp(folder.getRoot(), "Params",
				model("Params", property("PortletModel", "true"), property("PortletInitParameters",
						"<Parameters><Parameter><Name>a</Name><Value>1</Value></Parameter>"
								+ "<Parameter><Name>b</Name><Value>2</Value></Parameter></Parameters>")));
		Portlet168XML task = new Portlet168XML();
		// With both set, the root directory parameter goes before the model's own init parameters
		// and the application context after them.
		task.setTargetRootDirectory("/opt/app");
		task.setFactoryContext("/ctx");
		assertTrue(app.run(task).contains("</portlet-class>"
				+ "<init-param><name>valvatia.rootDirectory</name><value>/opt/app</value></init-param>"
				+ "<init-param><name>a</name><value>1</value></init-param><init-param><name>b</name><value>2</value></init-param>"
				+ "<init-param><name>valvatia.appContext</name><value>/ctx</value></init-param>"
				+ "<init-param><name>model</name><value>Params</value></init-param><supports>"));

		// A fresh task with only the factory context set is expected to fail with the message that
		// both values must be set together.
		task = new Portlet168XML();
		task.setFactoryContext("/ctx");
		try {
			app.run(task);
			fail();
		} catch (BuildException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains(
					Messages168.getString("Portlet168XML.Error_Both_of_the_following_must_be_set_if_one_of_them_is")));
		}
	}

	@Test
	public void c2aWsdlIsWrittenAndLocated() throws Exception {
		String wsdl = "<definitions name=\"Orders\"/>";
		WebApp app = new WebApp(folder.getRoot(), "portlets/Orders",
				model("portlets/Orders", property("PortletModel", "true"), property("C2AWSDLDocProperty", wsdl)));
		// The WSDL text is written unchanged to wsdl/<model>.wsdl, and its web path is added as a
		// preference.
		assertTrue(app.run(new Portlet168XML()).contains("<preference><name>com.ibm.portal.propertybroker.wsdllocation</name>"
				+ "<value>/wsdl/portlets/Orders.wsdl</value></preference>"));
		assertEquals(wsdl, app.read("wsdl/portlets/Orders.wsdl"));
	}

	@Test
	public void whichModelsBecomePortlets() throws Exception {
		WebApp app = new WebApp(folder.getRoot(), "a/First a/Second Plain Bare",
				model("a/First", property("PortletModel", "true")), model("a/Second", property("PortletModel", "true")),
				model("Plain", property("PortletTitle", "Ignored")));
		// The model files are passed as two strings; Plain has properties but no PortletModel, and
		// Bare has no properties at all.
		String xml = app.run(new Portlet168XML(), "a/First.model", "a/Second.model Plain.model Bare.model");
		// each portlet goes ahead of the others; a model without properties is skipped
		assertTrue(xml.matches("(?s).*<portlet-name>a_Second<.*<portlet-name>a_First<.*"));
		// Without PortletTitle the title falls back to the portlet name a_First.
		assertTrue(xml.contains("<title>a_First</title>"));
		assertFalse(xml.contains("Plain"));

		Portlet168XML task = new Portlet168XML();
		// With non-portlet models included, Plain becomes a portlet named after its model, with en
		// as its locale.
		task.setIncludeNonPortletModels(true);
		assertTrue(app.run(task).contains("<portlet-name>Plain</portlet-name><display-name xml:lang=\"en\">Plain</display-name>"));
	}

	@Test
	public void placeholderPortletWhenNoModelIsAPortlet() throws Exception {
		WebApp app = new WebApp(folder.getRoot(), "Bare");
		// without the external model properties file no model has properties
		assertTrue(new File(app.root, "WEB-INF/ExternalModelProperties.xml").delete());
		String xml = app.run(new Portlet168XML());
		// When no model becomes a portlet, a placeholder portlet is still written, with the
		// preference value none.
		assertTrue(xml.contains("<portlet-name>" + Messages168.getString("Portlet168XML.ValvatiaPlaceholder") + "</portlet-name>"));
		assertTrue(xml.contains("<value>none</value>"));
	}

	@Test
	public void duplicatePortletNamesFailTheBuild() throws Exception {
		// Two models with the same PortletName must fail the build, with a message naming both
		// models in order.
		WebApp app = new WebApp(folder.getRoot(), "One Two",
				model("One", property("PortletModel", "true"), property("PortletName", "Same")),
				model("Two", property("PortletModel", "true"), property("PortletName", "Same")));
		try {
			app.run(new Portlet168XML());
			fail();
		} catch (BuildException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("Duplicate portlet name Same: models One and Two"));
		}
	}
}

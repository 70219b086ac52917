/*
 * Tests Portlet286XML by building a web application root in a fresh temporary folder through
 * WebApp, running the task on it and matching the written portlet.xml (white space between
 * elements removed) by substring, suffix or regular expression. eventsApp and event build the
 * shared fixture: EventDataProperty XML whose events are checked as the portlet's supported
 * events, as app-level event definitions and as display names in ApplicationResources files. Each
 * test builds its own WebApp, so tests share no state.
 */
package com.valvatia.anttasks;

import static com.valvatia.anttasks.WebApp.model;
import static com.valvatia.anttasks.WebApp.property;
import static com.valvatia.anttasks.WebApp.wsdlProperty;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Portlet286XMLTest {
	/**
	 * JUnit creates this folder anew for each test, so every WebApp root starts empty.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds one Event element; Namespace, DisplayName and AliasList are each left out when null,
	 * so a null namespace gives an event written by plain name rather than qname.
	 */
	private static String event(String name, String type, String namespace, String displayName, String aliases) {
		return "<Event><Name>" + name + "</Name><Type>" + type + "</Type>" + (namespace == null ? "" : "<Namespace>"
				+ namespace + "</Namespace>") + (displayName == null ? "" : "<DisplayName>" + displayName
				+ "</DisplayName>") + (aliases == null ? "" : "<AliasList>" + aliases + "</AliasList>") + "</Event>";
	}

	/**
	 * One portlet model whose event Picked is processed twice (the second one skipped) and published, and whose
	 * event Plain has no namespace and a display name that names no property.
	 */
	private WebApp eventsApp() throws IOException {
		// Only Events gets a model file; fr is the locale whose resources file is read beside the
		// default one.
		return new WebApp(folder.getRoot(), "Events", model("Events", property("PortletModel", "true"),
				property("PortletDefaultLocale", "fr"), wsdlProperty("picked.caption", "Picked it"),
				property("EventDataProperty", "<EventData><ProcessingEvents>"
						+ event("Picked", "java.lang.String", "urn:a", null, "<Alias><Name>Chosen</Name><Namespace>urn:b</Namespace></Alias>")
						+ event("Picked", "java.lang.Integer", "urn:a", null, null)
						+ event("Plain", "java.lang.Long", null, "missing.caption", "<Alias><Name>Bare</Name></Alias>")
						+ "</ProcessingEvents><PublishingEvents>"
						+ event("Picked", "java.lang.Integer", "urn:a", "picked.caption", null)
						+ "</PublishingEvents></EventData>")));
	}

	@Test
	public void eventsAreSupportedByTheirPortlet() throws Exception {
		// Supported events sit between the preferences and the runtime options, processing before
		// publishing; the duplicate Picked appears once.
		assertTrue(eventsApp().run(new Portlet286XML()).contains("</portlet-preferences>"
				+ "<supported-processing-event><qname xmlns:pbns=\"urn:a\">pbns:Picked</qname></supported-processing-event>"
				+ "<supported-processing-event><name>Plain</name></supported-processing-event>"
				+ "<supported-publishing-event><qname xmlns:pbns=\"urn:a\">pbns:Picked</qname></supported-publishing-event>"
				+ "<container-runtime-option>"));
	}

	@Test
	public void eventDefinitionsAndApplicationResources() throws Exception {
		WebApp app = eventsApp();
		String xml = app.run(new Portlet286XML());
		// Picked keeps java.lang.String, the type of its first processing occurrence, and its
		// alias carries its own namespace urn:b.
		assertTrue(xml.contains("<event-definition><description/><qname xmlns:pbns=\"urn:a\">pbns:Picked</qname>"
				+ "<alias xmlns:pbns=\"urn:b\">pbns:Chosen</alias><value-type>java.lang.String</value-type></event-definition>"));
		assertTrue(xml.contains("<event-definition><description/><name>Plain</name><alias>Bare</alias>"
				+ "<value-type>java.lang.Long</value-type></event-definition>"));
		// Both files must hold the same display names; the colon of {urn:a} is backslash-escaped,
		// as properties keys need.
		for (String file : new String[] { "ApplicationResources.properties", "ApplicationResources_fr.properties" }) {
			String text = app.read("WEB-INF/classes/" + file);
			// the caption that a later occurrence names; the name where the display name names no property
			assertTrue(text.contains("javax.portlet.app.event-definition.{urn\\:a}Picked.display-name=Picked it"));
			assertTrue(text.contains("javax.portlet.app.event-definition.Plain.display-name=Plain"));
		}
	}

	@Test
	public void portletAppChildrenKeepTheSchemaOrder() throws Exception {
		// (?s) lets .* span several elements; urn:example, Refresh, page and the listener appear
		// in none of this model's properties.
		assertTrue(eventsApp().run(new Portlet286XML()).matches("(?s).*</portlet>"
				+ "<resource-bundle>ApplicationResources</resource-bundle><filter>.*</filter><filter-mapping>.*</filter-mapping>"
				+ "<default-namespace>urn:example</default-namespace><event-definition><name>Refresh</name>.*</event-definition>"
				+ "<public-render-parameter><identifier>page</identifier><name>page</name></public-render-parameter>"
				+ "<listener>.*</listener><container-runtime-option>.*</container-runtime-option></portlet-app>"));
	}

	@Test
	public void containedModelsAddTheirEvents() throws Exception {
		// Only Container gets a model file; Child is reached just through ContainedModels, and
		// Missing names no Model element, yet the run must succeed.
		WebApp app = new WebApp(folder.getRoot(), "Container",
				model("Container", property("PortletModel", "true"), property("ContainedModels", "Child:Missing")),
				model("Child", wsdlProperty("saved.caption", "Saved it"), property("EventDataProperty",
						"<EventData><PublishingEvents>" + event("Saved", "java.lang.String", null, "saved.caption", null)
								+ "</PublishingEvents></EventData>")));
		assertTrue(app.run(new Portlet286XML()).contains(
				"<supported-publishing-event><name>Saved</name></supported-publishing-event>"));
		// the caption comes from the contained model's own WSDL properties
		assertTrue(app.read("WEB-INF/classes/ApplicationResources.properties").contains(
				"javax.portlet.app.event-definition.Saved.display-name=Saved it"));
	}

	@Test
	public void publicRenderParameters() throws Exception {
		// Only a and b are complete: orphan has an empty identifier and nameless lacks a name, so
		// neither may appear anywhere.
		String xml = new WebApp(folder.getRoot(), "Params", model("Params", property("PortletModel", "true"),
				property("PublicRenderParameters", "<Parameters>"
						+ "<Parameter><identifier>a</identifier><name>pa</name><namespace>urn:p</namespace></Parameter>"
						+ "<Parameter><identifier>b</identifier><name>pb</name></Parameter>"
						+ "<Parameter><identifier></identifier><name>orphan</name></Parameter>"
						+ "<Parameter><identifier>nameless</identifier></Parameter></Parameters>")))
				.run(new Portlet286XML());
		assertTrue(xml.contains("<supported-public-render-parameter>a</supported-public-render-parameter>"
				+ "<supported-public-render-parameter>b</supported-public-render-parameter><container-runtime-option>"));
		// A namespaced parameter becomes a qname with the qns prefix; one without a namespace
		// keeps a plain name.
		assertTrue(xml.contains("<public-render-parameter><identifier>a</identifier><qname xmlns:qns=\"urn:p\">qns:pa</qname>"
				+ "</public-render-parameter>"));
		assertTrue(xml.contains("<public-render-parameter><identifier>b</identifier><name>pb</name></public-render-parameter>"));
		assertFalse(xml.contains("orphan") || xml.contains("nameless"));
		// The listener and runtime option after the parameters come from no model property here.
		assertTrue(xml.endsWith("</public-render-parameter><listener>"
				+ "<listener-class>com.example.UrlListener</listener-class></listener><container-runtime-option>"
				+ "<name>javax.portlet.actionScopedRequestAttributes</name><value>true</value></container-runtime-option></portlet-app>"));
	}
}

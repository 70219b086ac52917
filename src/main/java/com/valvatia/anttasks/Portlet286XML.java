/*
 * Builds the portlet 2.0 additions to a portlet descriptor on top of the inherited Portlet168XML
 * output. Per portlet, processEventData reads event XML from the model's properties and from each
 * contained child model. It adds supported processing and publishing event elements and records
 * event definitions in shared maps, and addPublicRenderParams does the same for public render
 * parameters. These maps and the resource properties build up across every portlet processed, so
 * postProcess must run last. It then writes the app-level resource-bundle, event-definition and
 * public-render-parameter elements, re-appends existing siblings to keep element order, and writes
 * the display-name properties files.
 */
package com.valvatia.anttasks;

import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Portlet286XML extends Portlet168XML {

    /**
     * Keyed by "namespace:name", so one definition is kept per event across all portlets; a
     * missing namespace yields a key like "null:E".
     */
    private Map<String, C2AInfo.ParameterInfo> eventDefinition = new Hashtable<String, C2AInfo.ParameterInfo>();
    /**
     * Identifier to a detached name or qname element built in addPublicRenderParams; a repeated
     * identifier replaces the earlier element.
     */
    private Map<String, IXml> publicRenderParameters = new Hashtable<String, IXml>();
    /**
     * Collects event display-name keys and captions in postProcess, which then writes them to the
     * resource files.
     */
    private Properties applicationResources = new Properties();
    private static final String NAMESPACE_PREFIX = "pbns";

    private static final String APPLICATION_RESOURCES = "ApplicationResources";
    private static final String DISPLAY_NAME = "display-name";
    private static final String JAVAX_PORTLET_APP_EVENT_DEFINITION = "javax.portlet.app.event-definition.";

    @Override
    protected String getEventInfo(Collection<Quadruple> properties) {
        // Returns null when the model has no EventDataProperty, which processEvents treats as no
        // events.
        return getProperty(properties, "EventDataProperty", null);
    }

    protected void checkBuildWab(String projectName) {
    }

    @Override
    protected void processEventData(Collection<Quadruple> properties, String modelName, IXml portletElement)
            throws IOException {
        String eventInfoDoc = getEventInfo(properties);
        // Both lists are shared by the parent and all child models, so an event declared by
        // several of them is added to the portlet only once.
        List<String> processingEvents = new ArrayList<String>();
        List<String> publishingEvents = new ArrayList<String>();

        processEvents(properties, eventInfoDoc, portletElement, processingEvents, publishingEvents);

        String containedModels = getProperty(properties, "ContainedModels", null);
        if (!StringUtil.isEmpty(containedModels)) {
            // ContainedModels is a colon-separated list of model IDs, e.g. "a:b" gives [a, b], and
            // each child's events merge into the same portlet element.
            List<String> models = StringUtil.tokenizeToList(containedModels, ":", false);
            if (models != null) {
                Iterator<String> iterator = models.iterator();
                while (iterator.hasNext()) {
                    String childModel = iterator.next();
                    Collection<Quadruple> childProperties = getExternalModelProperties().findByModelID(childModel);
                    // Child IDs with no properties found are skipped.
                    if (childProperties != null) {
                        String childEventInfoDoc = getEventInfo(childProperties);
                        processEvents(childProperties, childEventInfoDoc, portletElement, processingEvents, publishingEvents);
                    }
                }
            }
        }
    }

    private void processEvents(Collection<Quadruple> properties, String eventInfoDoc, IXml portletElement,
            List<String> processingEvents, List<String> publishingEvents) throws IOException {
        if(!StringUtil.isEmpty(eventInfoDoc)) {
            // One parse serves both the processing and publishing passes.
            IXml eventData = XmlUtil.parseXml(eventInfoDoc);
            processEvents(properties, eventData, portletElement, "ProcessingEvents", "supported-processing-event",
                    processingEvents);
            processEvents(properties, eventData, portletElement, "PublishingEvents", "supported-publishing-event",
                    publishingEvents);
        }
    }

    private void processEvents(Collection<Quadruple> properties, IXml eventData, IXml portletElement,
            String eventType, String elementName, List<String> eventNames) {
        Properties resources = new Properties();
        // The resources filled by addWsdlProperties let DisplayName act as a lookup key;
        // Properties.get returns null when no entry matches, so the caption can end up null.
        addWsdlProperties(properties, resources);

        IXml events = eventData.findElement(eventType);
        if (events != null && events.getFirstChildElement() != null) {
            for (IXml event = events.getFirstChildElement(); event != null; event = event.getNextSiblingElement()) {
                String name = event.getText("Name");
                String type = event.getText("Type");
                String namespace = event.getText("Namespace"); 
                String displayName = event.getText("DisplayName");
                if (!StringUtil.isEmpty(displayName)) {
                    displayName = (String) resources.get(displayName);
                }

                // Dedup key joins namespace and name with no separator, e.g. "urn:x" and "E" give
                // "urn:xE"; the definition key below adds a colon.
                String eventKey = namespace + name;
                if (eventNames.contains(eventKey)) {
                    continue;
                }
                eventNames.add(eventKey);

                IXml eventElement = portletElement.addChildElement(elementName, prefix, ns);
                IXml ref = portletElement.findElement("container-runtime-option");
                // Placing each new event element before the first container-runtime-option keeps
                // runtime options after the event declarations.
                portletElement.insertBefore(eventElement, ref);

                IXml nameElement = null;
                // A namespaced event becomes a qname whose prefix is declared on the element
                // itself, e.g. <qname xmlns:pbns="urn:x">pbns:E</qname>.
                if (!StringUtil.isEmpty(namespace)) {
                    nameElement = eventElement.addChildElement("qname", prefix, ns);
                    nameElement.declareNamespace(NAMESPACE_PREFIX, namespace); 
                    nameElement.setText(NAMESPACE_PREFIX + ":" + name);
                } else {
                    nameElement = eventElement.addChildElement("name", prefix, ns);
                    nameElement.setText(name);
                }
                String key = namespace + ":" + name;
                C2AInfo.ParameterInfo parameterInfo = eventDefinition.get(key);
                // The first portlet to declare an event fixes its type; later ones only supply a
                // caption if none was found yet.
                if(parameterInfo == null) {
                    parameterInfo = new C2AInfo.ParameterInfo(name, type, name, displayName, namespace, null);
                    eventDefinition.put(key, parameterInfo);
                }
                else if(StringUtil.isEmpty(parameterInfo.getCaption())){
                    parameterInfo.setCaption(displayName);
                }
                // Aliases are appended each time this event reaches this point, including from
                // other portlets.
                IXml aliasList = event.findElement("AliasList");
                if(aliasList != null) {
                    for (IXml alias = aliasList.getFirstChildElement(); alias != null; alias = alias.getNextSiblingElement()) {
                        parameterInfo.addAliasInfo(alias.getText("Name"), alias.getText("Namespace"));
                    }
                }
            }
        }
    } // end of processEvents()

    @Override
    protected void postProcess(IXml portletAppElement) throws IOException {
        boolean addedElement = false;
        Iterator<C2AInfo.ParameterInfo> definition = eventDefinition.values().iterator();
        String applicationResourceFile = null;
        
        // One resource-bundle is needed whenever there are definitions to describe or earlier
        // resources to write; this also sets applicationResourceFile, so it is non-null wherever
        // applicationResources is written below.
        if(definition.hasNext() || applicationResources.size() > 0) {
            applicationResourceFile = getPropertyFileName(APPLICATION_RESOURCES, false);
            String bundleName = getBundleName(applicationResourceFile);
            IXml resource = portletAppElement.addChildElement("resource-bundle", prefix, ns);
            resource.setText(bundleName);
            addedElement = true;
            
            
            // Re-append these elements so they follow the newly added resource-bundle.
            moveChildrenDown(portletAppElement, "filter");
            moveChildrenDown(portletAppElement, "filter-mapping");
            moveChildrenDown(portletAppElement, "default-namespace");
            moveChildrenDown(portletAppElement, "event-definition");
        }
        // hasNext above does not consume anything, so this loop still sees every collected
        // definition.
        while(definition.hasNext()) {
            C2AInfo.ParameterInfo parameterInfo = definition.next();
            IXml definitionElement = portletAppElement.addChildElement("event-definition", prefix, ns);
            definitionElement.addChildElement("description", prefix, ns);

            IXml nameElement = null;
            if (!StringUtil.isEmpty(parameterInfo.getNamespace())) {
                nameElement = definitionElement.addChildElement("qname", prefix, ns);
                nameElement.declareNamespace(NAMESPACE_PREFIX, parameterInfo.getNamespace());
                nameElement.setText(NAMESPACE_PREFIX + ":" + parameterInfo.getName());
            } else {
                nameElement = definitionElement.addChildElement("name", prefix, ns);
                nameElement.setText(parameterInfo.getName());
            }            
            // E.g. namespace "urn:x" and name "E" give key
            // "javax.portlet.app.event-definition.{urn:x}E.display-name", and the value is the
            // caption or "E".
            String key = getEventResourceKey(parameterInfo);
            String caption = getEventResourceDisplayName(parameterInfo);
            applicationResources.put(key,caption);
            List<C2AInfo.AliasInfo> aliasInfoList = parameterInfo.getAliasInfo();
            if (aliasInfoList != null && aliasInfoList.size() > 0) {
                Iterator<C2AInfo.AliasInfo> iter = aliasInfoList.iterator();
                while (iter.hasNext()) {
                    C2AInfo.AliasInfo aliasInfo = iter.next();
                    // Alias names use the same pbns prefix form as the event qname when they have
                    // a namespace.
                    IXml aliasElement = definitionElement.addChildElement("alias", prefix, ns);
                    if(!StringUtil.isEmpty(aliasInfo.getNamespace())) {
                        aliasElement.declareNamespace(NAMESPACE_PREFIX, aliasInfo.getNamespace());
                        aliasElement.setText(NAMESPACE_PREFIX + ":" + aliasInfo.getName());
                    }
                    else {
                        aliasElement.setText(aliasInfo.getName());
                    }
                }
            }
            IXml valueTypeElement = definitionElement.addChildElement("value-type", prefix, ns);
            valueTypeElement.setText(parameterInfo.getType());
            addedElement = true;
        }
        // Existing public-render-parameter elements are re-appended so they follow the new event
        // definitions.
        if(addedElement) {
            moveChildrenDown(portletAppElement, "public-render-parameter");
        }
        for(Iterator<String> i = publicRenderParameters.keySet().iterator(); i.hasNext();) {
            String id = i.next();
            IXml param = portletAppElement.addChildElement("public-render-parameter", prefix, ns);
            IXml identifier = param.addChildElement("identifier", prefix, ns);
            identifier.setText(id);
            IXml nameElement = publicRenderParameters.get(id);
            // Attaches the name or qname element built earlier, with the namespace declaration it
            // carries.
            param.addChildElement(nameElement);
            addedElement = true;
        }
        if(addedElement) {
            // Listener and runtime options go last, after everything added above.
            moveChildrenDown(portletAppElement, "listener");
            moveChildrenDown(portletAppElement, "container-runtime-option");
        }
        
        // write all the messages we need
        if(applicationResources.size() > 0) {
            // The same entries are written twice, once to the base file and once to the
            // default-locale variant.
            writeResourceProperties(applicationResources, applicationResourceFile + ".properties");
            writeResourceProperties(applicationResources, applicationResourceFile + "_" + defaultLocale + ".properties");
        }

    }
    
    /**
     * Re-adds each matching child in list order, which keeps their relative order; a failure is
     * only logged, so postProcess goes on with the elements where they are.
     */
    private void moveChildrenDown(IXml portletAppElement, String name) {
        try {
            List<IXml> l = portletAppElement.getChildren(name, ns);
            if( l!= null && l.size() > 0) {
                for(IXml el : l) {
                    portletAppElement.addChildElement(el);
                }
            }
        }
        catch(Exception e) {
            log ("moveChildrenDown("+name + ") " + e.toString());
        }
    }

    
    private String getEventResourceKey(C2AInfo.ParameterInfo parameterInfo) {
        String key = null;
        if (!StringUtil.isEmpty(parameterInfo.getNamespace())) {
            key = JAVAX_PORTLET_APP_EVENT_DEFINITION + "{" + parameterInfo.getNamespace() +
                "}" + parameterInfo.getName()+ "." + DISPLAY_NAME ;
        } else {
            key = JAVAX_PORTLET_APP_EVENT_DEFINITION + parameterInfo.getName() +"." + DISPLAY_NAME ;
        }
        return key;
    }
    
    private String getEventResourceDisplayName(C2AInfo.ParameterInfo parameterInfo){
        // Falls back to the event name when no caption was resolved, so the properties value is
        // never empty for a named event.
        String value = "";
        if(!StringUtil.isEmpty(parameterInfo.getCaption())) {
            value = parameterInfo.getCaption();
        }
        else {
            value = parameterInfo.getName();
        }
        return value;
    }    

    @Override
    protected void addPublicRenderParams(IXml portletElement, IXml params) {
        if (params != null && params.getFirstChildElement() != null) {
            for (IXml param = params.getFirstChildElement(); param != null; param = param.getNextSiblingElement()) {
                String identifier = param.getText("identifier");
                String name = param.getText("name");
                String namespace = param.getText("namespace");
                // Entries lacking an identifier or a name are skipped entirely, with nothing added
                // to the portlet or the shared map.
                if(identifier == null || identifier.length() == 0 || name == null || name.length() == 0) {
                    continue;
                }
                IXml supportsElement = XmlUtil.create("supported-public-render-parameter", prefix, ns);
                supportsElement.setText(identifier);
                IXml ref = portletElement.findElement("container-runtime-option");
                // The supports element goes into the portlet right away, while the name element
                // waits for postProcess at app level.
                portletElement.insertBefore(supportsElement, ref);

                IXml nameElement;
                if (!StringUtil.isEmpty(namespace)) {
                    nameElement = XmlUtil.create("qname", prefix, ns);
                    // Uses the "qns" prefix here, whereas event qnames use pbns.
                    nameElement.declareNamespace("qns", namespace);
                    nameElement.setText("qns:" + name);
                } else {
                    nameElement = XmlUtil.create("name", prefix, ns);
                    nameElement.setText(name);
                }
                
                publicRenderParameters.put(identifier, nameElement);
            }
        }

    }

}

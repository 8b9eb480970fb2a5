/*
 * Maps each resource element's name to its location when built; init then requires every location
 * on the classpath, loads the class named by the type's -class child (with workflow- stripped),
 * creates the module through JiraUtils.loadComponent and hands the descriptor to custom field
 * types and portlets. init must run before getModule or the workflow getHtml, which casts the
 * module. Rendering goes through one Velocity engine, built on first use and shared by all
 * descriptors, that reads templates from the classpath.
 */
package com.atlassian.plugin;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFactory;
import com.atlassian.jira.portal.PortletImpl;
import com.atlassian.jira.util.JiraUtils;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the module descriptors of JIRA's plugin system: one module of atlassian-plugin.xml,
 * its object created through the container, its velocity resources rendered with Velocity.
 */
public class ModuleDescriptor {
    private static VelocityEngine velocity;

    private final Element element;
    private final Map resources = new HashMap();
    private Object module;

    ModuleDescriptor(Element element) {
        this.element = element;
        NodeList nodes = element.getElementsByTagName("resource");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element resource = (Element) nodes.item(i);
            resources.put(resource.getAttribute("name"), resource.getAttribute("location"));
        }
    }

    /** Creates the module's object; a missing class or template fails, naming it. */
    void init() {
        for (Iterator i = resources.values().iterator(); i.hasNext();) {
            String location = (String) i.next();
            if (getClass().getClassLoader().getResource(location) == null)
                throw new IllegalStateException("Module " + getKey() + ": template " + location + " not found");
        }
        String runtimeClass = getText(getType().replace("workflow-", "") + "-class");
        if (runtimeClass != null)
            loadClass(runtimeClass);
        module = JiraUtils.loadComponent(loadClass(element.getAttribute("class")));
        if (module instanceof CustomFieldType)
            ((CustomFieldType) module).init(this);
        if (module instanceof PortletImpl)
            ((PortletImpl) module).init(this);
    }

    public String getKey() {
        return element.getAttribute("key");
    }

    public String getType() {
        return element.getTagName();
    }

    public Object getModule() {
        return module;
    }

    /** The text of the module's child element of that name, null when it has none. */
    public String getText(String childName) {
        NodeList nodes = element.getElementsByTagName(childName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /** Renders a velocity resource with the params and the host's $baseurl. */
    public String getHtml(String resourceName, Map params) {
        VelocityContext context = new VelocityContext(new HashMap(params));
        context.put("baseurl", ComponentManager.getInstance().getApplicationProperties().getString("jira.baseurl"));
        StringWriter html = new StringWriter();
        try {
            getVelocity().mergeTemplate((String) resources.get(resourceName), "UTF-8", context, html);
        } catch (Exception e) {
            throw new IllegalStateException("Module " + getKey() + ": cannot render " + resourceName, e);
        }
        return html.toString();
    }

    /** A workflow module's resource, with the params its factory gives for the descriptor. */
    public String getHtml(String resourceName, AbstractDescriptor descriptor) {
        return getHtml(resourceName, ((WorkflowPluginFactory) module).getVelocityParams(resourceName, descriptor));
    }

    /** A custom field type's view: $value is the stored value. */
    public String getViewHtml(CustomField field, Issue issue) {
        return getHtml("view", fieldParams(field, issue, field.getValue(issue)));
    }

    /** A custom field type's edit: $value is the stored value's string. */
    public String getEditHtml(CustomField field, Issue issue) {
        Object value = field.getValue(issue);
        return getHtml("edit", fieldParams(field, issue, field.getCustomFieldType().getStringFromSingularObject(value)));
    }

    private Map fieldParams(CustomField field, Issue issue, Object value) {
        Map params = field.getCustomFieldType().getVelocityParameters(issue, field, null);
        params.put("customField", field);
        params.put("issue", issue);
        params.put("value", value);
        return params;
    }

    private Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Module " + getKey() + ": class " + name + " not found");
        }
    }

    private static synchronized VelocityEngine getVelocity() throws Exception {
        if (velocity == null) {
            velocity = new VelocityEngine();
            velocity.setProperty("resource.loader", "class");
            velocity.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            velocity.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.Log4JLogChute");
            velocity.setProperty("runtime.log.logsystem.log4j.logger", "velocity");
            velocity.init();
        }
        return velocity;
    }
}

/*
 * load reads the top-level elements of atlassian-plugin.xml: component elements register an
 * interface and implementation in the container, plugin-info is skipped, and any other element
 * becomes a descriptor kept by key in document order; each descriptor's init runs only after all
 * are read, so every component is registered before any module is created. startServlets needs
 * load first and a jira.baseurl with an explicit port, since URL.getPort gives -1 when none is
 * written.
 */
package com.atlassian.plugin;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for JIRA's plugin system: loads the plugin from the atlassian-plugin.xml on the
 * classpath, registers its components in the container, creates its modules through it, adds
 * its workflow modules to actions as the workflow designer does, and serves its servlets at
 * /plugins/servlet/ under the jira.baseurl setting, with Jetty.
 */
public class PluginManager {
    private final Map modules = new LinkedHashMap();
    private Server server;

    public void load() throws Exception {
        InputStream in = getClass().getClassLoader().getResourceAsStream("atlassian-plugin.xml");
        if (in == null)
            throw new IllegalStateException("atlassian-plugin.xml not found");
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element element = (Element) nodes.item(i);
            ModuleDescriptor module = new ModuleDescriptor(element);
            if ("component".equals(element.getTagName()))
                ComponentManager.getInstance().getContainer().registerComponentImplementation(
                        Class.forName(module.getText("interface")), Class.forName(element.getAttribute("class")));
            else if (!"plugin-info".equals(element.getTagName()))
                modules.put(module.getKey(), module);
        }
        for (Iterator i = modules.values().iterator(); i.hasNext();) {
            ((ModuleDescriptor) i.next()).init();
        }
    }

    public ModuleDescriptor getModule(String key) {
        return (ModuleDescriptor) modules.get(key);
    }

    /**
     * Adds a workflow-validator or workflow-function module to the action, with the args its
     * factory makes of the form's params; returns the new descriptor.
     */
    public AbstractDescriptor addWorkflowModule(ActionDescriptor action, String key, Map formParams) {
        ModuleDescriptor module = getModule(key);
        Map args = ((WorkflowPluginFactory) module.getModule()).getDescriptorParams(formParams);
        if ("workflow-validator".equals(module.getType())) {
            ValidatorDescriptor validator = new ValidatorDescriptor();
            validator.setType("class");
            validator.getArgs().putAll(args);
            validator.getArgs().put("class.name", module.getText("validator-class"));
            action.getValidators().add(validator);
            return validator;
        }
        FunctionDescriptor function = new FunctionDescriptor();
        function.setType("class");
        function.getArgs().putAll(args);
        function.getArgs().put("class.name", module.getText("function-class"));
        action.getUnconditionalResult().getPostFunctions().add(function);
        return function;
    }

    /** Serves the servlet modules on the address of the jira.baseurl setting. */
    public void startServlets() throws Exception {
        System.setProperty("org.eclipse.jetty.LEVEL", System.getProperty("org.eclipse.jetty.LEVEL", "WARN"));
        URL baseUrl = new URL(ComponentManager.getInstance().getApplicationProperties().getString("jira.baseurl"));
        server = new Server(new InetSocketAddress(baseUrl.getHost(), baseUrl.getPort()));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath(baseUrl.getPath().length() == 0 ? "/" : baseUrl.getPath());
        for (Iterator i = modules.values().iterator(); i.hasNext();) {
            ModuleDescriptor module = (ModuleDescriptor) i.next();
            if ("servlet".equals(module.getType()))
                context.addServlet(new ServletHolder((Servlet) module.getModule()), "/plugins/servlet" + module.getText("url-pattern"));
        }
        server.setHandler(context);
        server.start();
    }

    public void stop() throws Exception {
        if (server != null)
            server.stop();
    }
}

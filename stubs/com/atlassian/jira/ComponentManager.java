/*
 * Unlike JIRA, whose managers keep their data in its database, reset here drops the whole
 * container, so every manager, issue and stored value is discarded at once and built anew on the
 * next lookup.
 */
package com.atlassian.jira;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.event.ListenerManager;
import com.atlassian.jira.event.type.EventTypeManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.web.util.OutlookDateManager;
import com.atlassian.jira.workflow.WorkflowManager;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.defaults.DefaultPicoContainer;

/**
 * Stand-in for JIRA's ComponentManager: holds the host's managers, and the components that
 * plugins register, in a picocontainer. All data lives in memory.
 */
public class ComponentManager {
    private static final Class[] COMPONENTS = { ApplicationProperties.class, JiraAuthenticationContext.class,
            PermissionManager.class, ProjectManager.class, ConstantsManager.class, IssueTypeSchemeManager.class,
            WorkflowManager.class, IssueManager.class, IssueFactory.class, SearchProvider.class,
            CustomFieldManager.class, FieldManager.class, FieldLayoutManager.class, OptionsManager.class,
            CustomFieldValuePersister.class, StringConverter.class, DoubleConverter.class,
            GenericConfigManager.class, OutlookDateManager.class, EventTypeManager.class, ListenerManager.class };

    private static ComponentManager instance;

    private final MutablePicoContainer container = new DefaultPicoContainer();

    static {
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.WARN);
        }
        reset();
    }

    private ComponentManager() {
        for (int i = 0; i < COMPONENTS.length; i++) {
            container.registerComponentImplementation(COMPONENTS[i]);
        }
    }

    /** Starts the host afresh, as a new JIRA with an empty database. */
    public static void reset() {
        instance = new ComponentManager();
    }

    public static ComponentManager getInstance() {
        return instance;
    }

    public MutablePicoContainer getContainer() {
        return container;
    }

    public static Object getComponentInstanceOfType(Class clazz) {
        return getInstance().container.getComponentInstanceOfType(clazz);
    }

    public ApplicationProperties getApplicationProperties() {
        return (ApplicationProperties) getComponentInstanceOfType(ApplicationProperties.class);
    }

    public JiraAuthenticationContext getJiraAuthenticationContext() {
        return (JiraAuthenticationContext) getComponentInstanceOfType(JiraAuthenticationContext.class);
    }

    public PermissionManager getPermissionManager() {
        return (PermissionManager) getComponentInstanceOfType(PermissionManager.class);
    }

    public ProjectManager getProjectManager() {
        return (ProjectManager) getComponentInstanceOfType(ProjectManager.class);
    }

    public ConstantsManager getConstantsManager() {
        return (ConstantsManager) getComponentInstanceOfType(ConstantsManager.class);
    }

    public IssueManager getIssueManager() {
        return (IssueManager) getComponentInstanceOfType(IssueManager.class);
    }

    public IssueFactory getIssueFactory() {
        return (IssueFactory) getComponentInstanceOfType(IssueFactory.class);
    }

    public SearchProvider getSearchProvider() {
        return (SearchProvider) getComponentInstanceOfType(SearchProvider.class);
    }

    public FieldLayoutManager getFieldLayoutManager() {
        return (FieldLayoutManager) getComponentInstanceOfType(FieldLayoutManager.class);
    }

    public EventTypeManager getEventTypeManager() {
        return (EventTypeManager) getComponentInstanceOfType(EventTypeManager.class);
    }
}

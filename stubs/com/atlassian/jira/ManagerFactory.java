package com.atlassian.jira;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.web.util.OutlookDateManager;

/**
 * Stand-in for JIRA's ManagerFactory: static access to the managers the ComponentManager holds.
 */
public class ManagerFactory {
    public static FieldManager getFieldManager() {
        return (FieldManager) ComponentManager.getComponentInstanceOfType(FieldManager.class);
    }

    public static CustomFieldManager getCustomFieldManager() {
        return (CustomFieldManager) ComponentManager.getComponentInstanceOfType(CustomFieldManager.class);
    }

    public static OptionsManager getOptionsManager() {
        return (OptionsManager) ComponentManager.getComponentInstanceOfType(OptionsManager.class);
    }

    public static OutlookDateManager getOutlookDateManager() {
        return (OutlookDateManager) ComponentManager.getComponentInstanceOfType(OutlookDateManager.class);
    }

    public static ApplicationProperties getApplicationProperties() {
        return ComponentManager.getInstance().getApplicationProperties();
    }
}

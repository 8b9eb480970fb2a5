package com.atlassian.jira.portal;

import com.atlassian.configurable.ObjectConfigurationException;

import java.util.Map;

/**
 * Stand-in for JIRA's PortletConfiguration: the property values a user gave a portlet on a dashboard.
 */
public class PortletConfiguration {
    private final Map properties;

    public PortletConfiguration(Map properties) {
        this.properties = properties;
    }

    public String getProperty(String key) throws ObjectConfigurationException {
        if (!properties.containsKey(key))
            throw new ObjectConfigurationException("The portlet has no property " + key);
        return (String) properties.get(key);
    }
}

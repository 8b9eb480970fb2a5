package com.atlassian.jira.config.properties;

import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for JIRA's ApplicationProperties: the settings an administrator enters. The base URL,
 * where the host serves, is the system property jira.baseurl, by default on this machine.
 */
public class ApplicationProperties {
    private final Properties properties = new Properties();

    public ApplicationProperties() {
        properties.setProperty("jira.baseurl", System.getProperty("jira.baseurl", "http://127.0.0.1:8090"));
        properties.setProperty("jira.date.time.picker.java.format", "dd/MMM/yy hh:mm a");
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    /**
     * This is the JVM's locale; JIRA uses the configured default locale.
     */
    public Locale getDefaultLocale() {
        return Locale.getDefault();
    }
}

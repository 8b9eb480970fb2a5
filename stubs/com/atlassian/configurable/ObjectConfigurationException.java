package com.atlassian.configurable;

/**
 * Stand-in for JIRA's ObjectConfigurationException: a configured property could not be read.
 */
public class ObjectConfigurationException extends Exception {
    public ObjectConfigurationException(String message) {
        super(message);
    }
}

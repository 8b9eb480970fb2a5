package com.atlassian.jira.issue.customfields.manager;

/**
 * Stand-in for JIRA's GenericConfigManager, which stores a field configuration's defaults.
 * No type here has a default value, so it stores nothing.
 */
public class GenericConfigManager {
}

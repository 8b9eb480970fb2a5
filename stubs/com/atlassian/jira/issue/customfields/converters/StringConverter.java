package com.atlassian.jira.issue.customfields.converters;

/**
 * Stand-in for JIRA's StringConverter. A text value is its own string, so it converts nothing.
 */
public class StringConverter {
}

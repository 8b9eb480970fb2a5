package com.atlassian.jira.issue.fields;

/**
 * Stand-in for JIRA's FieldException: fields could not be loaded.
 */
public class FieldException extends Exception {
}

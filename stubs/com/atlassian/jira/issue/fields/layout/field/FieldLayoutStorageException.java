package com.atlassian.jira.issue.fields.layout.field;

/**
 * Stand-in for JIRA's FieldLayoutStorageException: a field layout could not be read.
 */
public class FieldLayoutStorageException extends Exception {
}

package com.atlassian.jira.issue.customfields.converters;

/**
 * Stand-in for JIRA's DoubleConverter: reads a number field's text.
 */
public class DoubleConverter {
    public Double getDouble(String string) {
        // Empty or non-numeric text throws NumberFormatException here; JIRA gives null for empty
        // text and a FieldValidationException otherwise.
        return Double.valueOf(string.trim());
    }
}

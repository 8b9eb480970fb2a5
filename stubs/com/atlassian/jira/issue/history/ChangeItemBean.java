package com.atlassian.jira.issue.history;

/**
 * Stand-in for JIRA's ChangeItemBean: one field's change, as the change history shows it.
 */
public class ChangeItemBean {
    private final String fieldType;
    private final String field;
    private final String fromString;
    private final String toString;

    public ChangeItemBean(String fieldType, String field, String fromString, String toString) {
        this.fieldType = fieldType;
        this.field = field;
        this.fromString = fromString;
        this.toString = toString;
    }

    public String getField() {
        return field;
    }

    public String toString() {
        return fieldType + " " + field + ": " + fromString + " -> " + toString;
    }
}

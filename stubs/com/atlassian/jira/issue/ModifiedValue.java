package com.atlassian.jira.issue;

/**
 * Stand-in for JIRA's ModifiedValue: a field's value before and after a change.
 */
public class ModifiedValue {
    private final Object oldValue;
    private final Object newValue;

    public ModifiedValue(Object oldValue, Object newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}

package com.atlassian.jira.issue.fields.layout.field;

/**
 * Stand-in for JIRA's FieldLayout. The only layout here is the default one, which has no id.
 */
public class FieldLayout {
    public Long getId() {
        return null;
    }

    public FieldLayoutItem getFieldLayoutItem(String fieldId) {
        return new FieldLayoutItem();
    }
}

package com.atlassian.jira.issue.fields.layout.field;

import org.ofbiz.core.entity.GenericValue;

/**
 * Stand-in for JIRA's FieldLayoutManager: every project uses the default field layout.
 */
public class FieldLayoutManager {
    private final FieldLayout defaultFieldLayout = new FieldLayout();

    public FieldLayout getFieldLayout(GenericValue project, String issueTypeId) {
        return defaultFieldLayout;
    }

    public FieldLayout getEditableDefaultFieldLayout() {
        return defaultFieldLayout;
    }
}

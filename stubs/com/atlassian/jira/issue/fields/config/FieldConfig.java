package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.issue.fields.CustomField;

/**
 * Stand-in for JIRA's FieldConfig: the configuration of one custom field.
 */
public class FieldConfig {
    private final CustomField customField;

    public FieldConfig(CustomField customField) {
        this.customField = customField;
    }

    public CustomField getCustomField() {
        return customField;
    }
}

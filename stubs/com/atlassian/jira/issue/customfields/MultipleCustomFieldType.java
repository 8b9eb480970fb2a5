package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.config.FieldConfig;

/**
 * Stand-in for JIRA's MultipleCustomFieldType: a type whose values are chosen from options.
 */
public interface MultipleCustomFieldType {
    Options getOptions(FieldConfig fieldConfig, JiraContextNode jiraContextNode);
}

package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Set;

/**
 * Stand-in for JIRA's MultipleSettableCustomFieldType: a type whose options can be edited.
 */
public interface MultipleSettableCustomFieldType {
    void removeValue(CustomField field, Issue issue, Option option);

    Set getIssueIdsWithValue(CustomField field, Option option);
}

package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for JIRA's MultiSelectCFType (also behind checkboxes): a List of the ticked options,
 * null when nothing is ticked.
 */
public class MultiSelectCFType extends CustomFieldType {
    public MultiSelectCFType(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager) {
        super(customFieldValuePersister, genericConfigManager);
    }

    public Object getSingularObjectFromString(String string) {
        return string;
    }

    protected List getDbValues(Object value) {
        return value == null ? new ArrayList() : new ArrayList((Collection) value);
    }

    public Object getValueFromIssue(CustomField field, Issue issue) {
        List values = customFieldValuePersister.getValues(field, issue.getId(), getDatabaseType());
        return values.isEmpty() ? null : values;
    }
}

/*
 * The database type argument is ignored here, unlike JIRA, which uses it to choose the column
 * holding each value.
 */
package com.atlassian.jira.issue.customfields.persistence;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for JIRA's CustomFieldValuePersister: the stored values of each field and issue.
 */
public class CustomFieldValuePersister {
    private final Map values = new HashMap();

    public void createValues(CustomField field, Long issueId, String databaseType, Collection newValues) {
        updateValues(field, issueId, databaseType, newValues);
    }

    public void updateValues(CustomField field, Long issueId, String databaseType, Collection newValues) {
        values.put(field.getId() + ":" + issueId, new ArrayList(newValues));
    }

    public List getValues(CustomField field, Long issueId, String databaseType) {
        List stored = (List) values.get(field.getId() + ":" + issueId);
        return stored == null ? new ArrayList() : new ArrayList(stored);
    }
}

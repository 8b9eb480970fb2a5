package com.atlassian.jira.issue;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for JIRA's CustomFieldManager: the custom fields, with ids customfield_10000 onwards.
 */
public class CustomFieldManager {
    private final List customFields = new ArrayList();

    public CustomField createCustomField(String name, CustomFieldType customFieldType) {
        // Ids here come from the count of fields created so far. JIRA takes the number from its
        // database sequence.
        CustomField field = new CustomField("customfield_" + (10000 + customFields.size()), name, customFieldType);
        customFields.add(field);
        return field;
    }

    public CustomField getCustomFieldObject(String id) {
        for (Iterator i = customFields.iterator(); i.hasNext();) {
            CustomField field = (CustomField) i.next();
            if (field.getId().equals(id))
                return field;
        }
        return null;
    }

    public List getCustomFieldObjects() {
        return new ArrayList(customFields);
    }
}

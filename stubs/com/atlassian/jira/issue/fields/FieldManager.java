package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.CustomFieldManager;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for JIRA's FieldManager: the system fields an issue edit offers, the navigable ones
 * that only show in the navigator, and the custom fields.
 */
public class FieldManager {
    /**
     * These ten are the only system fields offered, fewer than JIRA's orderable fields, which also
     * include issue type and project.
     */
    private static final String[][] ORDERABLE = { { "assignee", "Assignee" }, { "reporter", "Reporter" },
            { "summary", "Summary" }, { "description", "Description" }, { "duedate", "Due Date" },
            { "environment", "Environment" }, { "priority", "Priority" }, { "components", "Component/s" },
            { "versions", "Affects Version/s" }, { "fixVersions", "Fix Version/s" } };
    /**
     * JIRA's navigator offers more such fields than these three, such as the issue key and
     * resolution.
     */
    private static final String[][] NAVIGABLE_ONLY = { { "status", "Status" }, { "created", "Created" },
            { "updated", "Updated" } };

    private final Map orderableFields = fields(ORDERABLE);
    private final Map navigableOnlyFields = fields(NAVIGABLE_ONLY);
    private final CustomFieldManager customFieldManager;

    public FieldManager(CustomFieldManager customFieldManager) {
        this.customFieldManager = customFieldManager;
    }

    public boolean isCustomField(String id) {
        return id != null && id.startsWith("customfield_");
    }

    public boolean isCustomField(Field field) {
        return field instanceof CustomField;
    }

    public CustomField getCustomField(String id) {
        return customFieldManager.getCustomFieldObject(id);
    }

    public Field getField(String id) {
        if (isCustomField(id))
            return getCustomField(id);
        Field field = (Field) orderableFields.get(id);
        return field != null ? field : (Field) navigableOnlyFields.get(id);
    }

    public Set getOrderableFields() {
        Set fields = new HashSet(orderableFields.values());
        fields.addAll(customFieldManager.getCustomFieldObjects());
        return fields;
    }

    public Set getAllAvailableNavigableFields() throws FieldException {
        Set fields = getOrderableFields();
        fields.addAll(navigableOnlyFields.values());
        return fields;
    }

    /** Fields an edit screen can require: the orderable ones. */
    public boolean isRequirableField(Field field) {
        return !navigableOnlyFields.containsValue(field);
    }

    private static Map fields(String[][] idsAndNames) {
        Map fields = new LinkedHashMap();
        for (int i = 0; i < idsAndNames.length; i++)
            fields.put(idsAndNames[i][0], new Field(idsAndNames[i][0], idsAndNames[i][1]));
        return fields;
    }
}

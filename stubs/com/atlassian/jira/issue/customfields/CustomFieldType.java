package com.atlassian.jira.issue.customfields;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.plugin.ModuleDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for JIRA's CustomFieldType, in the form of its single value base class: a value is
 * kept through the CustomFieldValuePersister, and the type's module renders it.
 */
public abstract class CustomFieldType {
    protected final CustomFieldValuePersister customFieldValuePersister;
    protected final GenericConfigManager genericConfigManager;
    private ModuleDescriptor descriptor;

    protected CustomFieldType(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager) {
        this.customFieldValuePersister = customFieldValuePersister;
        this.genericConfigManager = genericConfigManager;
    }

    public void init(ModuleDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public ModuleDescriptor getDescriptor() {
        return descriptor;
    }

    public abstract Object getSingularObjectFromString(String string);

    public String getStringFromSingularObject(Object value) {
        return value == null ? null : value.toString();
    }

    protected String getDatabaseType() {
        // This is fixed to text in this stub, whereas in JIRA each single-value type names its own
        // database type.
        return "text";
    }

    protected Object getDbValueFromObject(Object value) {
        return value;
    }

    protected List getDbValues(Object value) {
        return value == null ? new ArrayList() : EasyList.build(getDbValueFromObject(value));
    }

    public Object getValueFromIssue(CustomField field, Issue issue) {
        List values = customFieldValuePersister.getValues(field, issue.getId(), getDatabaseType());
        // The first stored value is returned as stored. JIRA's AbstractSingleFieldType first
        // converts it through getObjectFromDbValue.
        return values.isEmpty() ? null : values.get(0);
    }

    public void createValue(CustomField field, Issue issue, Object value) {
        customFieldValuePersister.createValues(field, issue.getId(), getDatabaseType(), getDbValues(value));
    }

    public void updateValue(CustomField field, Issue issue, Object value) {
        customFieldValuePersister.updateValues(field, issue.getId(), getDatabaseType(), getDbValues(value));
    }

    public String getChangelogValue(CustomField field, Object value) {
        return getStringFromSingularObject(value);
    }

    public Map getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem) {
        return new HashMap();
    }

    /**
     * This is empty in this stub, whereas JIRA's AbstractCustomFieldType lists a default value
     * configuration item.
     */
    public List getConfigurationItemTypes() {
        return new ArrayList();
    }
}

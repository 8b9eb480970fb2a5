package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.util.IssueChangeHolder;

import java.util.Map;

/**
 * Stand-in for JIRA's CustomField: a field of a custom field type, with one global configuration.
 * It moves a value from the edit form's params to the issue and stores it, as JIRA's edit does.
 */
public class CustomField extends Field {
    private final CustomFieldType customFieldType;
    private final FieldConfig fieldConfig = new FieldConfig(this);

    public CustomField(String id, String name, CustomFieldType customFieldType) {
        super(id, name);
        this.customFieldType = customFieldType;
    }

    public CustomFieldType getCustomFieldType() {
        return customFieldType;
    }

    public String getNameKey() {
        return getName();
    }

    /**
     * The context is ignored and this one configuration always comes back, unlike JIRA, which
     * gives the configuration whose context covers the issue's project and type, or null when none
     * does.
     */
    public FieldConfig getRelevantConfig(IssueContext issueContext) {
        return fieldConfig;
    }

    /** The stored value. */
    public Object getValue(Issue issue) {
        return customFieldType.getValueFromIssue(this, issue);
    }

    public Object getValueFromIssue(Issue issue) {
        return getValue(issue);
    }

    public void populateFromParams(Map fieldValuesHolder, Map params) {
        fieldValuesHolder.put(getId(), params.get(getId()));
    }

    /** Sets the first string of the field's params on the issue, as the type's object. */
    public void updateIssue(FieldLayoutItem fieldLayoutItem, MutableIssue issue, Map fieldValuesHolder) {
        String[] strings = (String[]) fieldValuesHolder.get(getId());
        String string = strings == null ? null : strings[0];
        issue.setCustomFieldValue(this, string == null || string.length() == 0 ? null : customFieldType.getSingularObjectFromString(string));
    }

    /** Stores the new value and records the change. */
    public void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue, IssueChangeHolder issueChangeHolder) {
        Object value = modifiedValue.getNewValue();
        if (getValue(issue) == null)
            customFieldType.createValue(this, issue, value);
        else
            customFieldType.updateValue(this, issue, value);
        issueChangeHolder.addChangeItem(new ChangeItemBean("custom", getName(),
                customFieldType.getChangelogValue(this, modifiedValue.getOldValue()), customFieldType.getChangelogValue(this, value)));
    }
}

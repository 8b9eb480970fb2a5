/*
 * Unlike JIRA, where Issue is an interface implemented by IssueImpl, this is a class, and
 * getPriorityObject returns whatever is stored under priority rather than a Priority.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.opensymphony.user.User;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

/**
 * Stand-in for JIRA's Issue: its system fields live in its GenericValue (users by name), its
 * custom field values in the CustomFieldValuePersister; values set since it was stored are
 * kept as modified fields.
 */
public class Issue {
    protected final GenericValue genericValue = new GenericValue();
    protected final Map modifiedFields = new HashMap();
    protected User reporter;
    protected User assignee;

    public Long getId() {
        return (Long) genericValue.get("id");
    }

    public String getKey() {
        return (String) genericValue.get("key");
    }

    public String getSummary() {
        return (String) genericValue.get("summary");
    }

    public String getDescription() {
        return (String) genericValue.get("description");
    }

    public String getEnvironment() {
        return (String) genericValue.get("environment");
    }

    public Timestamp getDueDate() {
        return (Timestamp) genericValue.get("duedate");
    }

    public Timestamp getUpdated() {
        return (Timestamp) genericValue.get("updated");
    }

    public Object getPriorityObject() {
        return genericValue.get("priority");
    }

    public Collection getComponents() {
        return collection("components");
    }

    public Collection getAffectedVersions() {
        return collection("versions");
    }

    public Collection getFixVersions() {
        return collection("fixVersions");
    }

    public User getReporter() {
        return reporter;
    }

    public User getAssignee() {
        return assignee;
    }

    public Project getProjectObject() {
        return ComponentManager.getInstance().getProjectManager().getProjectObj((Long) genericValue.get("project"));
    }

    public GenericValue getProject() {
        Project project = getProjectObject();
        return project == null ? null : project.getGenericValue();
    }

    public IssueType getIssueTypeObject() {
        return ComponentManager.getInstance().getConstantsManager().getIssueTypeObject((String) genericValue.get("type"));
    }

    public GenericValue getIssueType() {
        IssueType issueType = getIssueTypeObject();
        return issueType == null ? null : issueType.getGenericValue();
    }

    public Status getStatusObject() {
        return ComponentManager.getInstance().getConstantsManager().getStatusObject((String) genericValue.get("status"));
    }

    public GenericValue getGenericValue() {
        return genericValue;
    }

    /** The value set on the issue since it was stored, else the stored one. */
    public Object getCustomFieldValue(CustomField customField) {
        ModifiedValue modifiedValue = (ModifiedValue) modifiedFields.get(customField.getId());
        return modifiedValue != null ? modifiedValue.getNewValue() : customField.getValue(this);
    }

    private Collection collection(String fieldId) {
        Collection values = (Collection) genericValue.get(fieldId);
        return values == null ? Collections.EMPTY_LIST : values;
    }
}

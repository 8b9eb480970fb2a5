/*
 * Unlike JIRA, createIssue here runs no workflow post-functions and fires no event; it only sets
 * the status to the step of the first initial action's result. Keys count the project's stored
 * issues plus one, and ids start at 10000.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.user.User;
import com.opensymphony.workflow.loader.ActionDescriptor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

/**
 * Stand-in for JIRA's IssueManager: stores issues in memory, by id.
 */
public class IssueManager {
    private final Map issues = new LinkedHashMap();
    private final WorkflowManager workflowManager;
    private final CustomFieldManager customFieldManager;

    public IssueManager(WorkflowManager workflowManager, CustomFieldManager customFieldManager) {
        this.workflowManager = workflowManager;
        this.customFieldManager = customFieldManager;
    }

    /**
     * Stores the issue under {@code fields.get("issue")}: gives it id, key and the status of the
     * workflow's first step, and stores its custom field values through their types.
     */
    public GenericValue createIssue(User remoteUser, Map fields) throws CreateException {
        MutableIssue issue = (MutableIssue) fields.get("issue");
        Project project = issue.getProjectObject();
        if (project == null || issue.getIssueTypeObject() == null)
            throw new CreateException("An issue needs a project and an issue type.");
        int number = 1;
        for (Iterator i = issues.values().iterator(); i.hasNext();) {
            if (project.equals(((Issue) i.next()).getProjectObject()))
                number++;
        }
        ActionDescriptor create = (ActionDescriptor) workflowManager.getWorkflow().getInitialActions().get(0);
        GenericValue genericValue = issue.getGenericValue();
        genericValue.put("id", new Long(10000 + issues.size()));
        genericValue.put("key", project.getKey() + "-" + number);
        genericValue.put("status", String.valueOf(create.getUnconditionalResult().getStep()));
        genericValue.put("updated", new Timestamp(System.currentTimeMillis()));
        for (Iterator i = issue.getModifiedFields().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            CustomField field = customFieldManager.getCustomFieldObject((String) entry.getKey());
            Object value = ((ModifiedValue) entry.getValue()).getNewValue();
            if (value != null)
                field.getCustomFieldType().createValue(field, issue, value);
        }
        issue.getModifiedFields().clear();
        issues.put(issue.getId(), issue);
        return genericValue;
    }

    public MutableIssue getIssueObject(Long id) {
        return (MutableIssue) issues.get(id);
    }

    public MutableIssue getIssueObject(String key) {
        for (Iterator i = issues.values().iterator(); i.hasNext();) {
            MutableIssue issue = (MutableIssue) i.next();
            if (issue.getKey().equals(key))
                return issue;
        }
        return null;
    }

    public Collection getIssueObjects() {
        return new ArrayList(issues.values());
    }
}

/*
 * MutableIssue is a class here, extending the stub's Issue. In JIRA it is an interface that
 * IssueImpl implements.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.opensymphony.user.User;

import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

/**
 * Stand-in for JIRA's MutableIssue: an issue whose fields can be set. A custom field value set
 * here is recorded as a ModifiedValue until it is stored.
 */
public class MutableIssue extends Issue {
    public void setProject(GenericValue project) {
        genericValue.put("project", project.get("id"));
    }

    public void setIssueTypeId(String issueTypeId) {
        genericValue.put("type", issueTypeId);
    }

    public void setSummary(String summary) {
        genericValue.put("summary", summary);
    }

    public void setReporter(User reporter) {
        this.reporter = reporter;
        genericValue.put("reporter", reporter == null ? null : reporter.getName());
    }

    public void setAssignee(User assignee) {
        this.assignee = assignee;
        genericValue.put("assignee", assignee == null ? null : assignee.getName());
    }

    public void setCustomFieldValue(CustomField customField, Object value) {
        ModifiedValue earlier = (ModifiedValue) modifiedFields.get(customField.getId());
        Object oldValue = earlier != null ? earlier.getOldValue() : customField.getValue(this);
        modifiedFields.put(customField.getId(), new ModifiedValue(oldValue, value));
    }

    public Map getModifiedFields() {
        return modifiedFields;
    }
}

package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.workflow.loader.StepDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JIRA's ConstantsManager: the issue types, and the statuses of the workflow's steps.
 */
public class ConstantsManager {
    private final Map issueTypes = new HashMap();
    private final WorkflowManager workflowManager;

    public ConstantsManager(WorkflowManager workflowManager) {
        this.workflowManager = workflowManager;
    }

    public IssueType addIssueType(String id, String name) {
        IssueType issueType = new IssueType(id, name);
        issueTypes.put(id, issueType);
        return issueType;
    }

    public IssueType getIssueTypeObject(String id) {
        return (IssueType) issueTypes.get(id);
    }

    /** A status is the workflow step of the same id. */
    public Status getStatusObject(String id) {
        StepDescriptor step = workflowManager.getWorkflow().getStep(Integer.parseInt(id));
        return step == null ? null : new Status(id, step.getName());
    }
}

package com.atlassian.jira.issue;

import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for JIRA's IssueUtilsBean: the workflow actions an issue's status offers.
 */
public class IssueUtilsBean {
    private final WorkflowManager workflowManager;

    public IssueUtilsBean(WorkflowManager workflowManager) {
        this.workflowManager = workflowManager;
    }

    /** The actions of the issue's current step, by id. */
    public Map loadAvailableActions(Issue issue) {
        Map actions = new LinkedHashMap();
        StepDescriptor step = workflowManager.getWorkflow().getStep(Integer.parseInt(issue.getStatusObject().getId()));
        for (Iterator i = step.getActions().iterator(); i.hasNext();) {
            ActionDescriptor action = (ActionDescriptor) i.next();
            actions.put(new Integer(action.getId()), action);
        }
        return actions;
    }
}

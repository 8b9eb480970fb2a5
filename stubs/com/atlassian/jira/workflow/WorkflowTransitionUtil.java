package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Map;

/**
 * Stand-in for JIRA's WorkflowTransitionUtil: runs one workflow action on one issue.
 */
public interface WorkflowTransitionUtil {
    void setIssue(MutableIssue issue);

    void setUsername(String username);

    void setAction(int action);

    void setParams(Map params);

    ErrorCollection validate();

    ErrorCollection progress();
}

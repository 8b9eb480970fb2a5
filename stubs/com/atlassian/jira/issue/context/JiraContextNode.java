package com.atlassian.jira.issue.context;

/**
 * Stand-in for JIRA's JiraContextNode, a node of the project and issue type tree.
 */
public interface JiraContextNode {
}

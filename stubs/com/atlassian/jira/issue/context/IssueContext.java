package com.atlassian.jira.issue.context;

/**
 * Stand-in for JIRA's IssueContext: the project and issue type a field configuration applies to.
 */
public interface IssueContext {
}

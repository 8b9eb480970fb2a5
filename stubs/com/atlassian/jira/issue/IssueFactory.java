package com.atlassian.jira.issue;

import org.ofbiz.core.entity.GenericValue;

/**
 * Stand-in for JIRA's IssueFactory: a new issue, or the stored issue of a GenericValue.
 */
public class IssueFactory {
    private final IssueManager issueManager;

    public IssueFactory(IssueManager issueManager) {
        this.issueManager = issueManager;
    }

    public MutableIssue getIssue() {
        return new MutableIssue();
    }

    public MutableIssue getIssue(GenericValue issue) {
        return issueManager.getIssueObject((Long) issue.get("id"));
    }
}

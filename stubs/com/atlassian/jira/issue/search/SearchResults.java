package com.atlassian.jira.issue.search;

import java.util.List;

/**
 * Stand-in for JIRA's SearchResults: the issues found.
 */
public class SearchResults {
    private final List issues;

    public SearchResults(List issues) {
        this.issues = issues;
    }

    public List getIssues() {
        return issues;
    }
}

package com.atlassian.jira.event.issue;

import java.util.Map;

/**
 * Stand-in for JIRA's AbstractIssueEventListener: a listener that ignores what it does not override.
 */
public abstract class AbstractIssueEventListener {
    public void init(Map params) {
    }

    public void customEvent(IssueEvent event) {
    }
}

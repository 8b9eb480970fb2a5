package com.atlassian.jira.issue.util;

import com.atlassian.jira.issue.history.ChangeItemBean;

import java.util.List;

/**
 * Stand-in for JIRA's IssueChangeHolder: the change items of one issue update.
 */
public interface IssueChangeHolder {
    List getChangeItems();

    void addChangeItems(List changeItems);

    void addChangeItem(ChangeItemBean changeItem);
}

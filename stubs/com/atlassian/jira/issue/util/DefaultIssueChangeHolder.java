package com.atlassian.jira.issue.util;

import com.atlassian.jira.issue.history.ChangeItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for JIRA's DefaultIssueChangeHolder.
 */
public class DefaultIssueChangeHolder implements IssueChangeHolder {
    private final List changeItems = new ArrayList();

    public List getChangeItems() {
        return changeItems;
    }

    public void addChangeItems(List items) {
        changeItems.addAll(items);
    }

    public void addChangeItem(ChangeItemBean changeItem) {
        changeItems.add(changeItem);
    }
}

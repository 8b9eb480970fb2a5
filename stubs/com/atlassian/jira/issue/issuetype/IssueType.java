package com.atlassian.jira.issue.issuetype;

import org.ofbiz.core.entity.GenericValue;

/**
 * Stand-in for JIRA's IssueType: an id and a name, kept in its GenericValue.
 */
public class IssueType {
    private final GenericValue genericValue = new GenericValue();

    public IssueType(String id, String name) {
        genericValue.put("id", id);
        genericValue.put("name", name);
    }

    public String getId() {
        return (String) genericValue.get("id");
    }

    public String getName() {
        return (String) genericValue.get("name");
    }

    public GenericValue getGenericValue() {
        return genericValue;
    }
}

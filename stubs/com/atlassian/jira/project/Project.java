package com.atlassian.jira.project;

import org.ofbiz.core.entity.GenericValue;

/**
 * Stand-in for JIRA's Project: id, key and name, kept in its GenericValue.
 */
public class Project {
    private final GenericValue genericValue = new GenericValue();

    public Project(Long id, String key, String name) {
        genericValue.put("id", id);
        genericValue.put("key", key);
        genericValue.put("name", name);
    }

    public Long getId() {
        return (Long) genericValue.get("id");
    }

    public String getKey() {
        return (String) genericValue.get("key");
    }

    public GenericValue getGenericValue() {
        return genericValue;
    }
}

package com.atlassian.jira.issue.fields;

/**
 * Stand-in for JIRA's Field: an id and a name; fields sort by name.
 */
public class Field implements Comparable {
    private final String id;
    private final String name;

    public Field(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int compareTo(Object o) {
        return name.compareTo(((Field) o).getName());
    }
}

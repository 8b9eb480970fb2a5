package com.atlassian.jira.event.type;

/**
 * Stand-in for JIRA's EventType: an id and a name.
 */
public class EventType {
    private final Long id;
    private final String name;

    public EventType(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

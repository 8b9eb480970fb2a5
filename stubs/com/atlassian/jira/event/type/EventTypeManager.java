package com.atlassian.jira.event.type;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JIRA's EventTypeManager: the event types an administrator added, by id.
 */
public class EventTypeManager {
    private final Map eventTypes = new HashMap();

    public void addEventType(EventType eventType) {
        eventTypes.put(eventType.getId(), eventType);
    }

    public EventType getEventType(Long id) {
        return (EventType) eventTypes.get(id);
    }
}

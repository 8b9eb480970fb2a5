package com.atlassian.jira.event;

import com.atlassian.jira.event.issue.AbstractIssueEventListener;
import com.atlassian.jira.event.issue.IssueEvent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for JIRA's ListenerManager and its event dispatch: listeners are configured by name,
 * class name and params, as in JIRA 3's administration, and get the events of custom types.
 */
public class ListenerManager {
    private final Map listeners = new LinkedHashMap();

    public AbstractIssueEventListener createListener(String name, String className, Map params) throws Exception {
        AbstractIssueEventListener listener = (AbstractIssueEventListener) Class.forName(className).newInstance();
        listener.init(params);
        listeners.put(name, listener);
        return listener;
    }

    /** Hands an event of a custom (not system) type to every listener, as JIRA's dispatcher does. */
    public void dispatchCustomEvent(IssueEvent event) {
        for (Iterator i = listeners.values().iterator(); i.hasNext();) {
            ((AbstractIssueEventListener) i.next()).customEvent(event);
        }
    }
}

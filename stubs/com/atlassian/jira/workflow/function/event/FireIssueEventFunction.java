package com.atlassian.jira.workflow.function.event;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.event.ListenerManager;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.Issue;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;

import java.util.Map;

/**
 * Stand-in for JIRA's FireIssueEventFunction: the post-function by which a transition fires the
 * event type its eventTypeId arg names. The event types here are custom ones.
 */
public class FireIssueEventFunction implements FunctionProvider {
    public void execute(Map transientVars, Map args, PropertySet ps) {
        ListenerManager listenerManager = (ListenerManager) ComponentManager.getComponentInstanceOfType(ListenerManager.class);
        listenerManager.dispatchCustomEvent(new IssueEvent((Issue) transientVars.get("issue"), Long.valueOf((String) args.get("eventTypeId"))));
    }
}

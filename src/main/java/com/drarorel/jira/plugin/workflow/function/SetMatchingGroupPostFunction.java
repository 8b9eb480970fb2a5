/*
 * Reads three arguments, takes a user from the issue or the authentication context, scans that
 * user's groups in order and writes the first match into the target field through
 * FieldHelper.processField. Change items left in transientVars by earlier post-functions are
 * carried forward, so this function's change is added to theirs rather than replacing them.
 */
package com.drarorel.jira.plugin.workflow.function;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.drarorel.jira.plugin.workflow.WorkflowSetMatchingGroupFunctionPluginFactory;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.user.User;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowException;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Writes into the configured field the name of the first group of the configured user
 * (assignee, reporter or logged in user) that matches the configured regular expression.
 * Without an expression the user's first group is taken.
 */
public class SetMatchingGroupPostFunction implements FunctionProvider {
    private static final Logger log = Logger.getLogger(SetMatchingGroupPostFunction.class);

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        MutableIssue issue = (MutableIssue) transientVars.get("issue");

        String userField = (String) args.get(WorkflowSetMatchingGroupFunctionPluginFactory.TARGET_FIELD_USER);
        String fieldId = (String) args.get(WorkflowSetMatchingGroupFunctionPluginFactory.TARGET_FIELD_NAME);
        String pattern = (String) args.get(WorkflowSetMatchingGroupFunctionPluginFactory.TARGET_FIELD_VALUE);

        User user = null;
        // An unknown userField, or a role with nobody in it, leaves user null, and the function
        // returns with the field untouched.
        if ("assignee".equals(userField)) {
            user = issue.getAssignee();
        } else if ("reporter".equals(userField)) {
            user = issue.getReporter();
        } else if ("loggedinuser".equals(userField)) {
            user = ComponentManager.getInstance().getJiraAuthenticationContext().getUser();
        }
        if (user == null) {
            log.debug("No user in " + userField + ", " + fieldId + " is left as it is");
            return;
        }

        String matchingGroup = null;
        for (Object group : (List) user.getGroups()) {
            // A missing pattern, an empty one or the text null all take the first group. matches
            // needs the whole name to match: noc-.* accepts noc-east, but noc alone would not.
            if (pattern == null || pattern.length() == 0 || pattern.equals("null") || group.toString().matches(pattern)) {
                matchingGroup = group.toString();
                break;
            }
        }
        if (matchingGroup == null) {
            log.debug("No group of " + user.getName() + " matches " + pattern + ", " + fieldId + " is left as it is");
            return;
        }

        IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
        // The earlier items must be copied in first because the put at the end replaces
        // transientVars' changeItems with the holder's list.
        List changeItems = (List) transientVars.get("changeItems");
        if (changeItems != null)
            changeHolder.addChangeItems(changeItems);
        FieldHelper.processField(issue, fieldId, matchingGroup, changeHolder);

        transientVars.put("changeItems", changeHolder.getChangeItems());
    }
}

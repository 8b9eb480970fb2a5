/*
 * A project with no types set gives null here; JIRA falls back to its default scheme.
 */
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JIRA's IssueTypeSchemeManager: the issue types each project offers.
 */
public class IssueTypeSchemeManager {
    private final Map schemes = new HashMap();

    public void setIssueTypesForProject(Project project, Collection issueTypes) {
        schemes.put(project.getId(), new ArrayList(issueTypes));
    }

    public Collection getIssueTypesForProject(Project project) {
        return (Collection) schemes.get(project.getId());
    }
}

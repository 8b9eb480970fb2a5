package com.atlassian.jira.issue.search.parameters.lucene;

/**
 * Stand-in for JIRA's ProjectParameter: issues of one project.
 */
public class ProjectParameter {
    private final Long projectId;

    public ProjectParameter(Long projectId) {
        this.projectId = projectId;
    }

    public Long getProjectId() {
        return projectId;
    }
}

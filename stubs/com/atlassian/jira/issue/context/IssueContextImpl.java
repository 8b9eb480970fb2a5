package com.atlassian.jira.issue.context;

import org.ofbiz.core.entity.GenericValue;

/**
 * Stand-in for JIRA's IssueContextImpl. Every custom field here has one global configuration,
 * so the context is not read.
 */
public class IssueContextImpl implements IssueContext {
    public IssueContextImpl(GenericValue project, GenericValue issueType) {
    }
}

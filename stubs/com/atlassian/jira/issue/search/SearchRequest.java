package com.atlassian.jira.issue.search;

import com.atlassian.jira.issue.search.parameters.lucene.ProjectParameter;
import com.opensymphony.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for JIRA's SearchRequest: the parameters an issue must match.
 */
public class SearchRequest {
    private final List parameters = new ArrayList();

    /**
     * The user is ignored in this stub, while JIRA's SearchRequest keeps it as the request's
     * owner.
     */
    public SearchRequest(User user) {
    }

    public void addParameter(ProjectParameter parameter) {
        parameters.add(parameter);
    }

    public List getParameters() {
        return parameters;
    }
}

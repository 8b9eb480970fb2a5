package com.atlassian.jira.issue.search;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.search.parameters.lucene.ProjectParameter;
import com.atlassian.jira.web.bean.PagerFilter;
import com.opensymphony.user.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for JIRA's SearchProvider: the stored issues that match every parameter of the request.
 */
public class SearchProvider {
    private final IssueManager issueManager;

    public SearchProvider(IssueManager issueManager) {
        this.issueManager = issueManager;
    }

    /**
     * Searcher and pager are ignored here, unlike JIRA, which pages results and hides issues the
     * searcher cannot browse.
     */
    public SearchResults search(SearchRequest request, User searcher, PagerFilter pager) throws SearchException {
        List found = new ArrayList();
        for (Iterator i = issueManager.getIssueObjects().iterator(); i.hasNext();) {
            Issue issue = (Issue) i.next();
            boolean matches = true;
            for (Iterator p = request.getParameters().iterator(); p.hasNext();) {
                matches &= ((ProjectParameter) p.next()).getProjectId().equals(issue.getProjectObject().getId());
            }
            if (matches)
                found.add(issue);
        }
        return new SearchResults(found);
    }
}

package com.atlassian.jira.web.bean;

/**
 * Stand-in for JIRA's PagerFilter. Searches here are never paged, so only the unlimited filter exists.
 */
public class PagerFilter {
    private PagerFilter() {
    }

    public static PagerFilter getUnlimitedFilter() {
        return new PagerFilter();
    }
}

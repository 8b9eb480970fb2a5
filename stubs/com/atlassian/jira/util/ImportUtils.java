package com.atlassian.jira.util;

/**
 * Stand-in for JIRA's ImportUtils: whether changed issues are indexed. Searches here read the
 * stored issues, so the flag is only kept.
 */
public class ImportUtils {
    private static boolean indexIssues = true;

    public static boolean isIndexIssues() {
        return indexIssues;
    }

    public static void setIndexIssues(boolean index) {
        indexIssues = index;
    }
}

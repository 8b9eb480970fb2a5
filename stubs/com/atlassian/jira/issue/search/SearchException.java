package com.atlassian.jira.issue.search;

/**
 * Stand-in for JIRA's SearchException: a search could not be run.
 */
public class SearchException extends Exception {
}

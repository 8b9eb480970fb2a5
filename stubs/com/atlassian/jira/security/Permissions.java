package com.atlassian.jira.security;

/**
 * Stand-in for JIRA's Permissions: the permission ids, with JIRA's values.
 */
public class Permissions {
    public static final int CREATE_ISSUE = 11;
}

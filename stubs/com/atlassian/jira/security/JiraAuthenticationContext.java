package com.atlassian.jira.security;

import com.opensymphony.user.User;

/**
 * Stand-in for JIRA's JiraAuthenticationContext: the user logged in to the host.
 */
public class JiraAuthenticationContext {
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

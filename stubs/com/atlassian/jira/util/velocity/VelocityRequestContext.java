package com.atlassian.jira.util.velocity;

/**
 * Stand-in for JIRA's VelocityRequestContext: the base URL pages link to.
 */
public class VelocityRequestContext {
    private final String baseUrl;

    public VelocityRequestContext(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}

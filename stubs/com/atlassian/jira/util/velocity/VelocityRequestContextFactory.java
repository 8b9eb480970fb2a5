package com.atlassian.jira.util.velocity;

import com.atlassian.jira.config.properties.ApplicationProperties;

/**
 * Stand-in for JIRA's VelocityRequestContextFactory: outside a request, the base URL is the
 * jira.baseurl setting.
 */
public class VelocityRequestContextFactory {
    private final ApplicationProperties applicationProperties;

    public VelocityRequestContextFactory(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    public VelocityRequestContext getJiraVelocityRequestContext() {
        return new VelocityRequestContext(applicationProperties.getString("jira.baseurl"));
    }
}

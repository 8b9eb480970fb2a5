package com.atlassian.jira.portal;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.plugin.ModuleDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JIRA's PortletImpl: renders the portlet module's view with the portlet's params.
 */
public abstract class PortletImpl {
    protected final JiraAuthenticationContext authenticationContext;
    protected final PermissionManager permissionManager;
    protected final ApplicationProperties applicationProperties;
    private ModuleDescriptor descriptor;

    public PortletImpl(JiraAuthenticationContext authenticationContext, PermissionManager permissionManager,
                       ApplicationProperties applicationProperties) {
        this.authenticationContext = authenticationContext;
        this.permissionManager = permissionManager;
        this.applicationProperties = applicationProperties;
    }

    public void init(ModuleDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Subclasses start from an empty map here, while JIRA's PortletImpl fills it first with common
     * params such as the portlet and user.
     */
    protected Map getVelocityParams(PortletConfiguration portletConfiguration) {
        return new HashMap();
    }

    public String getViewHTML(PortletConfiguration portletConfiguration) {
        return descriptor.getHtml("view", getVelocityParams(portletConfiguration));
    }
}

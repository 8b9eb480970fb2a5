/*
 * Builds the template parameters for a dashboard portlet that creates issues in one configured
 * project. It reads the project, action and transition settings from the portlet configuration and
 * looks up the project. A missing project yields a warning parameter. Otherwise, if the current
 * user may create issues there, it adds the project, its issue types and the action settings.
 */
package com.drarorel.jira.plugin.portlet;

import com.atlassian.configurable.ObjectConfigurationException;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.portal.PortletConfiguration;
import com.atlassian.jira.portal.PortletImpl;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;

import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class QuickCreateIssuePortlet extends PortletImpl {

	private final static Logger log = Logger.getLogger(QuickCreateIssuePortlet.class);

	private ProjectManager projectManager;
	private IssueTypeSchemeManager issueTypeSchemeManager;

	/**
	 * The base class keeps the authentication context and permission manager that
	 * getVelocityParams uses as inherited fields.
	 */
	public QuickCreateIssuePortlet(JiraAuthenticationContext authenticationContext,
			ApplicationProperties applicationProperties, ProjectManager projectManager,
			PermissionManager permissionManager, IssueTypeSchemeManager issueTypeSchemeManager) {
		super(authenticationContext, permissionManager, applicationProperties);
		this.projectManager = projectManager;
		this.issueTypeSchemeManager = issueTypeSchemeManager;
	}

	@Override
	protected Map getVelocityParams(PortletConfiguration portletConfiguration) {

		Map params = super.getVelocityParams(portletConfiguration);

		try {
			final String projectId = portletConfiguration.getProperty("projectid");
			final String actionId = portletConfiguration.getProperty("actionid");
			final String actionName = portletConfiguration.getProperty("actionname");
			final String transitionId = portletConfiguration.getProperty("transitionid");

			// Project will be null if the selected project has been deleted
			Project project = projectManager.getProjectObj(new Long(projectId));

			// A missing project skips the permission check, so the template gets only the bad id
			// and the user.
			if (project == null) {
				// add the 'invalid reference warning' parameters
				params.put("invalidProjectReference", projectId);
				params.put("user", authenticationContext.getUser());
			}
			else if (permissionManager.hasPermission(Permissions.CREATE_ISSUE, project, authenticationContext.getUser())) {
				// Users without create permission get only the base parameters, with no project or
				// issue types.
				Collection issueTypes = issueTypeSchemeManager.getIssueTypesForProject(project);
				params.put("project", project);
				params.put("actionid", actionId);
				params.put("actionname", actionName);
				params.put("issueTypes", issueTypes);
				// only add the transition when one is given
				if (!"".equals(transitionId))
					params.put("transitionid", transitionId);
				// The portlet itself is passed so the template can call its methods.
				params.put("portlet", this);
			}
		} catch (ObjectConfigurationException e) {
			// On a configuration read failure, the base parameters are still returned after
			// logging.
			log.error(e, e);
		}

		return params;
	}
}

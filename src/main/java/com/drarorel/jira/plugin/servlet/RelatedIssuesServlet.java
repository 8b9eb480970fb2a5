/*
 * Answers a GET request with the related-issues output of a custom field for one issue, produced
 * by RelatedIssuesService. init fetches that service once from Jira's Pico container, and doGet
 * reuses it on each request. doGet looks up the issue and field from the request, resolves the
 * field's configuration for the issue's project and type to get its options, and writes the
 * service's result. Nothing is written when the issue or field is not found or the field is not a
 * custom field.
 */
package com.drarorel.jira.plugin.servlet;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.ManagerFactory;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.context.IssueContextImpl;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.drarorel.jira.plugin.service.RelatedIssuesService;
import com.opensymphony.user.User;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.picocontainer.PicoContainer;

public class RelatedIssuesServlet extends HttpServlet {

    private final Logger log = Logger.getLogger(this.getClass());
    /**
     * Filled on the first request from the application's base URL and then kept for the servlet's
     * lifetime.
     */
    private String baseUrl;
    private RelatedIssuesService relatedIssuesService;

    @Override
    public void init() {
        try {
            // A failure in super.init is only logged, so the service lookup below still runs.
            super.init();
        } catch (Exception e) {
            log.error("Error initializing servlet", e);
        }
        ComponentManager cman = ComponentManager.getInstance();
        PicoContainer pico = cman.getContainer();
        // One service instance is shared by all requests; doGet relies on it having been resolved
        // here.
        relatedIssuesService = (RelatedIssuesService) pico.getComponentInstance(RelatedIssuesService.class);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        try {
            PrintWriter out = resp.getWriter();
            if (baseUrl == null) {
                baseUrl = new VelocityRequestContextFactory(ComponentManager.getInstance().getApplicationProperties()).getJiraVelocityRequestContext().getBaseUrl();
            }
            String issueId = req.getParameter("issue");
            String cfId = req.getParameter("field");
            // Boolean.parseBoolean yields false for an absent value or anything other than "true"
            // in any case, so both flags default to off.
            boolean editMode = Boolean.parseBoolean(req.getParameter("edit"));
            boolean all = Boolean.parseBoolean(req.getParameter("all"));

            Issue issue = getIssueManager().getIssueObject(issueId);
            Field field = FieldHelper.getFieldFromKey(cfId);
            if (field != null && issue != null && field instanceof CustomField) {
                CustomField cf = (CustomField) field;

                // Get the Config for this type of Issue
                IssueContextImpl issueContext = new IssueContextImpl(issue.getProject(), issue.getIssueType());
                // The configuration is chosen by the issue's project and type, so the options
                // match that context.
                FieldConfig fieldConfig = cf.getRelevantConfig(issueContext);
                // Get Options
                Options options = getOptionsManager().getOptions(fieldConfig);

                // all=true lifts the limit; otherwise the service output is capped at 10 issues.
                if (all) {
                    out.append(relatedIssuesService.getRelatedIssues(editMode, options, issue, RelatedIssuesService.UNLIMITED));
                } else {
                    out.append(relatedIssuesService.getRelatedIssues(editMode, options, issue, 10));
                }
            }
        } catch (IOException ex) {
            // An IOException from getting or writing to the writer is only logged; the response is
            // left as it is.
            log.error("Error writing related issues", ex);
        }
    }

    private IssueManager getIssueManager() {
        return ComponentManager.getInstance().getIssueManager();
    }

    private OptionsManager getOptionsManager() {
        return ManagerFactory.getOptionsManager();
    }

    private SearchProvider getSearchProvider() {
        return ComponentManager.getInstance().getSearchProvider();
    }

    private User getRemoteUser() {
        return ComponentManager.getInstance().getJiraAuthenticationContext().getUser();
    }
}

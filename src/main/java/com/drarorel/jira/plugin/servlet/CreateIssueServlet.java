/*
 * Handles a form POST that creates a Jira issue in the project named by the "project" parameter,
 * optionally runs a workflow transition on it, and then either redirects or prints an HTML error
 * page. Every problem along the way is appended as HTML to one shared buffer, and whether that
 * buffer is empty decides at the end whether a redirect happens or the error page is written.
 * Steps run in a fixed order: permission check, creation, optional transition, then a redirect
 * chosen by the "goto" parameter. Once the issue exists it stays created; later failures only add
 * messages and suppress the redirect.
 */
package com.drarorel.jira.plugin.servlet;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.IssueUtilsBean;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.ImportUtils;
import com.atlassian.jira.util.JiraUtils;
import com.atlassian.jira.workflow.WorkflowTransitionUtil;
import com.atlassian.jira.workflow.WorkflowTransitionUtilImpl;
import com.opensymphony.user.User;
import com.opensymphony.workflow.loader.ActionDescriptor;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.ofbiz.core.entity.GenericValue;

public class CreateIssueServlet extends HttpServlet {

    private final Logger log = Logger.getLogger(this.getClass());

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PrintWriter out = resp.getWriter();
        // Collects HTML-formatted messages from every step; an empty buffer is the condition for
        // redirecting and for skipping the error page.
        StringBuffer errorSB = new StringBuffer();

        String projectKey = req.getParameter("project");
        // Passed to the new issue as given; its validity is left to createIssue to reject.
        String issueType = req.getParameter("issuetype");

        // Prüfe Berechtigung
        ProjectManager projectManager = ComponentManager.getInstance().getProjectManager();
        Project project = projectManager.getProjectObjByKey(projectKey);
        if (project != null) {
            PermissionManager permissionManager = ComponentManager.getInstance().getPermissionManager();
            // The same current user is checked here, set as reporter and passed to createIssue.
            if (permissionManager.hasPermission(Permissions.CREATE_ISSUE, project, getRemoteUser())) {
                IssueFactory issueFactory = ComponentManager.getInstance().getIssueFactory();
                // A blank issue from the factory; only project, type, summary and reporter are
                // filled in before creation.
                MutableIssue newIssue = issueFactory.getIssue();
                newIssue.setProject(project.getGenericValue());
                newIssue.setIssueTypeId(issueType);
                if (req.getParameter("summary") != null) {
                    newIssue.setSummary(req.getParameter("summary"));
                }
                newIssue.setReporter(getRemoteUser());

                // createIssue takes its input as a map with the populated MutableIssue under the
                // "issue" key.
                Map<String, MutableIssue> issueMap = new HashMap<String, MutableIssue>();
                issueMap.put("issue", newIssue);

                IssueManager issueManager = ComponentManager.getInstance().getIssueManager();

                // Stays null when creation fails, which skips the transition and redirect so only
                // the error page is sent.
                GenericValue createdIssue = null;
                try {
                    createdIssue = issueManager.createIssue(getRemoteUser(), issueMap);
                } catch (CreateException e) {
                    log.error("Error creating issue", e);
                    errorSB.append("Error creating issue: ").append(e.getMessage()).append("<br>");
                }
                if (createdIssue != null) {
                    // Transition durchfuehren (ggf.)
                    IssueUtilsBean issueUtils = (IssueUtilsBean) JiraUtils.loadComponent(IssueUtilsBean.class);
                    // Re-reads the stored issue so its key and status reflect what createIssue
                    // saved.
                    MutableIssue issue = issueFactory.getIssue(createdIssue);
                    log.debug("Created issue: " + issue.getKey() + " - " + issue.getSummary() + " --- " + issue.getStatusObject().getName());

                    // The transition runs only when a non-empty "transition" parameter is present.
                    if (req.getParameter("transition") != null && req.getParameter("transition").length() > 0) {
                        // Stays -1 when parsing fails; the else-if below skips its "not valid"
                        // message for -1, so a parse failure is reported only once.
                        int transitionActionId = -1;
                        try {
                            transitionActionId = Integer.parseInt(req.getParameter("transition"));
                        } catch (NumberFormatException e) {
                            log.debug("Could not parse transition action id", e);
                            errorSB.append("Could not parse the transition action id. Issue <a href=\"");
                            errorSB.append(req.getContextPath()).append("/browse/").append(issue.getKey());
                            errorSB.append("\">").append(issue.getKey());
                            errorSB.append("</a> was created but not transitioned.<br>");
                        }
                        // Fehlermeldung, falls Transition nicht moeglich ist
                        Map availableActions = issueUtils.loadAvailableActions(issue);
                        boolean actionIsValid = false;
                        for (Object obj : availableActions.values()) {
                            if (((ActionDescriptor) obj).getId() == transitionActionId) {
                                actionIsValid = true;
                            }
                        }

                        if (actionIsValid) {
                            WorkflowTransitionUtil workflowUtils = (WorkflowTransitionUtil) JiraUtils.loadComponent(WorkflowTransitionUtilImpl.class);

                            // The current indexing flag is saved, switched on so the transition's
                            // changes are indexed, and restored once the transition has run.
                            boolean wasIndexing = ImportUtils.isIndexIssues();
                            ImportUtils.setIndexIssues(true);

                            workflowUtils.setIssue(issue);
                            workflowUtils.setUsername(getRemoteUser() != null ? getRemoteUser().getName() : null);
                            workflowUtils.setAction(transitionActionId);

                            // The transition's field values hold only the issue type id and the
                            // summary, both taken from the created issue.
                            workflowUtils.setParams(getPopulatedFieldValuesHolder(issue));
                            // Transition ausfuehren
                            ErrorCollection errors = workflowUtils.validate();
                            if (errors.hasAnyErrors()) {
                                log.debug("Transition validation errors: " + errors);
                                errorSB.append("Transition validation errors: ").append(errors).append("<br>");
                            } else {
                                errors = workflowUtils.progress();
                                if (errors.hasAnyErrors()) {
                                    log.debug("Transition errors: " + errors);
                                    errorSB.append("Transition errors: ").append(errors).append("<br>");
                                }
                            }

                            // Revert index setting
                            ImportUtils.setIndexIssues(wasIndexing);
                        } else if (transitionActionId != -1) {
                            errorSB.append("The configured transition action id ").append(transitionActionId);
                            errorSB.append(" is not valid for issue <a href=\"");
                            errorSB.append(req.getContextPath()).append("/browse/").append(issue.getKey());
                            errorSB.append("\">").append(issue.getKey());
                            errorSB.append("</a>. The issue was created but not transitioned.<br>");
                        }
                    }
                    // Redirect
                    String redirectGoto = req.getParameter("goto");
                    if ("workflow".equals(redirectGoto)) {
                        int actionId = -1;
                        try {
                            // A missing "action" parameter also lands in the catch, because
                            // Integer.parseInt rejects null with a NumberFormatException.
                            actionId = Integer.parseInt(req.getParameter("action"));
                        } catch (NumberFormatException e) {
                            log.debug("Could not parse action id", e);
                            errorSB.append("Could not parse the action id. Issue <a href=\"");
                            errorSB.append(req.getContextPath()).append("/browse/").append(issue.getKey());
                            errorSB.append("\">").append(issue.getKey());
                            errorSB.append("</a> was created but can not redirect to the details of the issue.<br>");
                        }
                        // Fehlermeldung, falls Aktion nicht moeglich ist
                        Map availableActions = issueUtils.loadAvailableActions(issue);
                        boolean actionIsValid = false;
                        for (Object obj : availableActions.values()) {
                            if (((ActionDescriptor) obj).getId() == actionId) {
                                actionIsValid = true;
                            }
                        }
                        // The redirect happens only if the action is offered and no earlier step,
                        // including a failed transition, added a message; otherwise the messages
                        // are shown instead.
                        if (actionIsValid && errorSB.length() == 0) {
                            resp.sendRedirect(req.getContextPath() + "/secure/WorkflowUIDispatcher.jspa?id=" + issue.getId() + "&action=" + actionId);
                        } else if (!actionIsValid && actionId != -1) {
                            errorSB.append("The configured action id ").append(actionId);
                            errorSB.append(" is not valid for issue <a href=\"");
                            errorSB.append(req.getContextPath()).append("/browse/").append(issue.getKey());
                            errorSB.append("\">").append(issue.getKey());
                            errorSB.append("</a>. The issue was created but can not redirect to the details of the issue.<br>");
                        }
                    } else {
                        if (issue != null && errorSB.length() == 0) {
                            // encodeRedirectURL may add the session id to the browse URL when the
                            // client does not keep cookies.
                            resp.sendRedirect(resp.encodeRedirectURL(req.getContextPath() + "/browse/" + issue.getKey()));
                        }
                    }
                }
            } else {
                errorSB.append("You do not have permission to create issues in project ");
                errorSB.append(project.getKey()).append(".<br>");
            }
            // Reached on every path where the project exists; the page body is written only when
            // some step added a message.
            resp.setContentType("text/html");

            if (errorSB.length() > 0) {
                getErrorHtml(errorSB, out);
                out.close();
            }
        } else {
            resp.setContentType("text/html");
            // An unknown or missing project key ends here with only the "no project" message.
            getErrorHtml(errorSB.append("There is no project with this key.<br>"), out);
        }
    }

    /**
     * Wraps the collected messages in a minimal HTML page; the messages already contain markup
     * such as links and line breaks and are written as they are.
     */
    private void getErrorHtml(StringBuffer sb, PrintWriter out) {
        out.println("<html><head><title>Error</title></head><body><p>");
        out.append(sb);
        out.println("</p></body></html>");
    }

    /**
     * Current user from Jira's authentication context; it can be null, which is why the
     * transition's username is guarded.
     */
    private User getRemoteUser() {
        return ComponentManager.getInstance().getJiraAuthenticationContext().getUser();
    }

    /**
     * Keys match the request parameter names read in doPost, with values taken from the issue
     * rather than from the request.
     */
    private Map getPopulatedFieldValuesHolder(Issue issue) {
        Map fieldValuesHolder = new HashMap();

        fieldValuesHolder.put("issuetype", issue.getIssueTypeObject().getId());
        fieldValuesHolder.put("summary", issue.getSummary());
        return fieldValuesHolder;
    }
}

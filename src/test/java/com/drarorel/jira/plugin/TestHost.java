package com.drarorel.jira.plugin;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.JiraUtils;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowTransitionUtil;
import com.atlassian.jira.workflow.WorkflowTransitionUtilImpl;
import com.atlassian.plugin.PluginManager;
import com.opensymphony.user.User;
import com.opensymphony.workflow.loader.ActionDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * A fresh stand-in JIRA with the plugin loaded from its descriptor, a project TTS with issue
 * type 1, a user fred and a workflow Open -(11 Close)-> Closed.
 */
public class TestHost {
    public final PluginManager plugins = new PluginManager();
    public final Project project;
    public final User user = new User("fred", "Fred Admin");
    public final ActionDescriptor close;

    public TestHost() throws Exception {
        // The reset has to come before the plugin load, so the modules and the steps, types and
        // project below land in an empty component set rather than one an earlier test filled.
        ComponentManager.reset();
        plugins.load();
        WorkflowManager workflow = (WorkflowManager) get(WorkflowManager.class);
        workflow.addStep(1, "Open");
        workflow.addStep(2, "Closed");
        // Action 11 leads from step 1 (Open) to step 2 (Closed). The servlet tests post
        // transition=11 and action=11 and rely on this id.
        close = workflow.addAction(1, 11, "Close", 2);
        ((ConstantsManager) get(ConstantsManager.class)).addIssueType("1", "Incident");
        project = ((ProjectManager) get(ProjectManager.class)).createProject("TTS", "Trouble Tickets");
        // The logged-in user is the same object as the reporter set in issue(), so reporter and
        // logged-in-user lookups in workflow functions find the same groups.
        ComponentManager.getInstance().getJiraAuthenticationContext().setUser(user);
    }

    public static Object get(Class clazz) {
        return ComponentManager.getComponentInstanceOfType(clazz);
    }

    /** A custom field of the plugin's type module, or of a JIRA type class. */
    public CustomField field(String name, Object moduleKeyOrTypeClass) {
        // A Class argument builds a JIRA type. Anything else must be a String module key, or the
        // cast throws ClassCastException.
        CustomFieldType type = (CustomFieldType) (moduleKeyOrTypeClass instanceof Class
                ? JiraUtils.loadComponent((Class) moduleKeyOrTypeClass)
                : plugins.getModule((String) moduleKeyOrTypeClass).getModule());
        return ((CustomFieldManager) get(CustomFieldManager.class)).createCustomField(name, type);
    }

    /** Form params as a browser posts them: name, value, name, value... */
    public static Map form(String... namesAndValues) {
        Map form = new HashMap();
        // Arguments are name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        // Each value is wrapped in a one-element String array, the shape of a request parameter
        // map.
        for (int i = 0; i < namesAndValues.length; i += 2)
            form.put(namesAndValues[i], new String[] { namesAndValues[i + 1] });
        return form;
    }

    /** A new issue of the project, stored with the custom field values given: field, value... */
    public MutableIssue issue(Object... fieldsAndValues) throws Exception {
        MutableIssue issue = new MutableIssue();
        issue.setProject(project.getGenericValue());
        issue.setIssueTypeId("1");
        issue.setSummary("Router down");
        issue.setReporter(user);
        // Values are set before createIssue so they are stored with the issue. A later pair for
        // the same field replaces an earlier one.
        for (int i = 0; i < fieldsAndValues.length; i += 2)
            issue.setCustomFieldValue((CustomField) fieldsAndValues[i], fieldsAndValues[i + 1]);
        Map fields = new HashMap();
        fields.put("issue", issue);
        ((IssueManager) get(IssueManager.class)).createIssue(user, fields);
        return issue;
    }

    /** Runs the Close action on the issue: its validators' errors, else its post-functions' errors. */
    public ErrorCollection close(MutableIssue issue) {
        WorkflowTransitionUtil transition = (WorkflowTransitionUtil) JiraUtils.loadComponent(WorkflowTransitionUtilImpl.class);
        transition.setIssue(issue);
        transition.setAction(close.getId());
        ErrorCollection errors = transition.validate();
        // Post-functions run only when validation found no errors, so a refused close leaves the
        // status Open.
        return errors.hasAnyErrors() ? errors : transition.progress();
    }
}

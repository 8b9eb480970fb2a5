/*
 * Renders the quickcreateissue portlet from a PortletConfiguration built in view. One test checks
 * the full form printed when the user may create issues in the project. The other checks the
 * messages shown to a user without that right and for a project id that no longer exists.
 */
package com.drarorel.jira.plugin.portlet;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.portal.PortletConfiguration;
import com.atlassian.jira.portal.PortletImpl;
import com.atlassian.jira.security.PermissionManager;
import com.drarorel.jira.plugin.TestHost;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class QuickCreateIssuePortletTest {

    /**
     * The action id and button label are the same for every call, and only the project and
     * transition vary.
     */
    private static String view(TestHost host, Object projectId, String transitionId) {
        Map properties = new HashMap();
        properties.put("projectid", String.valueOf(projectId));
        properties.put("actionid", "11");
        properties.put("actionname", "Close at once");
        properties.put("transitionid", transitionId);
        PortletImpl portlet = (PortletImpl) host.plugins.getModule("quickcreateissue").getModule();
        return portlet.getViewHTML(new PortletConfiguration(properties)).trim();
    }

    @Test
    public void showsTheFormThatCreatesAnIssueAndOpensTheAction() throws Exception {
        TestHost host = new TestHost();
        // The group membership, the project permission and the issue type scheme together give the
        // user a form that lists Incident.
        host.user.addToGroup("jira-users");
        ((PermissionManager) TestHost.get(PermissionManager.class)).addPermission(11, host.project, "jira-users");
        ((IssueTypeSchemeManager) TestHost.get(IssueTypeSchemeManager.class)).setIssueTypesForProject(host.project,
                Collections.singleton(((ConstantsManager) TestHost.get(ConstantsManager.class)).getIssueTypeObject("1")));
        String baseUrl = ((ApplicationProperties) TestHost.get(ApplicationProperties.class)).getString("jira.baseurl");

        // The form posts to the createissue servlet with the project key, the chosen transition,
        // goto=workflow and the action id, and the button is labelled with actionname.
        assertEquals("<form method=\"post\" action=\"" + baseUrl + "/plugins/servlet/createissue\">\n"
                + "<input type=\"hidden\" name=\"project\" value=\"TTS\">\n"
                + "<select name=\"issuetype\"><option value=\"1\">Incident</option></select>\n"
                + "<input type=\"text\" name=\"summary\">\n"
                + "<input type=\"hidden\" name=\"transition\" value=\"21\">\n"
                + "<input type=\"hidden\" name=\"goto\" value=\"workflow\">\n"
                + "<input type=\"hidden\" name=\"action\" value=\"11\">\n"
                + "<input type=\"submit\" value=\"Close at once\">\n"
                + "</form>", view(host, host.project.getId(), "21"));
    }

    @Test
    public void showsNoFormWithoutPermissionAndWarnsOfADeletedProject() throws Exception {
        TestHost host = new TestHost();

        // Without the permission, no form is printed.
        assertEquals("<p>You do not have permission to create issues in this project.</p>",
                view(host, host.project.getId(), ""));
        // The unknown id is repeated in the message.
        assertEquals("<p>The project configured for this portlet (id 99999) no longer exists. Please edit the portlet's configuration.</p>",
                view(host, "99999", ""));
    }
}

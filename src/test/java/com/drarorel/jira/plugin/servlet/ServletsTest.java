/*
 * Drives the relatedissues and createissue servlets over real HTTP connections against one
 * TestHost that every test shares. The host is started once, and its plugins are stopped at the
 * end. Fred may create issues in TTS but not in OPS. Issues and workflow modules pile up across
 * tests, so newest takes the last issue stored. Related lists compare fields created in each test,
 * which earlier issues have no value for.
 */
package com.drarorel.jira.plugin.servlet;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.impl.TextCFType;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.drarorel.jira.plugin.TestHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServletsTest {
    private static TestHost host;
    private static Project other;
    private static String baseUrl;

    @BeforeClass
    public static void start() throws Exception {
        host = new TestHost();
        host.user.addToGroup("jira-users");
        ((PermissionManager) TestHost.get(PermissionManager.class)).addPermission(11, host.project, "jira-users");
        other = ((ProjectManager) TestHost.get(ProjectManager.class)).createProject("OPS", "Operations");
        baseUrl = ((ApplicationProperties) TestHost.get(ApplicationProperties.class)).getString("jira.baseurl");
        // From here on, the plugin's servlets are served under baseUrl.
        host.plugins.startServlets();
    }

    @AfterClass
    public static void stop() throws Exception {
        host.plugins.stop();
    }

    private static HttpURLConnection http(String servlet, String post) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(baseUrl + "/plugins/servlet/" + servlet).openConnection();
        // Redirects are not followed, so a test can read the 302 and its Location.
        http.setInstanceFollowRedirects(false);
        // A body turns the request into a POST of form data, and null keeps it a GET.
        if (post != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(post.getBytes("UTF-8"));
        }
        return http;
    }

    private static String body(HttpURLConnection http) throws Exception {
        // \A matches only at the start of the input, so next returns the whole body as one token.
        // An empty body would throw instead.
        return new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static String related(CustomField related, MutableIssue issue, String more) throws Exception {
        return body(http("relatedissues?issue=" + issue.getKey() + "&field=" + related.getId() + more, null));
    }

    private static CustomField relatedBy(CustomField compared) {
        // The option field id=2 gives the compared field a weight of 2 in the scoring.
        CustomField related = host.field("Related", "relatedissues");
        ((OptionsManager) TestHost.get(OptionsManager.class)).createOption(related.getRelevantConfig(null), compared.getId() + "=2");
        return related;
    }

    private static MutableIssue newest() {
        // Copies the stored issues and takes the last one, relying on creation order.
        List issues = new ArrayList(((IssueManager) TestHost.get(IssueManager.class)).getIssueObjects());
        return (MutableIssue) issues.get(issues.size() - 1);
    }

    @Test
    public void listsTheRelatedIssuesOfTheProjectBestFirst() throws Exception {
        CustomField equipment = host.field("Equipment", TextCFType.class);
        CustomField site = host.field("Site", TextCFType.class);
        CustomField related = relatedBy(equipment);
        // asked has several words in Equipment. Site is not weighted here, so the Berlin match
        // below adds nothing.
        MutableIssue asked = host.issue(equipment, "core router and switch", site, "Berlin");
        MutableIssue one = host.issue(equipment, "router");
        // both shares router and switch, while one shares only router, so both comes first.
        MutableIssue both = host.issue(equipment, "router, switch");
        // The summary is changed after storing, to show that markup is escaped in the list.
        both.setSummary("Router <down> & out");
        host.issue(equipment, "printer", site, "Berlin");
        // Same word as one, but moved to OPS, so it is left out as belonging to another project.
        host.issue(equipment, "router").setProject(other.getGenericValue());
        // printer, shares no word, and an empty value matches nothing.
        host.issue(equipment, "printer,");
        host.issue(equipment, "");

        // Only the two matches appear, best first, each linked to its browse page and followed by
        // its summary.
        assertEquals("<ul><li><a href=\"" + baseUrl + "/browse/" + both.getKey() + "\">" + both.getKey()
                + "</a> - Router &lt;down&gt; &amp; out</li><li><a href=\"" + baseUrl + "/browse/" + one.getKey()
                + "\">" + one.getKey() + "</a> - Router down</li></ul>", related(related, asked, ""));
    }

    @Test
    public void scoresTheSumOfAllWeightedFields() throws Exception {
        CustomField vendor = host.field("Vendor", TextCFType.class);
        CustomField model = host.field("Model", TextCFType.class);
        CustomField region = host.field("Region", TextCFType.class);
        CustomField site = host.field("Site", TextCFType.class);
        CustomField related = relatedBy(vendor);
        OptionsManager options = (OptionsManager) TestHost.get(OptionsManager.class);
        // The weights are vendor 2, model 2, region 2 and site 5.
        options.createOption(related.getRelevantConfig(null), model.getId() + "=2");
        options.createOption(related.getRelevantConfig(null), region.getId() + "=2");
        options.createOption(related.getRelevantConfig(null), site.getId() + "=5");
        MutableIssue asked = host.issue(vendor, "acme", model, "x100", region, "east", site, "Berlin");
        MutableIssue bySite = host.issue(site, "Berlin");
        // byThree scores 2+2+2=6 and bySite scores 5, so byThree must be listed first.
        MutableIssue byThree = host.issue(vendor, "acme", model, "x100", region, "east");

        String page = related(related, asked, "");
        // Searching for the key followed by < avoids hitting a longer key that starts with the
        // same text.
        assertTrue(page.indexOf(byThree.getKey() + "<") < page.indexOf(bySite.getKey() + "<"));
    }

    @Test
    public void showsTenOfManyAllOnAskingOrSaysNoneFound() throws Exception {
        CustomField cable = host.field("Cable", TextCFType.class);
        CustomField related = relatedBy(cable);
        MutableIssue asked = host.issue(cable, "fiber cut");
        // Eleven issues share the word fiber with asked.
        for (int i = 0; i < 11; i++)
            host.issue(cable, "fiber");

        String page = related(related, asked, "");
        // Past ten results, the page shows the range and the count, ten items and a link that
        // opens all of them.
        assertTrue(page.startsWith("<span>1 - 10 of 11</span><ul>"));
        assertEquals(10, page.split("<li>").length - 1);
        assertTrue(page.endsWith("<a href=\"#\" onClick=\"" + related.getId()
                + "_data.openRelatedIssuesWindow(); return false;\">Open all results in a new window</a>"));
        // all=true lists all eleven.
        assertEquals(11, related(related, asked, "&all=true").split("<li>").length - 1);
        // An issue without a value, asked with edit=true, gets this two-part message.
        assertEquals("<p>No related issues found.</p><p>Related issues are updated when the ticket is saved</p>",
                related(related, host.issue(), "&edit=true"));
    }

    @Test
    public void createsTheIssueAndOpensIt() throws Exception {
        // Posted like a browser form: %3C and %3E decode to angle brackets and + to a space.
        HttpURLConnection http = http("createissue", "project=TTS&issuetype=1&summary=Switch+%3Cdown%3E");

        // Success redirects to the new issue's browse page.
        assertEquals(302, http.getResponseCode());
        MutableIssue issue = newest();
        assertEquals(baseUrl + "/browse/" + issue.getKey(), http.getHeaderField("Location"));
        assertEquals("Switch <down>", issue.getSummary());
        assertEquals("Incident", issue.getIssueTypeObject().getName());
        // The reporter is the logged-in user set by the host.
        assertEquals(host.user, issue.getReporter());
    }

    @Test
    public void runsTheTransitionOrSaysWhyNot() throws Exception {
        CustomField group = host.field("Group", TextCFType.class);
        // This post-function stays on Close for every later request against the shared host.
        host.plugins.addWorkflowModule(host.close, "setmatchinggroup-function",
                TestHost.form("userField", "reporter", "fieldId", group.getId(), "fieldValue", "jira-.*"));
        String create = "project=TTS&issuetype=1&summary=Switch+down";

        // transition=11 runs Close right after creation, and its post-function writes the
        // reporter's group that matches jira-.*.
        assertEquals(302, http("createissue", create + "&transition=11").getResponseCode());
        assertEquals("Closed", newest().getStatusObject().getName());
        assertEquals("jira-users", group.getValue(newest()));
        // Once Description is required, the same request is refused and the body lists the
        // validation errors.
        host.plugins.addWorkflowModule(host.close, "requiredfields-validator", TestHost.form("description", "on"));
        assertTrue(body(http("createissue", create + "&transition=11")).contains(
                "Transition validation errors: [The following required fields have not been filled:, Description]"));
        // The issue is still created but stays Open.
        assertEquals("Open", newest().getStatusObject().getName());
        // An id that is not an action of the issue's step gets a message linking the new issue.
        assertTrue(body(http("createissue", create + "&transition=99")).contains(
                "The configured transition action id 99 is not valid for issue <a href=\"/browse/" + newest().getKey() + "\">"));
        // An id that is not a number is reported as one that cannot be parsed.
        assertTrue(body(http("createissue", create + "&transition=eleven")).contains("Could not parse the transition action id."));
        // goto=workflow with an action redirects to the workflow dispatcher for the new issue
        // instead of its browse page.
        String location = http("createissue", create + "&goto=workflow&action=11").getHeaderField("Location");
        assertEquals(baseUrl + "/secure/WorkflowUIDispatcher.jspa?id=" + newest().getId() + "&action=11", location);
        // OPS grants the user no permission, so creation there is refused.
        assertTrue(body(http("createissue", "project=OPS&issuetype=1&summary=Switch+down")).contains(
                "You do not have permission to create issues in project OPS."));
    }
}

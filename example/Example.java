/*
 * Runs the plugin once inside one JVM. main loads the plugin and starts the TTS server, and its
 * finally block stops both even when run throws. run first builds, in order, the state the later
 * steps read: logged-in user fred, project TTS with issue types 1 and 2, custom fields with
 * options, a three-step workflow carrying the plugin's validators and post-functions, and a
 * listener for event 10000. It then stores one issue directly, renders the portlet, posts the
 * create servlet's form, prints issue TTS-2's fields, queries the related-issues servlet and
 * prints what the TTS server received. The helpers share the static plugins field and the
 * ComponentManager singleton.
 */
import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.event.ListenerManager;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.event.type.EventTypeManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.MultiSelectCFType;
import com.atlassian.jira.issue.customfields.impl.TextCFType;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.portal.PortletConfiguration;
import com.atlassian.jira.portal.PortletImpl;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.util.JiraUtils;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.PluginManager;
import com.opensymphony.user.User;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import tts.TTSServer;

/**
 * The plugin's start. JIRA is what loads and calls the plugin, so this plays JIRA's part and no
 * more: it starts the stand-in host on loopback, loads the plugin from its descriptor, sets up
 * what an administrator would, then uses the plugin once as users do and prints what comes back.
 */
public class Example {
    /**
     * Shared by main, run and field: field finds custom field types among the modules that load
     * registers, so load must run before any field call.
     */
    private static final PluginManager plugins = new PluginManager();

    public static void main(String[] args) throws Exception {
        plugins.load();
        TTSServer ttsServer = new TTSServer();
        try {
            plugins.startServlets();
            run(ttsServer);
        } finally {
            plugins.stop();
            ttsServer.stop();
        }
    }

    private static void run(TTSServer ttsServer) throws Exception {
        // The administrator: a user in a group, a project with its issue types and permission
        User fred = new User("fred", "Fred Admin");
        fred.addToGroup("staff");
        fred.addToGroup("noc-east");
        // Later code that asks the authentication context for the user gets fred, who is in staff,
        // the group granted CREATE_ISSUE just below.
        ComponentManager.getInstance().getJiraAuthenticationContext().setUser(fred);
        ConstantsManager constants = (ConstantsManager) get(ConstantsManager.class);
        // IssueManager numbers a project's issues by counting those already stored, so the ticket
        // stored directly below becomes TTS-1 and the next one TTS-2, the key read back after the
        // POST.
        Project project = ((ProjectManager) get(ProjectManager.class)).createProject("TTS", "Trouble Tickets");
        ((IssueTypeSchemeManager) get(IssueTypeSchemeManager.class)).setIssueTypesForProject(project,
                Arrays.asList(constants.addIssueType("1", "Incident"), constants.addIssueType("2", "Maintenance")));
        ((PermissionManager) get(PermissionManager.class)).addPermission(Permissions.CREATE_ISSUE, project, "staff");

        // One custom field of each of the plugin's types, and the JIRA fields the workflow needs
        CustomField notes = field("Notes", "historytext");
        // A string argument is a plugin module key, so these fields use the plugin's own types.
        CustomField outages = field("Outages", "multipleoutage");
        CustomField totalOutage = field("Total outage", "totaloutage");
        field("Notify management", "notifymanagement");
        field("Scope", "scopeselect");
        CustomField hider = field("Hidden fields", "fieldhider");
        CustomField window = field("Problem window", "horizontalfields");
        CustomField related = field("Related issues", "relatedissues");
        // A class argument is built through JiraUtils.loadComponent, giving plain JIRA types that
        // the workflow modules below are given by field id.
        CustomField noOutage = field("No outage", MultiSelectCFType.class);
        CustomField group = field("NOC group", TextCFType.class);
        CustomField maintenanceStart = field("Maintenance start", DateTimeCFType.class);
        CustomField maintenanceEnd = field("Maintenance end", DateTimeCFType.class);
        CustomField dueDate = field("Due", DateTimeCFType.class);
        CustomField problemStart = field("Problem start", DateTimeCFType.class);
        CustomField problemEnd = field("Problem end", DateTimeCFType.class);
        CustomField manualStart = field("Manual start", DateTimeCFType.class);
        CustomField manualEnd = field("Manual end", DateTimeCFType.class);
        CustomField nextAction = field("Next action duetime", DateTimeCFType.class);
        option(hider, manualStart.getId() + "=Manual start");
        option(window, problemStart.getId() + "=Start");
        option(window, problemEnd.getId() + "=End");
        option(related, group.getId() + "=2");
        option(related, "updated=1");
        option(related, "updated_decay=7");

        // The workflow: Open -(11 Start Progress)-> In Progress -(21 Resolve)-> Resolved
        WorkflowManager workflow = (WorkflowManager) get(WorkflowManager.class);
        // Step ids double as status ids: ConstantsManager turns a status id back into the step
        // with that id, so an issue in status 3 reads as In Progress.
        workflow.addStep(1, "Open");
        workflow.addStep(3, "In Progress");
        workflow.addStep(5, "Resolved");
        // addAction takes the step it leaves, the action id, a name and the step it leads to; ids
        // 11 and 21 are the ones the portlet properties and the POST body pass.
        ActionDescriptor start = workflow.addAction(1, 11, "Start Progress", 3);
        ActionDescriptor resolve = workflow.addAction(3, 21, "Resolve", 5);
        plugins.addWorkflowModule(start, "requiredfields-validator", form("summary", "selected"));
        plugins.addWorkflowModule(start, "nextactionduetime-validator", form("datetimeId", nextAction.getId()));
        plugins.addWorkflowModule(start, "autofillproblem-function", form("manualStartId", manualStart.getId(),
                "manualEndId", manualEnd.getId(), "startId", problemStart.getId(), "endId", problemEnd.getId(), "outagesId", outages.getId()));
        plugins.addWorkflowModule(start, "calculatetotaloutage-function", form("sourceFieldId", outages.getId(), "targetFieldId", totalOutage.getId()));
        // Fred is in staff and noc-east, and only noc-east matches noc-.* as a whole name, so this
        // function writes noc-east into NOC group when Start Progress runs.
        plugins.addWorkflowModule(start, "setmatchinggroup-function", form("userField", "reporter", "fieldId", group.getId(), "fieldValue", "noc-.*"));
        plugins.addWorkflowModule(start, "autopopulateduedate-function", form("issueTypeId", "2", "dueDateId", dueDate.getId(), "maintenanceStartId", maintenanceStart.getId()));
        plugins.addWorkflowModule(resolve, "outage-validator", form("outageFieldId", outages.getId(), "checkboxId", noOutage.getId()));
        plugins.addWorkflowModule(resolve, "problem-validator", form("problemStartId", problemStart.getId(), "problemEndId", problemEnd.getId(),
                "maintenanceStartId", maintenanceStart.getId(), "maintenanceEndId", maintenanceEnd.getId(), "outagesId", outages.getId(), "requireEnd", "true"));
        // A class-type post-function raising event 10000 after Start Progress; the event type and
        // TTS listener registered below use that same id.
        FunctionDescriptor fireEvent = new FunctionDescriptor();
        fireEvent.setType("class");
        fireEvent.getArgs().put("class.name", "com.atlassian.jira.workflow.function.event.FireIssueEventFunction");
        fireEvent.getArgs().put("eventTypeId", "10000");
        start.getUnconditionalResult().getPostFunctions().add(fireEvent);

        // The TTS listener, called for the custom event the Start Progress action fires
        ((EventTypeManager) get(EventTypeManager.class)).addEventType(new EventType(new Long(10000), "TTS issue created"));
        Map listenerParams = new HashMap();
        listenerParams.put("PHP URL", ttsServer.getUrl());
        ((ListenerManager) get(ListenerManager.class)).createListener("TTS", "com.drarorel.jira.plugin.listener.TTSEventListener", listenerParams);

        // A ticket of the east NOC that is already open
        MutableIssue earlier = new MutableIssue();
        // createIssue throws CreateException unless the issue has a project and a known issue
        // type, so both are set first; type 1 is Incident.
        earlier.setProject(project.getGenericValue());
        earlier.setIssueTypeId("1");
        earlier.setSummary("Switch <sw-7> flapping");
        earlier.setReporter(fred);
        // Values set before creation are held as modified values; createIssue stores each non-null
        // one through its field's type, then clears them.
        earlier.setCustomFieldValue(group, "noc-east");
        earlier.setCustomFieldValue(notes, "Vendor called");
        Map fields = new HashMap();
        fields.put("issue", earlier);
        ((IssueManager) get(IssueManager.class)).createIssue(fred, fields);

        // A user's dashboard shows the portlet; the user submits its form
        Map properties = new HashMap();
        properties.put("projectid", project.getId().toString());
        properties.put("actionid", "21");
        properties.put("actionname", "Create ticket");
        properties.put("transitionid", "11");
        print("Quick Create Issue portlet", ((PortletImpl) plugins.getModule("quickcreateissue").getModule()).getViewHTML(new PortletConfiguration(properties)));

        String baseUrl = ComponentManager.getInstance().getApplicationProperties().getString("jira.baseurl");
        HttpURLConnection post = (HttpURLConnection) new URL(baseUrl + "/plugins/servlet/createissue").openConnection();
        // Otherwise the connection would follow the servlet's redirect, and the status and
        // Location printed below would be those of the target page.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        OutputStream out = post.getOutputStream();
        // Form-encoded body: '+' stands for a space, so the summary is Router down in east;
        // transition 11 and action 21 are the workflow's actions set up above.
        out.write("project=TTS&issuetype=1&summary=Router+down+in+east&transition=11&goto=workflow&action=21".getBytes("UTF-8"));
        out.close();
        print("POST /plugins/servlet/createissue", post.getResponseCode() + " " + post.getHeaderField("Location") + "\n" + read(post));

        // The lookup scans stored issues by key and gives null when no TTS-2 exists, in which case
        // the next line throws NullPointerException.
        MutableIssue issue = ((IssueManager) get(IssueManager.class)).getIssueObject("TTS-2");
        System.out.println("== " + issue.getKey() + " \"" + issue.getSummary() + "\" is " + issue.getStatusObject().getName() + ", its custom fields:");
        for (Iterator i = ((CustomFieldManager) get(CustomFieldManager.class)).getCustomFieldObjects().iterator(); i.hasNext();) {
            CustomField field = (CustomField) i.next();
            CustomFieldType type = field.getCustomFieldType();
            // Types with a descriptor print their view HTML for this issue, trimmed; the others
            // print field.getValue(issue) as it is.
            Object value = type.getDescriptor() != null ? type.getDescriptor().getViewHtml(field, issue).trim() : field.getValue(issue);
            System.out.println("-- " + field.getName() + ": " + value);
        }

        HttpURLConnection get = (HttpURLConnection) new URL(baseUrl + "/plugins/servlet/relatedissues?issue=TTS-2&field=" + related.getId()).openConnection();
        print("GET /plugins/servlet/relatedissues", read(get));
        print("TTS server's requests", ttsServer.getRequests().toString());
    }

    private static Object get(Class clazz) {
        return ComponentManager.getComponentInstanceOfType(clazz);
    }

    /**
     * A Class becomes a type through JiraUtils.loadComponent and anything else is taken as a
     * module key; an argument of another type fails with ClassCastException.
     */
    private static CustomField field(String name, Object moduleKeyOrTypeClass) {
        CustomFieldType type = (CustomFieldType) (moduleKeyOrTypeClass instanceof Class
                ? JiraUtils.loadComponent((Class) moduleKeyOrTypeClass)
                : plugins.getModule((String) moduleKeyOrTypeClass).getModule());
        return ((CustomFieldManager) get(CustomFieldManager.class)).createCustomField(name, type);
    }

    private static void option(CustomField field, String value) {
        ((OptionsManager) get(OptionsManager.class)).createOption(field.getRelevantConfig(null), value);
    }

    /**
     * Names and values alternate, each value wrapped in a one-element String array as in a
     * servlet's parameter map: form("a", "b") gives {a=[b]}, and an odd count throws
     * ArrayIndexOutOfBoundsException at the last name.
     */
    private static Map form(String... namesAndValues) {
        Map form = new HashMap();
        for (int i = 0; i < namesAndValues.length; i += 2)
            form.put(namesAndValues[i], new String[] { namesAndValues[i + 1] });
        return form;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // getInputStream throws for codes of 400 and above, so those bodies come from the error
        // stream.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The delimiter \A matches only at the start of input, so next returns the whole body as
        // one token; an empty body gives an empty string.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static void print(String title, String text) {
        System.out.println("== " + title + ":\n" + text.trim());
    }
}

package com.drarorel.jira.plugin.workflow;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.customfields.impl.TextCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.drarorel.jira.plugin.TestHost;
import com.drarorel.jira.plugin.util.DateUtil;
import com.opensymphony.user.User;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The validators and post-functions, configured through their factories, run at the Close transition. */
public class WorkflowJobsTest {
    /**
     * Two outages, 90 and 20 minutes long, 110 minutes in all. The first starts at 10:00 and the
     * last ends at 14:20 on the day that at uses.
     */
    private static final String OUTAGES = "2026.01.05 10:00|2026.01.05 11:30|a;2026.01.05 14:00|2026.01.05 14:20|b";

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh host.
     */
    private final TestHost host = new TestHost();
    private CustomField start, end, maintenanceStart, maintenanceEnd, outages;

    /**
     * Declares Exception only because the field initializer's TestHost constructor throws it.
     */
    public WorkflowJobsTest() throws Exception {
    }

    @Test
    public void requiredFieldsRefusesAnIssueMissingATickedField() throws Exception {
        CustomField site = host.field("Site", TextCFType.class);
        // Ticks Summary and Site. add returns the descriptor whose args the factory filled in from
        // the form.
        Map args = ((ValidatorDescriptor) add("requiredfields-validator", "summary", "selected", site.getId(), "selected")).getArgs();
        // The form, rendered with no existing descriptor, has one row per offered field.
        String form = host.plugins.getModule("requiredfields-validator").getHtml("input-parameters", (AbstractDescriptor) null);

        // The regex keeps the first cell of each row: the system fields plus the custom Site, in
        // name order.
        assertEquals("Affects Version/s,Assignee,Component/s,Description,Due Date,Environment,Fix Version/s,Priority,Reporter,Site,Summary,",
                form.replaceAll("<tr><td>([^<]*)</td>.*\n", "$1,"));
        // Site is the first custom field of a fresh host, hence customfield_10000. sorted makes
        // the check independent of order.
        assertEquals("[customfield_10000, summary]", sorted(args.get("requiredFields")));
        // Every offered field is listed, and the unticked ones have the value no.
        assertEquals("[assignee=no, components=no, customfield_10000=selected, description=no, duedate=no, environment=no, "
                + "fixVersions=no, priority=no, reporter=no, summary=selected, versions=no]", sorted(args.get("checkboxes")));
        // host.issue always sets a summary, so only Site is missing.
        assertEquals("[The following required fields have not been filled:, Site]", close());
        assertEquals("[]", close(site, "Vienna"));
    }

    @Test
    public void problemValidatorRefusesATicketWithoutAnyStart() throws Exception {
        problemValidator();

        // A start of 10:00 is not after the first outage start, and an end of 14:20 is not before
        // the last outage end, so bounds that are equal pass.
        assertEquals("[]", close(start, at("10:00"), end, at("14:20"), outages, OUTAGES));
        // Without a start of any of the three kinds, the first check fails.
        assertEquals("[Ticket requires either a maintenance window start, problem start or an outage start]", close());
    }

    @Test
    public void problemValidatorRefusesEndsMissingOrOutOfOrder() throws Exception {
        problemValidator();

        // requireEnd is true, so a start without any kind of end is refused.
        assertEquals("[Ticket requires either maintenance window end, a problem end or an outage end]", close(start, at("09:00")));
        assertEquals("[Maintenance window start can not be after the maintenance window end]",
                close(maintenanceStart, at("12:00"), maintenanceEnd, at("09:00")));
        assertEquals("[Problem start can not be after the problem end]", close(start, at("12:00"), end, at("09:00")));
        // One minute past the first outage start is refused.
        assertEquals("[Problem start can not be after the first outage start]", close(start, at("10:01"), outages, OUTAGES));
        // One minute short of the last outage end is refused.
        assertEquals("[Problem end can not be before the last outage end]",
                close(start, at("09:00"), end, at("14:19"), outages, OUTAGES));
    }

    @Test
    public void nextActionDuetimeRefusesADayBeforeToday() throws Exception {
        CustomField duetime = host.field("Duetime", DateTimeCFType.class);
        add("nextactionduetime-validator", "datetimeId", duetime.getId());
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        Date today = day.getTime();
        // Moves to the first day of next year, a date well ahead.
        day.add(Calendar.YEAR, 1);
        day.set(Calendar.DAY_OF_YEAR, 1);

        // A minute before the start of today is refused.
        assertEquals("[Next Action Duetime can not be in the past.]", close(duetime, new Date(today.getTime() - 60000)));
        // The start of today passes, so an earlier time on the same day still counts as not past.
        assertEquals("[]", close(duetime, today));
        assertEquals("[]", close(duetime, day.getTime()));
        // An empty duetime is not refused.
        assertEquals("[]", close());
    }

    @Test
    public void autoPopulateDueDateTakesMaintenanceStartForTheIssueType() throws Exception {
        CustomField due = host.field("Due", DateTimeCFType.class);
        start = host.field("Start", DateTimeCFType.class);
        AbstractDescriptor function = add("autopopulateduedate-function", "issueTypeId", "1", "dueDateId", due.getId(),
                "maintenanceStartId", start.getId());
        ((ConstantsManager) TestHost.get(ConstantsManager.class)).addIssueType("2", "Change");
        MutableIssue incident = host.issue(start, at("10:00")), change = host.issue(start, at("10:00"));
        MutableIssue dueSet = host.issue(start, at("10:00"), due, at("18:00"));
        // The type is changed after storing and before closing.
        change.setIssueTypeId("2");
        closeAll(incident, change, dueSet);

        // The incident gets its due date from start, the change gets none, and a due date already
        // set is not overwritten.
        assertEquals("2026-01-05 10:00:00.0 null 2026-01-05 18:00:00.0",
                due.getValue(incident) + " " + due.getValue(change) + " " + due.getValue(dueSet));
        // The function adds a Due change item after the given status one.
        assertEquals("[status, Due]", passedOn(function, host.issue(start, at("10:00"))));
    }

    @Test
    public void autofillProblemTakesManualStartAndEndElseTheOutagesElseClears() throws Exception {
        CustomField manualStart = host.field("Manual start", DateTimeCFType.class);
        CustomField manualEnd = host.field("Manual end", DateTimeCFType.class);
        start = host.field("Start", DateTimeCFType.class);
        end = host.field("End", DateTimeCFType.class);
        outages = host.field("Outages", "multipleoutage");
        AbstractDescriptor function = add("autofillproblem-function", "manualStartId", manualStart.getId(),
                "manualEndId", manualEnd.getId(), "startId", start.getId(), "endId", end.getId(), "outagesId", outages.getId());
        // Manual start with outages: start comes from the manual field, and end from the last
        // outage end, 14:20.
        MutableIssue manual = host.issue(manualStart, at("09:00"), outages, OUTAGES);
        // Manual end with outages: start comes from the first outage start, 10:00, and end from
        // the manual field.
        MutableIssue manualEnded = host.issue(manualEnd, at("15:00"), outages, OUTAGES);
        // With no manual times and no outages, the existing start and end are cleared.
        MutableIssue neither = host.issue(start, at("09:00"), end, at("15:00"));
        closeAll(manual, manualEnded, neither);

        assertEquals("2026-01-05 09:00:00.0 2026-01-05 14:20:00.0", start.getValue(manual) + " " + end.getValue(manual));
        assertEquals("2026-01-05 10:00:00.0 2026-01-05 15:00:00.0", start.getValue(manualEnded) + " " + end.getValue(manualEnded));
        assertEquals("null null", start.getValue(neither) + " " + end.getValue(neither));
        assertEquals("[status, Start, End]", passedOn(function, host.issue()));
    }

    @Test
    public void calculateTotalOutageSumsTheOutagesMinutes() throws Exception {
        CustomField total = host.field("Total", NumberCFType.class);
        outages = host.field("Outages", "multipleoutage");
        AbstractDescriptor function = add("calculatetotaloutage-function", "sourceFieldId", outages.getId(), "targetFieldId", total.getId());
        // 90 + 20 minutes gives 110.0, and no outages gives 0.0 rather than an empty value.
        MutableIssue issue = host.issue(outages, OUTAGES), none = host.issue();
        closeAll(issue, none);

        assertEquals("110.0 0.0", total.getValue(issue) + " " + total.getValue(none));
        assertEquals("[status, Total]", passedOn(function, host.issue()));
    }

    @Test
    public void setMatchingGroupWritesTheReportersFirstMatchingGroup() throws Exception {
        CustomField group = host.field("Group", TextCFType.class);
        AbstractDescriptor function = add("setmatchinggroup-function", "userField", "reporter", "fieldId", group.getId(), "fieldValue", "noc-.*");
        User ann = new User("ann", "Ann");
        ann.addToGroup("staff");
        ann.addToGroup("noc-east");
        host.user.addToGroup("staff");
        // staff keeps its preset none because fred belongs only to staff, which does not match
        // noc-.*.
        MutableIssue noc = host.issue(), staff = host.issue(group, "none");
        // ann belongs to staff and noc-east and becomes the reporter, so noc-east is written.
        noc.setReporter(ann);
        closeAll(noc, staff);

        assertEquals("noc-east none", group.getValue(noc) + " " + group.getValue(staff));
        assertEquals("[status, Group]", passedOn(function, noc));
    }

    @Test
    public void setMatchingGroupTakesTheFirstGroupWithoutPatternAndSkipsAMissingUser() throws Exception {
        CustomField first = host.field("First", TextCFType.class), assignees = host.field("Assignee's", TextCFType.class);
        // An empty pattern takes the logged-in user's first group.
        add("setmatchinggroup-function", "userField", "loggedinuser", "fieldId", first.getId(), "fieldValue", "");
        // The issue has no assignee, so this field keeps none.
        add("setmatchinggroup-function", "userField", "assignee", "fieldId", assignees.getId(), "fieldValue", "null");
        host.user.addToGroup("staff");
        host.user.addToGroup("noc-east");
        MutableIssue issue = host.issue(assignees, "none");
        issue.setReporter(new User("ann", "Ann"));
        closeAll(issue);

        // staff was added first, so it is the first group.
        assertEquals("staff none", first.getValue(issue) + " " + assignees.getValue(issue));
    }

    private void problemValidator() {
        start = host.field("Start", DateTimeCFType.class);
        end = host.field("End", DateTimeCFType.class);
        maintenanceStart = host.field("Maintenance start", DateTimeCFType.class);
        maintenanceEnd = host.field("Maintenance end", DateTimeCFType.class);
        outages = host.field("Outages", "multipleoutage");
        add("problem-validator", "problemStartId", start.getId(), "problemEndId", end.getId(), "maintenanceStartId",
                maintenanceStart.getId(), "maintenanceEndId", maintenanceEnd.getId(), "outagesId", outages.getId(), "requireEnd", "true");
    }

    /**
     * Adds the module to Close through its factory with the given form, and returns the resulting
     * descriptor with its args.
     */
    private AbstractDescriptor add(String moduleKey, String... form) {
        return host.plugins.addWorkflowModule(host.close, moduleKey, TestHost.form(form));
    }

    /** Closes a new issue with these field values: the errors. */
    private String close(Object... fieldsAndValues) throws Exception {
        return host.close(host.issue(fieldsAndValues)).toString();
    }

    /**
     * Each issue must close with no errors, which means the post-functions ran.
     */
    private void closeAll(MutableIssue... issues) {
        for (MutableIssue issue : issues)
            assertEquals("[]", host.close(issue).toString());
    }

    /** Runs the function with one change item given: the fields of the change items it passes on. */
    private static String passedOn(AbstractDescriptor function, MutableIssue issue) throws Exception {
        // The function class is loaded by the class.name arg and then run directly.
        Map vars = new HashMap(), args = ((FunctionDescriptor) function).getArgs();
        List items = new ArrayList();
        // One status item is passed in, so the result shows what the function appends after it.
        items.add(new ChangeItemBean("jira", "status", "Open", "Closed"));
        vars.put("issue", issue);
        vars.put("changeItems", items);
        ((FunctionProvider) Class.forName((String) args.get("class.name")).newInstance()).execute(vars, args, null);
        List fields = new ArrayList();
        for (Object item : (List) vars.get("changeItems"))
            fields.add(((ChangeItemBean) item).getField());
        return fields.toString();
    }

    /**
     * All times fall on one day, parsed in DateUtil's database format.
     */
    private static Timestamp at(String time) {
        return new Timestamp(DateUtil.convertDBDate("2026.01.05 " + time).getTime());
    }

    /**
     * String.split drops trailing empty strings, so a trailing comma adds no entry, and the
     * TreeSet sorts the rest.
     */
    private static String sorted(Object commaSeparated) {
        return new TreeSet(Arrays.asList(((String) commaSeparated).split(","))).toString();
    }
}

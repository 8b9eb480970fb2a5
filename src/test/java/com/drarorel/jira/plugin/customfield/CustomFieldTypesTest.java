/*
 * Checks the plugin's custom field types: each test creates one on a fresh TestHost, stores a
 * value on an issue and looks for fragments in the HTML that the type's descriptor renders for
 * view and edit. The helpers at the end are the path every test shares. save goes through
 * FieldHelper.processField as an edit would, option adds a config option, view and edit render,
 * and assertHas checks the fragments. Some expected strings write times in UTC one hour behind the
 * stored value, so they hold only where the default time zone is one hour ahead of UTC in winter.
 */
package com.drarorel.jira.plugin.customfield;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.drarorel.jira.plugin.TestHost;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.drarorel.jira.plugin.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CustomFieldTypesTest {

    @Test
    public void historyTextAddsARowPerSaveAndShowsThemAsATable() throws Exception {
        TestHost host = new TestHost();
        CustomField history = host.field("History", "historytext");
        MutableIssue issue = host.issue();
        // before is read ahead of the saves, so if the minute turns while saving, both possible
        // stamps can be replaced below.
        String before = now();
        // An empty text adds no row, as the stored value checked below starts with the first note.
        save(issue, history, "");
        save(issue, history, "first note");
        save(issue, history, "see http://example.org/x <b>");
        String stored = (String) history.getValue(issue);
        // Rows are reporter;-;time;-;text joined by @@, and both minute stamps become T so the
        // check does not depend on the clock.
        assertEquals("Fred Admin;-;T;-;first note@@Fred Admin;-;T;-;see http://example.org/x <b>",
                stored.replace(before, "T").replace(now(), "T"));
        SimpleDateFormat utc = new SimpleDateFormat("dd.MM.yyyy HH:mm 'UTC'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Takes the time column of the first row, parses it in the default zone and prints it in
        // UTC as the view does, so this expectation holds in any zone.
        String shown = utc.format(new SimpleDateFormat("yyyy.MM.dd HH:mm").parse(stored.split(";-;")[1]));
        // The view turns each row into a line with name and time plus a full-width text line,
        // links the address and escapes the markup.
        assertHas(view(history, issue), "<td>Fred Admin</td><td>" + shown + "</td></tr><tr><td colspan=\"2\">first note</td>",
                "<td colspan=\"2\">see <a href=\"http://example.org/x\">http://example.org/x</a> &lt;b&gt;</td>");
        // Editing offers an empty textarea: old rows cannot be changed, and each save appends a
        // row.
        assertHas(edit(history, issue), "<textarea name=\"" + history.getId() + "\"", "></textarea>");
    }

    @Test
    public void historyTextKeepsTheLastThreeColumnsOfAClonedValueAndLogsOnlyTheNewEntry() throws Exception {
        TestHost host = new TestHost();
        CustomField history = host.field("History", "historytext");
        // An issue without a value renders a placeholder instead of a table.
        assertHas(view(history, host.issue()), "No history");
        // The first row has four columns and the second five, as a copied value can carry extra
        // leading ones.
        MutableIssue issue = host.issue(history, "Old;-;Ann;-;2026.01.05 10:00;-;one@@X;-;Y;-;Bob;-;2026.01.05 11:00;-;two");
        // Only the last three columns of each row survive: Old is dropped from the first row, X
        // and Y from the second.
        assertEquals("Ann;-;2026.01.05 10:00;-;one@@Bob;-;2026.01.05 11:00;-;two", history.getValue(issue));
        // The stored 11:00 shows as 10:00 UTC, which holds only where the default zone is one hour
        // ahead of UTC.
        assertHas(view(history, issue), "<td>Bob</td><td>05.01.2026 10:00 UTC</td>");
        // The change log holds an empty old value and only the new text, not the whole history.
        assertEquals("[custom History:  -> three]", save(issue, history, "three").getChangeItems().toString());
    }

    @Test
    public void datesStayRightWhenParsedAndPrintedOnManyThreads() throws Exception {
        // Failures from all threads go into one synchronized list, because an assertion thrown
        // inside a worker thread would not fail the test.
        final List wrong = Collections.synchronizedList(new ArrayList());
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            // Each thread gets its own valid value: month t+1, day 10+t, hour 10+t and minute
            // 30+t. A mix-up between threads therefore shows as a changed string.
            final String date = "2026.0" + (t + 1) + ".1" + t + " 1" + t + ":3" + t;
            threads[t] = new Thread() {
                public void run() {
                    for (int i = 0; i < 2000; i++) {
                        try {
                            // A parse followed by a print must give back the same text, and 2000
                            // rounds per thread give shared formatter state the chance to collide.
                            if (!date.equals(DateUtil.printDBDate(DateUtil.convertDBDate(date))))
                                wrong.add(date);
                        } catch (RuntimeException e) {
                            // Exceptions are recorded, not rethrown, so they count in the final
                            // check.
                            wrong.add(e);
                        }
                    }
                }
            };
            threads[t].start();
        }
        // Every thread is joined before the assertion, so all rounds have finished.
        for (Thread thread : threads)
            thread.join();
        assertEquals(0, wrong.size());
    }

    @Test
    public void multipleOutageShowsItsOutagesAndTheEditLinks() throws Exception {
        TestHost host = new TestHost();
        CustomField outages = host.field("Outages", "multipleoutage");
        // A value is rows of start|end|comment, and this one holds a single outage.
        String value = "2026.01.05 10:00|2026.01.05 11:30|router down";
        MutableIssue issue = host.issue(outages, value);
        // Times show in UTC one hour behind the stored ones, and the comment shows in emphasis.
        String[] shown = { "Start: 05.01.2026 09:00 UTC", "End: 05.01.2026 10:30 UTC", "<em>router down</em>" };
        assertHas(view(outages, issue), shown);
        // The edit view shows the same text as the view, with its controls added.
        assertHas(edit(outages, issue), shown);
        // Edit links carry the row and the column, 0 for start and 1 for end. The hidden input
        // holds the raw value, and the script functions are printed with the page.
        assertHas(edit(outages, issue), "mo_openForm(0,0);\">Edit start", "mo_openForm(0,1);\">Edit end",
                "mo_removeRow(0);\">Delete outage", "name=\"" + outages.getId() + "\" id=\"" + outages.getId() + "\" value=\"" + value,
                "function mo_openForm(row, column)", "function mo_removeRow(row)", "mo_addRow();\">Add outage");
    }

    @Test
    public void multipleOutageShowsNoOutageOrRowsWithoutEndOrCommentAndEscapesComments() throws Exception {
        TestHost host = new TestHost();
        CustomField outages = host.field("Outages", "multipleoutage");
        assertHas(view(outages, host.issue()), "No outage defined.");
        // Rows are split at ;. The first row has an empty comment, and the second has no end and a
        // comment holding markup.
        MutableIssue issue = host.issue(outages, "2026.01.05 10:00|2026.01.05 11:30|;2026.01.06 10:00||<b>");
        String html = view(outages, issue);
        assertHas(html, "Start: 06.01.2026 09:00 UTC", "<em>&lt;b&gt;</em>");
        // An empty comment prints no em element, and no End line follows the second row's start.
        assertFalse(html, html.contains("<em></em>") || html.substring(html.indexOf("06.01.2026")).contains("End:"));
        html = edit(outages, issue);
        // The second row gets a start edit link and a delete link, but no end edit link because it
        // has no end.
        assertHas(html, "mo_openForm(1,0)", "mo_removeRow(1)");
        assertFalse(html, html.contains("mo_openForm(1,1)"));
    }

    @Test
    public void totalOutageShowsItsMinutes() throws Exception {
        TestHost host = new TestHost();
        CustomField total = host.field("Total outage", "totaloutage");
        // The number 110.0 prints as whole minutes.
        assertEquals("110 min", view(total, host.issue(total, 110.0)).trim());
    }

    @Test
    public void notifyManagementShowsItsTextWithoutThePrefix() throws Exception {
        TestHost host = new TestHost();
        CustomField notify = host.field("Notify", "notifymanagement");
        // The stored text carries the prefix, and the view strips it off.
        MutableIssue issue = host.issue(notify, "Notify management: call the duty manager");
        assertEquals("call the duty manager", view(notify, issue).trim());
        // The text box shows the bare text, a script adds the prefix back to this.value, and the
        // hidden input holds the full stored value.
        assertHas(edit(notify, issue), "value=\"call the duty manager\"", "'Notify management: ' + this.value",
                "name=\"" + notify.getId() + "\" id=\"" + notify.getId() + "\" value=\"Notify management: call the duty manager\"");
    }

    @Test
    public void scopeSelectMarksTheStoredChoiceOrOtherWithItsText() throws Exception {
        TestHost host = new TestHost();
        CustomField scope = host.field("Scope", "scopeselect");
        // A value starting with Other: selects the Other choice and puts the rest in its own text
        // box.
        MutableIssue issue = host.issue(scope, "Other: lab");
        assertEquals("Other: lab", view(scope, issue).trim());
        assertHas(edit(scope, issue), "value=\"Other: lab\" selected=\"selected\">Other: </option>", "_othertext\" value=\"lab\"");
        // A plain choice is selected by itself and leaves the other text empty.
        assertHas(edit(scope, host.issue(scope, "Region")), "<option value=\"Region\" selected=\"selected\">", "_othertext\" value=\"\"");
    }

    @Test
    public void fieldHiderHidesTheFieldsItsOptionsName() throws Exception {
        TestHost host = new TestHost();
        CustomField hider = host.field("Hider", "fieldhider");
        // Each option reads field id=label, and this one names a field to hide.
        option(hider, "customfield_10009=Cause");
        MutableIssue issue = host.issue();
        // The hider prints a style rule that hides that field's row.
        assertHas(view(hider, issue), "tr[id=\"rowForcustomfield_10009\"] { display: none; }");
        // View and edit give the same HTML.
        assertEquals(view(hider, issue), edit(hider, issue));
    }

    @Test
    public void horizontalFieldsLaysTheFieldsItsOptionsNameSideBySide() throws Exception {
        TestHost host = new TestHost();
        CustomField fields = host.field("Side by side", "horizontalfields");
        option(fields, "customfield_10009=Cause");
        MutableIssue issue = host.issue();
        // Each named field becomes a cell that carries its id in data-field, and a script finds
        // the field's row by rowFor plus that id.
        assertHas(view(fields, issue), "class=\"" + fields.getId() + "_horizontal\" data-field=\"customfield_10009\"><strong>Cause</strong>",
                "getElementById(\"rowFor\" + cells[i].getAttribute(\"data-field\"))");
        assertEquals(view(fields, issue), edit(fields, issue));
    }

    @Test
    public void optionsAreSplitAtTheFirstEqualsSignAndOptionsWithoutOneIgnored() throws Exception {
        TestHost host = new TestHost();
        CustomField fields = host.field("Side by side", "horizontalfields");
        // Only the first = splits the option, so the label keeps its own = sign.
        option(fields, "customfield_10009=Start = End");
        // An option without = names no field and is skipped.
        option(fields, "junk");
        String html = view(fields, host.issue());
        assertHas(html, "data-field=\"customfield_10009\"><strong>Start = End</strong>");
        assertFalse(html, html.contains("junk"));
    }

    @Test
    public void relatedIssuesLoadsTheServletIntoTheFieldsPlace() throws Exception {
        TestHost host = new TestHost();
        CustomField related = host.field("Related", "relatedissues");
        MutableIssue issue = host.issue();
        // The servlet address carries the issue key and the field id, and edit adds edit=true to
        // it below.
        String id = related.getId(), url = "url: \"" + ComponentManager.getInstance().getApplicationProperties()
                .getString("jira.baseurl") + "/plugins/servlet/relatedissues?issue=" + issue.getKey() + "&field=" + id;
        // Each field gets its own div and data object named by its id, and the object loads at
        // once. Opening all results adds all=true to the url.
        String[] script = { "<div id=\"" + id + "_related\">", "var " + id + "_data = {", id + "_data.load();",
                "openRelatedIssuesWindow: function () {\n        window.open(this.url + \"&all=true\");" };
        assertHas(view(related, issue), script);
        assertHas(view(related, issue), url + "\",");
        assertHas(edit(related, issue), script);
        assertHas(edit(related, issue), url + "&edit=true\",");
    }

    /**
     * Uses minute precision and the same pattern as the stored history stamps.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date());
    }

    /**
     * Runs the text through FieldHelper.processField as a save would and returns the change items
     * it logged.
     */
    private static DefaultIssueChangeHolder save(MutableIssue issue, CustomField field, String text) throws Exception {
        DefaultIssueChangeHolder changes = new DefaultIssueChangeHolder();
        FieldHelper.processField(issue, field.getId(), text, changes);
        return changes;
    }

    /**
     * Adds one option to the field's config, looked up with a null issue context.
     */
    private static void option(CustomField field, String text) {
        ((OptionsManager) TestHost.get(OptionsManager.class)).createOption(field.getRelevantConfig(null), text);
    }

    private static String view(CustomField field, MutableIssue issue) {
        return field.getCustomFieldType().getDescriptor().getViewHtml(field, issue);
    }

    private static String edit(CustomField field, MutableIssue issue) {
        return field.getCustomFieldType().getDescriptor().getEditHtml(field, issue);
    }

    /**
     * The whole HTML is the failure message, so a missing part can be found by eye.
     */
    private static void assertHas(String html, String... parts) {
        for (String part : parts)
            assertTrue(html, html.contains(part));
    }
}

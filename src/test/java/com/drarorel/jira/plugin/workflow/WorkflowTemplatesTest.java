/*
 * Checks that each workflow validator and function module renders its three templates consistently
 * with the arguments it was added with. The input-parameters form must name every parameter, and
 * the view must show the name of every chosen field. The edit-parameters form, parsed back into
 * what a browser would post, must equal the arguments. A last case uses a field id that matches no
 * created field and expects the view to print N/A.
 */
package com.drarorel.jira.plugin.workflow;

import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.MultiSelectCFType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.customfields.impl.TextCFType;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.plugin.ModuleDescriptor;
import com.drarorel.jira.plugin.TestHost;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WorkflowTemplatesTest {

    @Test
    public void inputNamesTheFormParamsEditMarksTheArgsViewNamesTheFields() throws Exception {
        TestHost host = new TestHost();
        String o = host.field("Outages", "multipleoutage").getId(), n = host.field("No outage", MultiSelectCFType.class).getId();
        String a = host.field("Start A", DateTimeCFType.class).getId(), b = host.field("End B", DateTimeCFType.class).getId();
        String c = host.field("Start C", DateTimeCFType.class).getId(), d = host.field("End D", DateTimeCFType.class).getId();
        String t = host.field("Total", NumberCFType.class).getId(), g = host.field("Group", TextCFType.class).getId();
        // Each row is a module key followed by name and value pairs. A value of selected marks a
        // checkbox whose name is itself the field id, as with summary and o in the first row.
        String[][] forms = { { "requiredfields-validator", "summary", "selected", o, "selected" },
                { "outage-validator", "outageFieldId", o, "checkboxId", n },
                { "problem-validator", "problemStartId", a, "problemEndId", b, "maintenanceStartId", c,
                        "maintenanceEndId", d, "outagesId", o, "requireEnd", "true" },
                { "nextactionduetime-validator", "datetimeId", a },
                { "autopopulateduedate-function", "issueTypeId", "1", "dueDateId", a, "maintenanceStartId", b },
                { "autofillproblem-function", "manualStartId", a, "manualEndId", b, "startId", c, "endId", d, "outagesId", o },
                { "calculatetotaloutage-function", "sourceFieldId", o, "targetFieldId", t },
                { "setmatchinggroup-function", "userField", "reporter", "fieldId", g, "fieldValue", "noc-.*" } };
        FieldManager fields = (FieldManager) TestHost.get(FieldManager.class);

        for (String[] form : forms) {
            // Drops the module key and keeps the pairs in order, so params has an even length and
            // params[i + 1] stays in range.
            String[] params = Arrays.copyOfRange(form, 1, form.length);
            AbstractDescriptor descriptor = host.plugins.addWorkflowModule(host.close, form[0], TestHost.form(params));
            ModuleDescriptor module = host.plugins.getModule(form[0]);
            // The input form is rendered without a descriptor, as for a module not yet configured,
            // so only the parameter names are checked in it.
            String input = module.getHtml("input-parameters", (AbstractDescriptor) null);
            String view = module.getHtml("view", descriptor);
            Map chosen = new TreeMap();
            for (int i = 0; i < params.length; i += 2) {
                chosen.put(params[i], params[i + 1]);
                assertTrue(form[0] + " input lacks " + params[i], input.contains("name=\"" + params[i] + "\""));
                // With selected the parameter name is the field id; otherwise the value is. Values
                // such as reporter, 1 or true are expected to give null here, and then the view is
                // not checked for that pair.
                Field field = fields.getField(params[i + 1].equals("selected") ? params[i] : params[i + 1]);
                assertTrue(form[0] + " view: " + view, field == null || view.contains(field.getName()));
            }
            // For outage-validator, for example, the parsed edit form must be exactly
            // {checkboxId=n, outageFieldId=o}. An extra ticked box or a wrong selected option
            // fails.
            assertEquals(form[0], chosen, submitted(module.getHtml("edit-parameters", descriptor)));
        }
        // customfield_99999 is meant to name no field, so the view has no field name to show.
        AbstractDescriptor deleted = host.plugins.addWorkflowModule(host.close, "setmatchinggroup-function",
                TestHost.form("userField", "reporter", "fieldId", "customfield_99999", "fieldValue", "noc-.*"));
        assertTrue(host.plugins.getModule("setmatchinggroup-function").getHtml("view", deleted).contains("goes into <b>N/A</b>"));
    }

    /** What a browser posts from the form: each select's selected option, each text box, each ticked box. */
    private static Map submitted(String html) {
        Map form = new TreeMap();
        // There are three alternatives: a select with the option marked selected (groups 1 and 2),
        // a text box (3 and 4), and a ticked checkbox (5 and 6). Attributes must appear in exactly
        // this order. Because . stops at line breaks without DOTALL, a select only matches when
        // its selected option is on the same line.
        Matcher m = Pattern.compile("<select name=\"(\\w+)\">(?:(?!</select>).)*?<option value=\"([^\"]*)\" selected"
                + "|<input type=\"(?:text\" name=\"(\\w+)\" value=\"([^\"]*)\"|checkbox\" name=\"(\\w+)\" value=\"(\\w+)\" checked)").matcher(html);
        // Only one group pair is set per match, so stepping i through 1, 3 and 5 stores just the
        // one found. A name seen twice keeps its last value.
        while (m.find())
            for (int i = 1; i < 7; i += 2)
                if (m.group(i) != null)
                    form.put(m.group(i), m.group(i + 1));
        return form;
    }
}

/*
 * Checks the outage validator on the Close action. It is set up with the outage field and a
 * multi-select used as a No outage checkbox. Closing passes with outages and an empty checkbox,
 * and fails with neither or with both, each with its own message.
 */
package com.drarorel.jira.plugin.workflow;

import com.atlassian.jira.issue.customfields.impl.MultiSelectCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.drarorel.jira.plugin.TestHost;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OutageValidatorTest {

    @Test
    public void passesWithOutagesOrTickedCheckboxButNotBoth() throws Exception {
        TestHost host = new TestHost();
        CustomField outages = host.field("Outages", "multipleoutage");
        CustomField noOutage = host.field("No outage", MultiSelectCFType.class);
        host.plugins.addWorkflowModule(host.close, "outage-validator",
                TestHost.form("outageFieldId", outages.getId(), "checkboxId", noOutage.getId()));
        String outage = "2026.01.05 10:00|2026.01.05 11:30|router down";

        assertEquals("[]", host.close(host.issue(outages, outage)).toString());
        assertEquals("[You must enter outaegs for the issue or select the checkbox No outage]",
                host.close(host.issue()).toString());
        // A list holding Yes counts as a ticked checkbox.
        assertEquals("[The issue has outages but the checkbox No outage is checked.]",
                host.close(host.issue(outages, outage, noOutage, Collections.singletonList("Yes"))).toString());
    }
}

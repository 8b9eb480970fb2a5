/*
 * Workflow post-function that copies the date in one custom field into another custom field when
 * the issue has a configured type. The type id and both field keys come from the function's
 * arguments. If the target field is empty and the source field is set, the source date is
 * formatted as text and written through the field helper. The resulting change items are merged
 * into the workflow's transient "changeItems" entry.
 */
package com.drarorel.jira.plugin.workflow.function;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.ManagerFactory;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.atlassian.jira.web.util.OutlookDate;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowException;

import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class AutoPopulateDueDatePostFunction implements FunctionProvider {

	public void execute(Map transientVars, Map args, PropertySet ps)
			throws WorkflowException {
		MutableIssue issue = (MutableIssue) transientVars.get("issue");

		String issueTypeId = (String) args.get("issueTypeId");

		ConstantsManager constantsManager = ComponentManager.getInstance().getConstantsManager();

		IssueType selectedIssueType = constantsManager.getIssueTypeObject(issueTypeId);

		// Reference comparison, so the body runs only when the issue's type object is the very
		// instance returned for the configured id.
		if (issue.getIssueTypeObject() == selectedIssueType) {
			String dueDateId = (String) args.get("dueDateId");
			String maintenanceStartId = (String) args.get("maintenanceStartId");

			CustomField dueDate = (CustomField) FieldHelper.getFieldFromKey(dueDateId);
			CustomField maintenanceStart = (CustomField) FieldHelper.getFieldFromKey(maintenanceStartId);
			
			// Fills only an empty target and never overwrites it; a missing source date also skips
			// the update.
			if (dueDate.getValue(issue) == null && maintenanceStart.getValue(issue) != null) {
				OutlookDate outlookDate = ManagerFactory.getOutlookDateManager().getOutlookDate(ManagerFactory.getApplicationProperties().getDefaultLocale());
				Date maintenanceStartDate = (Date) maintenanceStart.getValue(issue);
				
				// The date becomes a date-time picker string in the application's default locale,
				// because the field helper receives a string value.
				String newDueDate = outlookDate.formatDateTimePicker(maintenanceStartDate);
				
				IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();

				List changeItems = (List) transientVars.get("changeItems");
				
				// Earlier change items are kept so that replacing the entry below keeps them
				// alongside the new ones.
				if (changeItems != null)
					changeHolder.addChangeItems(changeItems);

				FieldHelper.processField(issue, dueDateId, newDueDate, changeHolder);
				
				// Stores the merged list of change items back under "changeItems".
				transientVars.put("changeItems", changeHolder.getChangeItems());
			}
		}
	}
}

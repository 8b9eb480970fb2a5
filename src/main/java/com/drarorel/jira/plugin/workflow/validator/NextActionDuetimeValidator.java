/*
 * Rejects a workflow transition when the date in a configured custom field falls on an earlier
 * calendar day than today; an empty field passes.
 */
package com.drarorel.jira.plugin.workflow.validator;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class NextActionDuetimeValidator implements Validator {

	@Override
	public void validate(Map transientvars, Map args, PropertySet ps) throws InvalidInputException {
		final MutableIssue issue = (MutableIssue) transientvars.get("issue");
		
		// The field key comes from the validator's "datetimeId" argument.
		final String datetimeId = (String) args.get("datetimeId");
		final CustomField datetime = (CustomField) FieldHelper.getFieldFromKey(datetimeId);
		
		// A non-null value that is not a Date throws ClassCastException here.
		final Date duetime = (Date)FieldHelper.getFieldValueFromIssue(issue, datetime);
		// With no due time there is nothing to check, so the transition proceeds.
		if(duetime != null){
			final Calendar due = Calendar.getInstance();
			due.setTime(duetime);
			// Hours are ignored, so a due time earlier today still passes; both calendars use the
			// JVM default time zone.
			final Calendar now = new GregorianCalendar();
			// Compare by calendar day only: year first, then month, then day
			if(due.get(Calendar.YEAR) < now.get(Calendar.YEAR) || 
				(due.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
				(due.get(Calendar.MONTH) < now.get(Calendar.MONTH) || 
				(due.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
				due.get(Calendar.DAY_OF_MONTH) < now.get(Calendar.DAY_OF_MONTH)))))
				
				throw new InvalidInputException("Next Action Duetime can not be in the past.");
			} 	
	}

}

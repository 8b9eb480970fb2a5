/*
 * Rejects a workflow transition unless exactly one of two issue fields is set: an outage text
 * field or a checkbox field, both named by field ids in the validator args. The outage text is
 * parsed into a list of outages, and the checkbox counts as set when its value is non-null. An
 * empty outage list together with a null checkbox fails, and so do outages together with a
 * non-null checkbox.
 */
package com.drarorel.jira.plugin.workflow.validator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.Field;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.drarorel.jira.plugin.customfield.helpers.MultipleOutageHelper;
import com.drarorel.jira.plugin.util.Outage;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Stops the transition unless exactly one of these holds:
 * a) An outage is entered in the configured outage field or
 * b) The configured checkbox field is checked.
 *
 */
public class OutageValidator implements Validator
{
	private final Logger log = Logger.getLogger(getClass());
	
    public OutageValidator() {
    }

    public void validate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException {
    	
    	Issue issue = (Issue) transientVars.get("issue");
    	
    	String multipleOutageFieldId = (String)args.get("outageFieldId");
    	String checkboxId = (String)args.get("checkboxId");
    	
    	Field multipleOutageField = FieldHelper.getFieldFromKey(multipleOutageFieldId);
    	Field checkboxField = FieldHelper.getFieldFromKey(checkboxId);
    	
    	// A missing outage field value is treated as an empty string.
    	
    	String multipleOutageString = (String)FieldHelper.getFieldValueFromIssue(issue, multipleOutageField);
    	Object checkbox = FieldHelper.getFieldValueFromIssue(issue, checkboxField);
    	
    	// Swapping null for an empty string means parseOutage is always given a string, even when
    	// the issue has no outage value.
    	multipleOutageString = (multipleOutageString == null) ? "" : multipleOutageString;
    	
    	List<Outage> multipleOutage = MultipleOutageHelper.parseOutage(multipleOutageString);
    	

		// Only a null checkbox value counts as unchecked; any non-null value is treated as
		// checked.
		if(checkbox == null)
		{
			// A null result from parseOutage and an empty list are both treated as no outages.
			if(multipleOutage == null || (multipleOutage != null && multipleOutage.isEmpty()))
				throw new InvalidInputException("You must enter outaegs for the issue or select the checkbox "+checkboxField.getName());
		}
		else
		{
			if(multipleOutage != null && !multipleOutage.isEmpty())
				throw new InvalidInputException("The issue has outages but the checkbox " + checkboxField.getName() + " is checked.");
		}
			
    }
}

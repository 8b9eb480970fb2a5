/*
 * Checks the time fields of an issue before a workflow transition. Validator args supply five
 * field ids and a requireEnd flag. The issue's outage text is parsed into a list, and the first
 * outage's start and last outage's end are taken from that list's order. The four date fields are
 * read as well. The checks then run in a fixed order: some start must exist, some end must exist
 * when requireEnd is set, maintenance start must not follow maintenance end, problem start must
 * not follow problem end, problem start must not follow the first outage start, and problem end
 * must not precede the last outage end. The first failing check throws, so only one error is ever
 * reported.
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

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProblemValidator implements Validator {

	private static final Logger log = Logger.getLogger(ProblemValidator.class);

	public ProblemValidator() {
	}

	@Override
	public void validate(Map transientVars, Map args, PropertySet ps)
			throws InvalidInputException {

		Issue issue = (Issue) transientVars.get("issue");

		String outagesId = (String) args.get("outagesId");
		String problemStartId = (String) args.get("problemStartId");
		String problemEndId = (String) args.get("problemEndId");
		String maintenanceStartId = (String) args.get("maintenanceStartId");
		String maintenanceEndId = (String) args.get("maintenanceEndId");
		// Boolean.parseBoolean is true only for "true" in any case, so a missing or other value
		// makes ends optional.
		boolean requireEnd = Boolean.parseBoolean((String) args.get("requireEnd"));

		Field outagesField = FieldHelper.getFieldFromKey(outagesId);
		Field problemStartField = FieldHelper.getFieldFromKey(problemStartId);
		Field problemEndField = FieldHelper.getFieldFromKey(problemEndId);
		Field maintenanceStartField = FieldHelper.getFieldFromKey(maintenanceStartId);
		Field maintenanceEndField = FieldHelper.getFieldFromKey(maintenanceEndId);

		String outagesString = (String) FieldHelper.getFieldValueFromIssue(issue, outagesField);
		outagesString = (outagesString == null)? "" : outagesString;
		List<Outage> outages = MultipleOutageHelper.parseOutage(outagesString);
		Date problemStartDate = (Date) FieldHelper.getFieldValueFromIssue(issue, problemStartField);
		Date problemEndDate = (Date) FieldHelper.getFieldValueFromIssue(issue, problemEndField);
		Date maintenanceStartDate = (Date) FieldHelper.getFieldValueFromIssue(issue, maintenanceStartField);
		Date maintenanceEndDate = (Date) FieldHelper.getFieldValueFromIssue(issue, maintenanceEndField);
		

		// These use list position, not the earliest or latest dates. For outages [10:00–11:00,
		// 09:00–09:30], firstOutageStart is 10:00 and lastOutageEnd is 09:30.
		Date firstOutageStart =  (outages == null || outages.isEmpty())? null : outages.get(0).getStart();
		Date lastOutageEnd = (outages == null || outages.isEmpty())? null : outages.get(outages.size() - 1).getEnd();

	    //VALIDATE START/END PRESENCE
	    if (problemStartDate == null && firstOutageStart == null && maintenanceStartDate == null) {      
	    	// Any one of the three starts is enough here. An issue with only an outage start and
	    	// no problem or maintenance dates passes.
	    	throw new InvalidInputException(
	        	"Ticket requires either a maintenance window start, problem start or an outage start");
	    }
	    if (requireEnd && problemEndDate == null && lastOutageEnd == null && maintenanceEndDate == null) {      
	    	throw new InvalidInputException(
	    		"Ticket requires either maintenance window end, a problem end or an outage end");
	    }
	    //VALIDATE MAINTENANCE
	    if ((maintenanceStartDate != null) && (maintenanceEndDate != null)) {
	    	// Date.after is strict, so a window whose start equals its end is accepted.
	    	if (maintenanceStartDate.after(maintenanceEndDate))
	    		throw new InvalidInputException("Maintenance window start can not be after the maintenance window end");
	      
	    }
	    //VALIDATE PROBLEMS
	    if ((problemStartDate != null) && (problemEndDate != null)) {
	    	if (problemStartDate.after(problemEndDate))
	    		throw new InvalidInputException("Problem start can not be after the problem end");

	    }
	    //VALIDATE FIRST OUTAGE
	    if ((problemStartDate != null) && (outages != null) && (firstOutageStart != null)) {
	    	// Example: a problem start of 09:00 with a first outage start of 08:30 is rejected,
	    	// and a start of exactly 08:30 is accepted.
	    	if (problemStartDate.after(firstOutageStart))
	    		throw new InvalidInputException("Problem start can not be after the first outage start");

	    }
	    //VALIDATE LAST OUTAGE
	    if ((problemEndDate != null) && (outages != null) && (lastOutageEnd != null)) {
	    	// Date.before is strict, so a problem end equal to the last outage end passes.
	    	if (problemEndDate.before(lastOutageEnd))
	    		throw new InvalidInputException("Problem end can not be before the last outage end");
	    	
	    }
	    
	}

}

package com.drarorel.jira.plugin.workflow.function;

import com.atlassian.jira.ManagerFactory;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.atlassian.jira.web.util.OutlookDate;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.drarorel.jira.plugin.customfield.helpers.MultipleOutageHelper;
import com.drarorel.jira.plugin.util.Outage;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowException;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings({"unchecked", "rawtypes"})
public class AutofillProblemStartAndEndPostFunction implements FunctionProvider {
    private static final Logger log = Logger.getLogger(AutofillProblemStartAndEndPostFunction.class);
	private List changeItems;

    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        // Holds the running change list between the start and end steps. As instance state, it is
        // shared by every call on the same object.
        this.changeItems = (List) transientVars.get("changeItems");
        
        MutableIssue issue = (MutableIssue) transientVars.get("issue");

		OutlookDate outlookDate = ManagerFactory.getOutlookDateManager().getOutlookDate(ManagerFactory.getApplicationProperties().getDefaultLocale());

		//Get the IDs of the custom fields we interact with.
		String outagesId = (String) args.get("outagesId");
		String manualStartId = (String) args.get("manualStartId");
		String manualEndId = (String) args.get("manualEndId");
		String startId = (String) args.get("startId");
		String endId = (String) args.get("endId");
		
		//Get the Custom Field objects for manual start, manual end & outages.
		CustomField manualStartField = (CustomField) FieldHelper.getFieldFromKey(manualStartId);
		CustomField manualEndField = (CustomField) FieldHelper.getFieldFromKey(manualEndId);
		CustomField outagesField = (CustomField) FieldHelper.getFieldFromKey(outagesId);
		
		//Put all the outages into an array. If none are present this will be null
		List<Outage> outages = MultipleOutageHelper.parseOutage((String) issue.getCustomFieldValue(outagesField));

		//Process start
		if (FieldHelper.getFieldValueFromIssue(issue, manualStartField) != null) { //If we have a manual start.
			CustomField problemStartField = (CustomField) FieldHelper.getFieldFromKey(startId);
			
			//Set problem start equal to manual start.
    	    String newProblemStart = outlookDate.formatDateTimePicker((Date) FieldHelper.getFieldValueFromIssue(issue, manualStartField));
    		// Each holder is seeded with the items already collected, so changes recorded by
    		// earlier post functions stay in the change log.
    		IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
    		//This standard method updates the change log speciying there was an update 
    		if (this.changeItems != null) changeHolder.addChangeItems(changeItems);
    		FieldHelper.processField(issue, problemStartField.getId(), newProblemStart, changeHolder);
    		
    		// Writing the list back lets the end step and later post functions build on it.
    		transientVars.put("changeItems", changeHolder.getChangeItems());
		}else if (outages != null && outages.get(0).getStart()!=null) { //If there is no manual start but there are outages.
			Date firstOutageStart = outages.get(0).getStart();

			CustomField problemStartField = (CustomField) FieldHelper.getFieldFromKey(startId);
			
			//Set problem start equal to first outage start.
    	    String newProblemStart = outlookDate.formatDateTimePicker(firstOutageStart);
    		IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
    		//This standard method updates the change log speciying there was an update 
    		if (this.changeItems != null) changeHolder.addChangeItems(changeItems);
    		FieldHelper.processField(issue, problemStartField.getId(), newProblemStart, changeHolder);

    		transientVars.put("changeItems", changeHolder.getChangeItems());
		}else { //There is no manual start or outage start, so problem start is cleared
			CustomField problemStartField = (CustomField) FieldHelper.getFieldFromKey(startId);
			
			IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
			//This standard method updates the change log speciying there was an update 
			if (this.changeItems != null) changeHolder.addChangeItems(changeItems);
			// Passing null clears problem start.
			FieldHelper.processField(issue, problemStartField.getId(), null, changeHolder);
			
			transientVars.put("changeItems", changeHolder.getChangeItems());
		}
		
		// Reloads the list so the end step keeps the start change. Without this, storing the end
		// holder would drop it.
		this.changeItems = (List) transientVars.get("changeItems");
		//Process end.
		//Procedure is similar to above except for end instead.
		if (FieldHelper.getFieldValueFromIssue(issue, manualEndField) != null) {
			CustomField problemEndField = (CustomField) FieldHelper.getFieldFromKey(endId);

    	    String newProblemEnd = outlookDate.formatDateTimePicker((Date) FieldHelper.getFieldValueFromIssue(issue, manualEndField));
    		IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
    		if (this.changeItems != null) changeHolder.addChangeItems(changeItems);
    		FieldHelper.processField(issue, problemEndField.getId(), newProblemEnd, changeHolder);
    		
    		transientVars.put("changeItems", changeHolder.getChangeItems());
		}else if (outages != null && outages.get(outages.size()-1).getEnd()!=null) {
			Date lastOutageEnd = outages.get(outages.size()-1).getEnd();

			CustomField problemEndField = (CustomField) FieldHelper.getFieldFromKey(endId);
			
    	    String newProblemEnd = outlookDate.formatDateTimePicker(lastOutageEnd);
    		IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
    		if (this.changeItems != null) changeHolder.addChangeItems(changeItems);
    		FieldHelper.processField(issue, problemEndField.getId(), newProblemEnd, changeHolder);

    		transientVars.put("changeItems", changeHolder.getChangeItems());
		}else {
			CustomField problemEndField = (CustomField) FieldHelper.getFieldFromKey(endId);

			IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
			if (this.changeItems != null) changeHolder.addChangeItems(changeItems);
			FieldHelper.processField(issue, problemEndField.getId(), null, changeHolder);
			
			transientVars.put("changeItems", changeHolder.getChangeItems());
		}
    }
}

/*
 * Post function that totals the outages recorded in one issue field and writes that sum into
 * another field. execute stores the issue in an instance field before calling calculateOutage,
 * which reads it, so that order is required. Any existing change items are carried into the new
 * change holder, so this write joins the transition's change log.
 */
package com.drarorel.jira.plugin.workflow.function;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.drarorel.jira.plugin.customfield.helpers.MultipleOutageHelper;
import com.drarorel.jira.plugin.util.Outage;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CalculateTotalOutagePostFunction implements FunctionProvider {
    private static final Logger log = Logger.getLogger(CalculateTotalOutagePostFunction.class);
	
	MutableIssue issue = null;
	
	
    @SuppressWarnings({"unchecked", "rawtypes"})
	public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        this.issue = (MutableIssue) transientVars.get("issue");

		String fieldToSet = (String) args.get("targetField.name");
		String outageField = (String) args.get("sourceField.name");
		
		// The total is written as its decimal string. For example, two outages with durations 30
		// and 45 give "75".
		long outageInMinutes = this.calculateOutage(outageField);
		
		IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
		
		List changeItems = (List) transientVars.get("changeItems");
		// Earlier post functions in the same transition may have left change items; copying them
		// keeps their entries alongside this one.
		if (changeItems != null)
			changeHolder.addChangeItems(changeItems);
		FieldHelper.processField(this.issue, fieldToSet, Long.toString(outageInMinutes), changeHolder);
		
		transientVars.put("changeItems", changeHolder.getChangeItems());
    }
    
	private long calculateOutage(String fieldName) {
		long totalOutage=0;
		
		try{
		
			String multipleOutage=(String) FieldHelper.getFieldValueFromIssue(this.issue, FieldHelper.getFieldFromKey(fieldName));
			
			ArrayList<Outage> outageList = MultipleOutageHelper.parseOutage(multipleOutage);
			//If there are no outages the list is null and the total stays 0.
			if(outageList!=null){
				//We have some outages. Time to add up the duration.
				for (Outage o:outageList){
					// Each outage's duration is added in list order; durations of 30, 45 and 10
					// give a total of 85.
					totalOutage += o.getDuration();
				}
			}
		}catch(Exception e){
			//Could not parse the string. Set outage to 0.
			log.error("Error calculating outage for "+fieldName, e);
			// Any failure while reading or parsing the field yields 0, so the target field is
			// still written and the transition is not stopped.
			totalOutage=0;
		}
		
		return totalOutage;
	}
}

/*
 * Supplies the workflow validator's configuration screens and turns the submitted form into stored
 * validator arguments. The candidate list merges the field manager's orderable and navigable
 * fields into a set, then drops any field the manager does not report as requirable; the input,
 * edit and view screens all start from that list. On save, each candidate field becomes either an
 * entry in a comma-separated required-field list or a "no" marker, and both strings are stored.
 * Edit and view read the stored checkbox string back into a map keyed by field ID so the form can
 * show the saved choices.
 */
package com.drarorel.jira.plugin.workflow;

import com.atlassian.jira.ManagerFactory;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldException;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class WorkflowRequiredFieldsValidatorPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory
{
	private final Logger log = Logger.getLogger(this.getClass());
	/* (non-Javadoc)
	 * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForInput(java.util.Map)
	 */
    protected void getVelocityParamsForInput(Map velocityParams) {
    	// The list is built from a HashSet, so its order is arbitrary; sorting by Field's natural
    	// ordering gives the form a stable order.
    	List<Field> fields = this.getRequirableFields();
    	Collections.sort(fields);
        velocityParams.put("fieldsList", Collections.unmodifiableList(fields));
    }

     /* (non-Javadoc)
     * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForEdit(java.util.Map, com.opensymphony.workflow.loader.AbstractDescriptor)
     */
    @SuppressWarnings("unchecked")
	protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
    	//Put the data required for input.
        this.getVelocityParamsForInput(velocityParams); 
        
        //Get the "checkboxes" param from the stored data
        ValidatorDescriptor validatorDescriptor = (ValidatorDescriptor) descriptor;
        Map args = validatorDescriptor.getArgs();
        // The stored arguments hold the string built in getDescriptorParams, in the form
        // "summary=selected,priority=no".
        String checkboxesString = (String) args.get("checkboxes");
        
        //Roll the checkboxes into a map for velocity to handle
        Map<String, String> checkboxes = createCheckboxMap(checkboxesString);
        
        velocityParams.put("checkboxes", Collections.unmodifiableMap(checkboxes));
    }

    /* (non-Javadoc)
     * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForView(java.util.Map, com.opensymphony.workflow.loader.AbstractDescriptor)
     */
    protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor)
    {
        // The view screen shows the same field list and saved selections as the edit screen, so it
        // reuses that method directly.
        this.getVelocityParamsForEdit(velocityParams, descriptor);
    }

    //Gather the screen input and store it.
    /* (non-Javadoc)
     * @see com.atlassian.jira.plugin.workflow.WorkflowPluginFactory#getDescriptorParams(java.util.Map)
     */
    public Map getDescriptorParams(Map validatorParams) 
    {
    	Map params = new HashMap();
        List<Field> fields = this.getRequirableFields();
        String requiredFields = "";
        String checkboxes = "";
        String selected = null;
      
        // Every requirable field gets an entry in checkboxes, selected or not, while only selected
        // ones reach requiredFields. For example, if summary is chosen, priority is not and
        // duedate is chosen, checkboxes becomes "summary=selected,priority=no,duedate=selected"
        // and requiredFields becomes "summary,duedate".
        for (Field field : fields) {
        	// Reset for each field. If extractSingleParam throws for an absent parameter, the
        	// empty string stays and the field counts as unselected.
        	selected = "";
        	try {
	        	selected = this.extractSingleParam(validatorParams, field.getId());
	        } catch(IllegalArgumentException iae) {
	        	//Do nothing
	        }
        	if (!selected.equals("")) {
        		// Checking for the empty string keeps a comma off the first entry; the same
        		// pattern is used for requiredFields below.
        		if (checkboxes.equals("")) {
        			checkboxes = field.getId() + "=selected";
        		} else {
        			checkboxes = checkboxes + "," + field.getId() + "=selected";
        		}
        		if (requiredFields.equals("")) {
        			requiredFields = field.getId();
        		} else {
        			requiredFields = requiredFields + "," + field.getId();
        		}
        	} else {
        		if (checkboxes.equals("")) {
        			checkboxes = field.getId() + "=no";
        		} else {
        			checkboxes = checkboxes + "," + field.getId() + "=no";
        		}
        	}
        }
        params.put("requiredFields", requiredFields);
        params.put("checkboxes", checkboxes);
        return params;
    }
    
	public List<Field> getAllFields() {
        FieldManager fieldManager = ManagerFactory.getFieldManager();
        Set<Field> allFieldsSet = new HashSet<Field>();
        
        // The set merges both collections, so a field that is both orderable and navigable appears
        // only once.
        allFieldsSet.addAll(fieldManager.getOrderableFields());
        try{
        	allFieldsSet.addAll(fieldManager.getAllAvailableNavigableFields());
        }catch(FieldException e){
        	log.debug("Unable to load navigable fields :" + e.getMessage());
        }
        //The list of fields in the input page
        return new ArrayList<Field>(allFieldsSet);
	}
	
	//Take a String with the form field1=selected,field2=no and turn it into a map
	@SuppressWarnings("unchecked")
	private Map<String, String> createCheckboxMap(String checkboxesString) {
        Map<String, String> checkboxes = new HashMap<String, String>();
        // Splits on commas and then each pair on "=", so "a=selected,b=no" becomes {a=selected,
        // b=no}. A repeated ID overwrites the earlier entry.
        String splitCheckboxes[] = checkboxesString.split(",");
        for (String pair : splitCheckboxes) {
        	String splitPair[] = pair.split("=");
        	checkboxes.put(splitPair[0], splitPair[1]);
        }
        return checkboxes;
	}
	
	public List<Field> getRequirableFields() {
        FieldManager fieldManager = ManagerFactory.getFieldManager();
		List<Field> fields = this.getAllFields();
		for(Iterator<Field> i = fields.iterator();i.hasNext();) {
			// Removing through the iterator filters the list in place without a
			// ConcurrentModificationException.
			if (!fieldManager.isRequirableField(i.next())) {
				i.remove();
			}
		}
		return fields;
	}
}

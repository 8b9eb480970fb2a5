/*
 * Configures a Jira workflow validator that has one setting, a datetime field chosen from
 * FieldHelper's datetime list. Its id is stored in the descriptor under "datetimeId" and resolved
 * back to a Field for the edit and view screens.
 */
package com.drarorel.jira.plugin.workflow;

import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import java.util.HashMap;
import java.util.Map;

public class WorkflowNextActionDuetimeValidatorPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory {
  public final static String PARAM_DATETIME_ID = "datetimeId";
  public final static String DESCRIPTOR_DATETIME_ID = "datetimeId";
  public final static String VELOCITY_DATETIMEFIELDS = "datetimeFields";
  public final static String VELOCITY_SELECTED_DATETIME = "selectedDatetime";

	@SuppressWarnings("rawtypes")
	protected void getVelocityParamsForInput(Map velocityParams) {
	    velocityParams.put(VELOCITY_DATETIMEFIELDS, FieldHelper.getDatetimeFields());
	}
	
	@SuppressWarnings("rawtypes")
	protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
	    // Adds the datetime field list before the selection, so the edit and view screens can show
	    // the choices beside the current value.
	    getVelocityParamsForInput(velocityParams);
	    ValidatorDescriptor validatorDescriptor = (ValidatorDescriptor) descriptor;
	    Map args = validatorDescriptor.getArgs();
	    String selectedDatetimeId = (String) args.get(PARAM_DATETIME_ID);
	    Field selectedDatetime = null;
	    // A failed lookup is swallowed, and the selection is still put into the map as null.
	    try {
	      selectedDatetime = FieldHelper.getFieldFromKey(selectedDatetimeId);
	    }
	    catch(Exception e) {} // The field does not exist and we do not care
	    velocityParams.put(VELOCITY_SELECTED_DATETIME, selectedDatetime);
	}
	
	@SuppressWarnings("rawtypes")
	protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
	    getVelocityParamsForEdit(velocityParams, descriptor);
	}
	
	@SuppressWarnings("rawtypes")
	public Map getDescriptorParams(Map validatorParams) {
	    Map params = new HashMap();
	    try {
	      String datetimeId = extractSingleParam(validatorParams, PARAM_DATETIME_ID);
	      // Stored under the PARAM_ key. This only works because it has the same value as
	      // DESCRIPTOR_DATETIME_ID, which is the key edit reads back. If the parameter is absent,
	      // extractSingleParam throws and the returned map is empty.
	      params.put(PARAM_DATETIME_ID, datetimeId);
	    }
	    catch (IllegalArgumentException iae) {} // Fields are not in the map
	    
	    return params;
	}

  
}

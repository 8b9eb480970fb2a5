/*
 * Configures a Jira workflow validator that uses five fields: problem start and end, maintenance
 * start and end, and outages, plus a requireEnd flag. getDescriptorParams stores all six submitted
 * values as strings in the validator descriptor. getVelocityParamsForEdit reads them back,
 * resolves the five ids to Field objects and turns the flag into a Boolean. The view screen reuses
 * the edit output, and the input screen offers FieldHelper's datetime and custom field lists.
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

public class WorkflowProblemValidatorPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory {
	/**
	 * Each PARAM_ key has the same string value as its DESCRIPTOR_ key, so a form input name is
	 * also the argument name stored on the descriptor.
	 */
	public final static String PARAM_PROBLEMSTART_ID = "problemStartId";
	public final static String PARAM_PROBLEMEND_ID = "problemEndId";
	public final static String PARAM_MAINTENANCE_START = "maintenanceStartId";
	public final static String PARAM_MAINTENANCE_END = "maintenanceEndId";
	public final static String PARAM_OUTAGES_ID = "outagesId";
	public final static String PARAM_REQUIRE_END = "requireEnd";
	public final static String DESCRIPTOR_PROBLEMSTART_ID = "problemStartId";
	public final static String DESCRIPTOR_PROBLEMEND_ID = "problemEndId";
	public final static String DESCRIPTOR_MAINTENANCESTART_ID = "maintenanceStartId";
	public final static String DESCRIPTOR_MAINTENANCEEND_ID = "maintenanceEndId";
	public final static String DESCRIPTOR_OUTAGES_ID = "outagesId";
	public final static String DESCRIPTOR_REQUIRE_END = "requireEnd";
	public final static String VELOCITY_SELECTED_PROBLEMSTART = "selectedProblemStart";
	public final static String VELOCITY_SELECTED_PROBLEMEND = "selectedProblemEnd";
	public final static String VELOCITY_SELECTED_MAINTENANCESTART = "selectedMaintenanceStart";
	public final static String VELOCITY_SELECTED_MAINTENANCEEND = "selectedMaintenanceEnd";
	public final static String VELOCITY_SELECTED_OUTAGES = "selectedOutages";
	public final static String VELOCITY_REQUIRE_END = "requireEnd";
	public final static String VELOCITY_DATETIMEFIELDS = "datetimeFields";
	public final static String VELOCITY_CUSTOMFIELDS = "customFields";

  	@SuppressWarnings("rawtypes")
  	protected void getVelocityParamsForInput(Map velocityParams) {
	    velocityParams.put(VELOCITY_DATETIMEFIELDS, FieldHelper.getDatetimeFields());	    
	    velocityParams.put(VELOCITY_CUSTOMFIELDS, FieldHelper.getCustomFields());
  	}

  	@SuppressWarnings("rawtypes")
  	protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
  		// Lists first, then the stored selections, so one map serves both the edit and view
  		// screens.
  		getVelocityParamsForInput(velocityParams);
  		ValidatorDescriptor validatorDescriptor = (ValidatorDescriptor) descriptor;
  		Map args = validatorDescriptor.getArgs();
  		String selectedProblemStartId = (String) args.get(DESCRIPTOR_PROBLEMSTART_ID);
  		String selectedProblemEndId = (String) args.get(DESCRIPTOR_PROBLEMEND_ID);
  		String selectedMaintenanceStartId = (String) args.get(DESCRIPTOR_MAINTENANCESTART_ID);
  		String selectedMaintenanceEndId = (String) args.get(DESCRIPTOR_MAINTENANCEEND_ID);
  		String selectedOutagesId = (String) args.get(DESCRIPTOR_OUTAGES_ID);
  		// requireEnd is stored as a plain string and is not a field id, so it is not resolved
  		// through FieldHelper.
  		String requireEnd = (String) args.get(DESCRIPTOR_REQUIRE_END);

  		Field selectedProblemStart = null, selectedProblemEnd = null;
  		Field selectedMaintenanceStart = null, selectedMaintenanceEnd = null;
  		Field selectedOutages = null;

  		// One catch covers all five lookups in order. If, say, the maintenance start lookup fails,
  		// both problem fields are kept, while maintenance start, maintenance end and outages stay
  		// null and are put into the map that way.
  		try {
        	selectedProblemStart = FieldHelper.getFieldFromKey(selectedProblemStartId);
        	selectedProblemEnd = FieldHelper.getFieldFromKey(selectedProblemEndId);
        	selectedMaintenanceStart = FieldHelper.getFieldFromKey(selectedMaintenanceStartId);
        	selectedMaintenanceEnd = FieldHelper.getFieldFromKey(selectedMaintenanceEndId);
        	selectedOutages = FieldHelper.getFieldFromKey(selectedOutagesId);
        	
      	}
      	catch(Exception e) {} // The field does not exist and we do not care
      	velocityParams.put(VELOCITY_SELECTED_PROBLEMSTART, selectedProblemStart);
      	velocityParams.put(VELOCITY_SELECTED_PROBLEMEND, selectedProblemEnd);
      	velocityParams.put(VELOCITY_SELECTED_MAINTENANCESTART, selectedMaintenanceStart);
      	velocityParams.put(VELOCITY_SELECTED_MAINTENANCEEND, selectedMaintenanceEnd);
      	velocityParams.put(VELOCITY_SELECTED_OUTAGES, selectedOutages);
      	// Boolean.parseBoolean gives true only for "true" in any letter case. A missing argument
      	// (null) or any other text, such as "yes", gives false.
      	velocityParams.put(VELOCITY_REQUIRE_END, Boolean.parseBoolean(requireEnd));
 	}

  	@SuppressWarnings("rawtypes")
  	protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
	    // View shows the same lists, selections and flag as edit.
	    getVelocityParamsForEdit(velocityParams, descriptor);
  	}

  	@SuppressWarnings("rawtypes")
  	public Map getDescriptorParams(Map validatorParams) {
    	Map<String, String> params = new HashMap<String, String>();
    	// All six values, including requireEnd, are extracted before any put. If any one is
    	// missing, the exception is caught and an empty map is returned, with no partial set of
    	// arguments.
    	try {
      		String problemStartId = extractSingleParam(validatorParams, PARAM_PROBLEMSTART_ID);
      		String problemEndId = extractSingleParam(validatorParams, PARAM_PROBLEMEND_ID);	
      		String maintenanceStartId = extractSingleParam(validatorParams, PARAM_MAINTENANCE_START);
      		String maintenanceEndId = extractSingleParam(validatorParams, PARAM_MAINTENANCE_END);	
      		String outagesId = extractSingleParam(validatorParams, PARAM_OUTAGES_ID);
      		String requireEnd = extractSingleParam(validatorParams, PARAM_REQUIRE_END);

			params.put(DESCRIPTOR_PROBLEMSTART_ID, problemStartId);
			params.put(DESCRIPTOR_PROBLEMEND_ID, problemEndId);
			params.put(DESCRIPTOR_MAINTENANCESTART_ID, maintenanceStartId);
			params.put(DESCRIPTOR_MAINTENANCEEND_ID, maintenanceEndId);
			params.put(DESCRIPTOR_OUTAGES_ID, outagesId);
			params.put(DESCRIPTOR_REQUIRE_END, requireEnd);
    	}
    	catch (IllegalArgumentException iae) {} // Fields are not in the map
    	return params;
  	}
}

/*
 * Configures a Jira workflow post-function that takes five field choices: manual start and end,
 * start and end, and outages. The Jira factory base class calls getVelocityParamsForInput,
 * getVelocityParamsForEdit or getVelocityParamsForView to fill the Velocity map for each
 * configuration screen. getDescriptorParams turns the submitted form into the argument map stored
 * on the function descriptor. Edit and view read that stored map back and resolve each id to a
 * Field through FieldHelper. The input, edit and view methods share no state beyond the map passed
 * to them.
 */
package com.drarorel.jira.plugin.workflow;

import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import java.util.HashMap;
import java.util.Map;

public class WorkflowAutofillProblemStartAndEndFunctionPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory {
  /**
   * Form input names read by getDescriptorParams. Each one has the same string value as its
   * DESCRIPTOR_ counterpart, and getVelocityParamsForEdit reads stored arguments with these PARAM_
   * keys, so the two sets must keep equal values.
   */
  public final static String PARAM_MANUALPROBLEMSTART_ID = "manualStartId";
  public final static String PARAM_MANUALPROBLEMEND_ID = "manualEndId";
  public final static String PARAM_PROBLEMSTART_ID = "startId";
  public final static String PARAM_PROBLEMEND_ID = "endId";
  public final static String PARAM_OUTAGES_ID = "outagesId";

  public final static String DESCRIPTOR_MANUALPROBLEMSTART_ID = "manualStartId";
  public final static String DESCRIPTOR_MANUALPROBLEMEND_ID = "manualEndId";
  public final static String DESCRIPTOR_PROBLEMSTART_ID = "startId";
  public final static String DESCRIPTOR_PROBLEMEND_ID = "endId";
  public final static String DESCRIPTOR_OUTAGES_ID = "outagesId";

  /**
   * Keys under which the candidate field lists and the currently selected fields are placed in the
   * Velocity parameter map.
   */
  public final static String VELOCITY_DATETIMEFIELDS = "datetimeFields";
  public final static String VELOCITY_CUSTOMFIELDS = "customFields";
  public final static String VELOCITY_SELECTED_MANUALSTART = "selectedManualStart";
  public final static String VELOCITY_SELECTED_MANUALEND = "selectedManualEnd";
  public final static String VELOCITY_SELECTED_START = "selectedStart";
  public final static String VELOCITY_SELECTED_END = "selectedEnd";
  public final static String VELOCITY_SELECTED_OUTAGES = "selectedOutages";


  @SuppressWarnings("rawtypes")
  protected void getVelocityParamsForInput(Map velocityParams) {
	  velocityParams.put(VELOCITY_DATETIMEFIELDS, FieldHelper.getDatetimeFields());
	  velocityParams.put(VELOCITY_CUSTOMFIELDS, FieldHelper.getCustomFields());
  }

  @SuppressWarnings("rawtypes")
  protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
	  // Fills the candidate lists first, so the edit screen gets both the choices and the stored
	  // selection in one map.
	  getVelocityParamsForInput(velocityParams);
	  FunctionDescriptor functionDescriptor = (FunctionDescriptor) descriptor;
	  Map args = functionDescriptor.getArgs();
	  String selectedManualStartId = (String) args.get(PARAM_MANUALPROBLEMSTART_ID);
	  String selectedManualEndId = (String) args.get(PARAM_MANUALPROBLEMEND_ID);
	  String selectedStartId = (String) args.get(PARAM_PROBLEMSTART_ID);
	  String selectedEndId = (String) args.get(PARAM_PROBLEMEND_ID);
	  String selectedOutagesId = (String) args.get(PARAM_OUTAGES_ID);

	  Field selectedManualStart = null, selectedManualEnd = null;
	  Field selectedStart = null, selectedEnd = null;
	  Field selectedOutages = null;

	  // The lookups run in order and share one catch. If one throws, every later field stays null
	  // while earlier ones keep their values; for example, a failure on the start id leaves manual
	  // start and manual end set but start, end and outages null. The nulls are still put into the
	  // map below.
	  try {
		  selectedManualStart = FieldHelper.getFieldFromKey(selectedManualStartId);
		  selectedManualEnd = FieldHelper.getFieldFromKey(selectedManualEndId);
		  selectedStart = FieldHelper.getFieldFromKey(selectedStartId);
		  selectedEnd = FieldHelper.getFieldFromKey(selectedEndId);
		  selectedOutages = FieldHelper.getFieldFromKey(selectedOutagesId);
	  }
	  catch(Exception e) {} // The field does not exist and we do not care
	  velocityParams.put(VELOCITY_SELECTED_MANUALSTART, selectedManualStart);
	  velocityParams.put(VELOCITY_SELECTED_MANUALEND, selectedManualEnd);
	  velocityParams.put(VELOCITY_SELECTED_START, selectedStart);
	  velocityParams.put(VELOCITY_SELECTED_END, selectedEnd);
	  velocityParams.put(VELOCITY_SELECTED_OUTAGES, selectedOutages);
  }

  @SuppressWarnings("rawtypes")
  protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
	  // The view screen gets exactly what the edit screen gets, including the candidate lists.
	  getVelocityParamsForEdit(velocityParams, descriptor);
  }

  @SuppressWarnings("rawtypes")
  public Map getDescriptorParams(Map functionParams) {
	  Map<String, String> params = new HashMap<String, String>();
	  // All five values are extracted before any is put. A single missing or unreadable parameter
	  // therefore returns an empty map rather than a partial one: if only "endId" is missing, none
	  // of the other four are stored either.
	  try {
		  String manualStartId = extractSingleParam(functionParams, PARAM_MANUALPROBLEMSTART_ID);
		  String manualEndId = extractSingleParam(functionParams, PARAM_MANUALPROBLEMEND_ID);
		  String startId = extractSingleParam(functionParams, PARAM_PROBLEMSTART_ID);
		  String endId = extractSingleParam(functionParams, PARAM_PROBLEMEND_ID);
		  String outagesId = extractSingleParam(functionParams, PARAM_OUTAGES_ID);
		  params.put(DESCRIPTOR_MANUALPROBLEMSTART_ID, manualStartId);
		  params.put(DESCRIPTOR_MANUALPROBLEMEND_ID, manualEndId);
		  params.put(DESCRIPTOR_PROBLEMSTART_ID, startId);
		  params.put(DESCRIPTOR_PROBLEMEND_ID, endId);
		  params.put(DESCRIPTOR_OUTAGES_ID, outagesId);
	  }
	  catch (IllegalArgumentException iae) {} // Fields are not in the map

	  return params;
  }


}

package com.drarorel.jira.plugin.workflow;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Workflow Autopopulate Due Date Function Plugin Factory
 * This class is used when creating the function in the workflow.
 * On the "view" offers a link to initiate the editing of the function
 * On the "input-parameters" receives requested parameters from user for editing the function
 * On the "input-parameters" returns map with arguments/parameters to send to post-function
 */
public class WorkflowAutoPopulateDueDateFunctionPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory {
  public final static String ISSUETYPE_ID = "issueTypeId";
  public final static String DUEDATE_ID = "dueDateId";
  public final static String MAINTENANCESTART_ID = "maintenanceStartId";
  
  private static final String SELECTED_ISSUETYPE = "selectedIssueType";
  private static final String SELECTED_DUEDATE = "selectedDueDate";
  private static final String SELECTED_MAINTENANCESTART = "selectedMaintenanceStart";
  private static final String CUSTOMFIELDS = "dateFields";

  /**
   * This method is called when the user initiate the creation of the function
   * It only provides all requested parameters
   * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForInput(java.util.Map)
   */
  @SuppressWarnings("rawtypes")
  protected void getVelocityParamsForInput(Map velocityParams) {
    velocityParams.put(CUSTOMFIELDS, FieldHelper.getDatetimeFields());
  }

  /**
   * This method is called when the user is editing the function
   * It sets the current function values, and rest of the parameters
   * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForEdit(java.util.Map, com.opensymphony.workflow.loader.AbstractDescriptor)
   */
  @SuppressWarnings("rawtypes")
  protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
    getVelocityParamsForInput(velocityParams);
    FunctionDescriptor functionDescriptor = (FunctionDescriptor) descriptor;
    Map args = functionDescriptor.getArgs();
    String selectedIssueTypeId = (String) args.get(ISSUETYPE_ID);
    String selectedDueDateId = (String) args.get(DUEDATE_ID);
    String selectedMaintenanceStartId = (String) args.get(MAINTENANCESTART_ID);
    Field selectedDueDate = null;
    Field selectedMaintenanceStart = null;
    ConstantsManager constantsManager = ComponentManager.getInstance().getConstantsManager();
    IssueType selectedIssueType = null;
    
    try { 
      selectedDueDate = FieldHelper.getFieldFromKey(selectedDueDateId);
      selectedMaintenanceStart = FieldHelper.getFieldFromKey(selectedMaintenanceStartId);
      selectedIssueType = constantsManager.getIssueTypeObject(selectedIssueTypeId);
    }
    catch(Exception e) {} // The field does not exist and we do not care
    velocityParams.put("selectedDueDate", selectedDueDate); 
    velocityParams.put("selectedIssueType", selectedIssueType); 
    velocityParams.put("selectedMaintenanceStart", selectedMaintenanceStart);    
    
  }

  /**
   * This method is to display the details of the function
   * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForView(java.util.Map, com.opensymphony.workflow.loader.AbstractDescriptor)
   */  
  @SuppressWarnings("rawtypes")
  protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
    getVelocityParamsForEdit(velocityParams, descriptor);
  }

  /**
   * This method is to extract the arguments from the fields of the input-parameters form
   * And returns map with the "normalized" arguments.
   * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getDescriptorParams(java.util.Map)
   */    
  @SuppressWarnings("rawtypes")
  public Map getDescriptorParams(Map functionParams) {
    Map<String, String> params = new HashMap<String, String>();
    try {
      String issueTypeId = extractSingleParam(functionParams, ISSUETYPE_ID);
      String dueDateId = extractSingleParam(functionParams, DUEDATE_ID);
      String maintenanceStartId = extractSingleParam(functionParams, MAINTENANCESTART_ID);
      params.put(ISSUETYPE_ID, issueTypeId);
      params.put(DUEDATE_ID, dueDateId);
      params.put(MAINTENANCESTART_ID, maintenanceStartId);
    }
    catch (IllegalArgumentException iae) {} // Fields are not in the map
    
    return params;
  }

  
}

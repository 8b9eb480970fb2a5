/*
 * Supplies the configuration screens of a Jira workflow post-function that pairs a source custom
 * field with a target custom field. The form posts the two IDs under the PARAM_ keys, and
 * getDescriptorParams saves them in the descriptor args under the TARGET_ keys. The edit screen
 * copies those saved args back under the PARAM_ keys to pre-select the choices. The view screen
 * instead turns each saved ID into that field's name key.
 */
package com.drarorel.jira.plugin.workflow;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowCalculateTotalOutageFunctionPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory {
  /**
   * Names of the form inputs, also used as the Velocity keys read by the templates.
   */
  public final static String PARAM_SOURCEFIELD_ID = "sourceFieldId";
  public final static String PARAM_TARGETFIELD_ID = "targetFieldId";

  /**
   * Keys under which the chosen field IDs are stored in the function descriptor args.
   */
  public final static String TARGET_SOURCEFIELD_NAME = "sourceField.name";
  public final static String TARGET_TARGETFIELD_NAME = "targetField.name";
  
  /**
   * Given by the constructor and used both to list every custom field and to resolve stored IDs.
   */
  private final CustomFieldManager customFieldManager;
  
  public WorkflowCalculateTotalOutageFunctionPluginFactory(final CustomFieldManager customFieldManager) {
    this.customFieldManager = customFieldManager;
  }

  protected void getVelocityParamsForInput(Map velocityParams) {
    List<CustomField> customFields = customFieldManager.getCustomFieldObjects();
    velocityParams.put("fields", customFields);
  }

  protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
  	// Runs first so the edit form gets the same field list as a new function.
  	getVelocityParamsForInput(velocityParams);
    if (!(descriptor instanceof FunctionDescriptor)) {
        throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
    }

    FunctionDescriptor functionDescriptor = (FunctionDescriptor) descriptor;

    // Moves each stored value from its TARGET_ key to its PARAM_ key, so the form shows the saved
    // choice.
    velocityParams.put(PARAM_SOURCEFIELD_ID, functionDescriptor.getArgs().get(TARGET_SOURCEFIELD_NAME));
    velocityParams.put(PARAM_TARGETFIELD_ID, functionDescriptor.getArgs().get(TARGET_TARGETFIELD_NAME));
  }

  protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
    if (!(descriptor instanceof FunctionDescriptor)) {
        throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
    }

    FunctionDescriptor functionDescriptor = (FunctionDescriptor) descriptor;
    String sourceFieldName = (String) functionDescriptor.getArgs().get(TARGET_SOURCEFIELD_NAME);
    String targetFieldName = (String) functionDescriptor.getArgs().get(TARGET_TARGETFIELD_NAME);

    String sourceFieldNameKey = null;
    String targetFieldNameKey = null;
    // Any exception from the lookup or from getNameKey leaves an empty string, so the view still
    // renders.
    try {
      sourceFieldNameKey = customFieldManager.getCustomFieldObject(sourceFieldName).getNameKey();
    }
    catch(Exception e) {
      sourceFieldNameKey = "";
    }
    try {
      targetFieldNameKey = customFieldManager.getCustomFieldObject(targetFieldName).getNameKey();
    }
    catch(Exception e) {
      targetFieldNameKey = "";
    }
    velocityParams.put(PARAM_SOURCEFIELD_ID, sourceFieldNameKey);
    velocityParams.put(PARAM_TARGETFIELD_ID, targetFieldNameKey);
  }


  public Map getDescriptorParams(Map conditionParams) {
      Map<String, String> params = new HashMap<String, String>();

      // Whatever extractSingleParam throws is not caught here and ends the save.
      String sourceFieldId = extractSingleParam(conditionParams, PARAM_SOURCEFIELD_ID);
      String targetFieldId = extractSingleParam(conditionParams, PARAM_TARGETFIELD_ID);
      params.put(TARGET_SOURCEFIELD_NAME, sourceFieldId);
      params.put(TARGET_TARGETFIELD_NAME, targetFieldId);
      return params;
  }

}

/*
 * Configures a Jira workflow validator that pairs an outage text field with a multi-select field,
 * stored as "outageFieldId" and "checkboxId". The input screen offers every custom field whose
 * type is a TextCFType, wrapped read-only, along with FieldHelper's multi-select fields. The edit
 * screen adds both stored selections resolved to Field objects. The view screen gets only those
 * two selections and no candidate lists.
 */
package com.drarorel.jira.plugin.workflow;

import com.atlassian.jira.ManagerFactory;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.TextCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.drarorel.jira.plugin.customfield.helpers.FieldHelper;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowOutageValidatorPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory {
  public final static String PARAM_FIELD_ID = "outageFieldId";
  public final static String PARAM_CHECKBOX_ID = "checkboxId";
  public final static String DESCRIPTOR_FIELD_ID = "outageFieldId";
  public final static String DESCRIPTOR_CHECKBOX_ID = "checkboxId";
  
  public final static String VELOCITY_CUSTOMFIELDS = "customFields";
  public final static String VELOCITY_MULTISELECTFIELDS = "multiselectFields";
  public final static String VELOCITY_SELECTED_FIELD = "outageField";
  public final static String VELOCITY_SELECTED_CHECKBOX = "checkboxField";
  
  @SuppressWarnings("rawtypes")
  protected void getVelocityParamsForInput(Map velocityParams) {
	// The list is wrapped read-only, so the template cannot change the list this method built.
	velocityParams.put(VELOCITY_CUSTOMFIELDS, Collections.unmodifiableList(getAllTextFields()));
  	velocityParams.put(VELOCITY_MULTISELECTFIELDS, FieldHelper.getMultiselectFields());
  }
 
  @SuppressWarnings("rawtypes")
  protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
  	getVelocityParamsForInput(velocityParams);
  	ValidatorDescriptor validatorDescriptor = (ValidatorDescriptor) descriptor;
  	Map args = validatorDescriptor.getArgs();
  	String outageFieldId = (String) args.get(DESCRIPTOR_FIELD_ID);
  	String checkboxId = (String) args.get(DESCRIPTOR_CHECKBOX_ID);
  	// Unlike the other factories, there is no try block here, so whatever getFieldFromKey throws
  	// for a stored id leaves this method before the selections are added.
  	velocityParams.put(VELOCITY_SELECTED_FIELD, FieldHelper.getFieldFromKey(outageFieldId));
  	velocityParams.put(VELOCITY_SELECTED_CHECKBOX, FieldHelper.getFieldFromKey(checkboxId));
  }

  @SuppressWarnings("rawtypes")
  protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
  	// Does not call getVelocityParamsForInput, so the view map holds only the two selected fields
  	// and no candidate lists.
  	ValidatorDescriptor validatorDescriptor = (ValidatorDescriptor) descriptor;
  	Map args = validatorDescriptor.getArgs();
  	String outageFieldId = (String) args.get(DESCRIPTOR_FIELD_ID);
  	String checkboxId = (String) args.get(DESCRIPTOR_CHECKBOX_ID);
  	velocityParams.put(VELOCITY_SELECTED_FIELD, FieldHelper.getFieldFromKey(outageFieldId));
  	velocityParams.put(VELOCITY_SELECTED_CHECKBOX, FieldHelper.getFieldFromKey(checkboxId));
  }

  @SuppressWarnings("rawtypes")
  public Map getDescriptorParams(Map validatorParams) {
  	Map params = new HashMap();
  	
  	// Both values are extracted before either is put, so if either parameter is missing the
  	// exception is caught and an empty map is returned.
  	try {
  		String outageFieldId = extractSingleParam(validatorParams, PARAM_FIELD_ID);
    	String checkboxId = extractSingleParam(validatorParams, PARAM_CHECKBOX_ID);
  		params.put(DESCRIPTOR_FIELD_ID, outageFieldId);
  		params.put(DESCRIPTOR_CHECKBOX_ID, checkboxId);
  	}
  	catch (IllegalArgumentException iae) {
  	}
  	return params;
  }

  /**
   * Keeps custom fields whose type is TextCFType or a subclass of it, in the order the custom
   * field manager returns them. If there are none, the result is an empty, modifiable list.
   */
  private List<Field> getAllTextFields() {
	List<Field> allTextFields = new ArrayList<Field>();
   	List<CustomField> fields = ManagerFactory.getCustomFieldManager().getCustomFieldObjects();
   	 for (CustomField cfText : fields)
   	 {
   	  CustomFieldType customFieldType = cfText.getCustomFieldType();
   	   if (customFieldType instanceof TextCFType)
   	   {
   		allTextFields.add(cfText);
   	   }
   	}
	return allTextFields;
  }
}

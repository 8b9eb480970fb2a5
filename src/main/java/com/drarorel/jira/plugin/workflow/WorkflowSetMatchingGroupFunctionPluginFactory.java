/*
 * Configures a workflow post function that works with a user field, a custom field and a value.
 * The input screen lists every custom field, plus the user choices assignee, reporter and a
 * "logged in user" option. On save, the three form parameters are copied under their stored
 * argument keys. Edit puts those stored IDs and the value back so the form can preselect them,
 * while view resolves the IDs into display names and falls back to "N/A" when a field cannot be
 * found.
 */
package com.drarorel.jira.plugin.workflow;

import com.atlassian.jira.ManagerFactory;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.drarorel.jira.plugin.util.FieldMeta;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowSetMatchingGroupFunctionPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory
{
	/**
	 * The PARAM_ names are the form's parameter names and the TARGET_ names are the keys in the
	 * stored arguments; the user field uses the same string for both.
	 */
	public final static String PARAM_FIELD_USER = "userField";
	public final static String PARAM_FIELD_ID = "fieldId";
	public final static String PARAM_FIELD_VALUE = "fieldValue";
	public final static String TARGET_FIELD_USER = "userField";
	public final static String TARGET_FIELD_NAME = "field.name";
	public final static String TARGET_FIELD_VALUE = "field.value";

	private final FieldManager fieldManager;
    private final CustomFieldManager customFieldManager;
    
    /**
     * The custom field manager is passed in through the constructor, while the field manager is
     * looked up from ManagerFactory.
     */
    public WorkflowSetMatchingGroupFunctionPluginFactory(CustomFieldManager customFieldManager) {
    	this.fieldManager = ManagerFactory.getFieldManager();
        this.customFieldManager = customFieldManager;
    }

    public Map getDescriptorParams(Map conditionParams) {
        Map<String, String> params = new HashMap<String, String>();
        
        // Values are stored as submitted, with no checking; edit and view read them back under the
        // TARGET_ keys.
        String userField = extractSingleParam(conditionParams, PARAM_FIELD_USER);
        params.put(TARGET_FIELD_USER, userField);

        String fieldId = extractSingleParam(conditionParams, PARAM_FIELD_ID);	
        params.put(TARGET_FIELD_NAME, fieldId);
        
        String fieldValue = extractSingleParam(conditionParams, PARAM_FIELD_VALUE);
        params.put(TARGET_FIELD_VALUE, fieldValue);
        
        return params;
    }

    protected void getVelocityParamsForInput(Map velocityParams) {
    	List<CustomField> customFields = this.customFieldManager.getCustomFieldObjects();  	
    	List<FieldMeta> userFields = this.getUserFields();
        velocityParams.put("fields", customFields);
        velocityParams.put("userFields", userFields);
    }

    
    @SuppressWarnings("unchecked")
	protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
        this.getVelocityParamsForInput(velocityParams); // This puts parameters required for the input form in.

        // Edit and view both cast to FunctionDescriptor, so any other descriptor type is rejected
        // before the cast.
        if (!(descriptor instanceof FunctionDescriptor)) {
            throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
        }

        FunctionDescriptor functionDescriptor = (FunctionDescriptor) descriptor;

        // Stored IDs go back under the form's parameter names so the template can preselect the
        // saved choices.
        velocityParams.put(PARAM_FIELD_ID, functionDescriptor.getArgs().get(TARGET_FIELD_NAME));
        velocityParams.put(PARAM_FIELD_USER, functionDescriptor.getArgs().get(TARGET_FIELD_USER));
        
        String value = (String) functionDescriptor.getArgs().get(TARGET_FIELD_VALUE);
        //Handle the case where the "none" option was selected on the drop down, meaning just store null.
        if (value==null || value.equals("null")) {
        	velocityParams.put(PARAM_FIELD_VALUE, null);
        } else {
        	velocityParams.put(PARAM_FIELD_VALUE, value);
        }
    }

    protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor)
    {
        if (!(descriptor instanceof FunctionDescriptor)) {
            throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
        }

        FunctionDescriptor functionDescriptor = (FunctionDescriptor) descriptor;

        // Unlike edit, view does not load the input lists; it only turns the stored IDs into
        // readable text.
        String fieldName = (String) functionDescriptor.getArgs().get(TARGET_FIELD_NAME);
        String userField = (String) functionDescriptor.getArgs().get(TARGET_FIELD_USER);
        String userFieldText = "";
        if (userField!=null) {
               // "loggedinuser" is the pseudo-field added by getUserFields and has no Field behind
               // it, so it gets fixed text instead of a lookup.
               if (userField.equals("loggedinuser")) {
                       userFieldText="logged in user";
               } else {
                       try {
                               // Any exception from the lookup, including one from reading the
                               // name of a null result, lands in the catch and shows "N/A".
                               Field selectedUserField = this.fieldManager.getField(userField);
                               userFieldText = selectedUserField.getName();
                       } catch (Exception e) {
                               System.out.println("Error trying to get field " + userField + " : " + e.getMessage());
                               //Output a dummy field in case the field being used has been deleted
                               userFieldText = "N/A";
                       }
               }
       } else {
               //No selected user field
               userFieldText = "";
       }
       velocityParams.put(PARAM_FIELD_USER, userFieldText);
       // Custom field IDs resolve through the custom field manager; a null result shows "N/A"
       // instead of failing the page.
       CustomField targetField = customFieldManager.getCustomFieldObject(fieldName);
       velocityParams.put(PARAM_FIELD_ID, targetField != null ? targetField.getName() : "N/A");
       // The value is passed through as stored, without the null conversion that edit applies.
       velocityParams.put(PARAM_FIELD_VALUE, functionDescriptor.getArgs().get(TARGET_FIELD_VALUE));
    }
    
	/**
	 * Builds the choices for the user drop-down: the assignee and reporter system fields wrapped
	 * as FieldMeta, then the "loggedinuser" entry, which view recognises by its ID.
	 */
	private List<FieldMeta> getUserFields() {
        ArrayList<FieldMeta> userFields = new ArrayList<FieldMeta>();
        //Convert those
        userFields.add(new FieldMeta(this.fieldManager.getField("assignee")));
        userFields.add(new FieldMeta(this.fieldManager.getField("reporter")));
        //Add custom option
        userFields.add(new FieldMeta("loggedinuser", "Logged in user"));
        return userFields;
	}
}

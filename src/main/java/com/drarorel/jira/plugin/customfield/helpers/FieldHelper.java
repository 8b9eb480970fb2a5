/*
 * Resolves JIRA fields by id, reads their current values from an issue, and writes a single
 * custom-field value into an issue along with its change history. processField is the write path:
 * it turns a raw string into the field's value holder, gets the field's layout item through
 * getFieldLayoutItem, applies the value and then records history through the supplied change
 * holder. The list methods filter the full custom-field list by field type. Every member is static
 * and fetches the managers on each call, so the class keeps no state.
 */
package com.drarorel.jira.plugin.customfield.helpers;

import com.atlassian.core.util.map.EasyMap;
import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.ManagerFactory;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.MultiSelectCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutStorageException;
import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.opensymphony.workflow.WorkflowException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.ofbiz.core.entity.GenericValue;

public class FieldHelper
{
    private static final Logger log = Logger.getLogger(FieldHelper.class);
    public static Field getFieldFromKey(String key)
    {
        FieldManager fieldManager = ManagerFactory.getFieldManager();

        Field field;
        // Keys that the field manager classifies as custom-field ids are looked up among custom
        // fields; every other key is treated as a system field id.
        if (fieldManager.isCustomField(key))
            field = fieldManager.getCustomField(key);
        else
            field = fieldManager.getField(key);

        // A missing field is only logged; the caller gets null back and must check for it.
        if (field == null)
            log.error("Unable to find field '" + key + "'");

        return field;
    }

    public static Object getFieldValueFromIssue(Issue issue, Field field) {

        FieldManager fldManager = ManagerFactory.getFieldManager();

        Object retVal = null;

        try {

            // Custom fields are read through the issue's custom-field value; system fields are
            // read from the issue's underlying entity record by field id, and an issue without a
            // record yields null.
            if (fldManager.isCustomField(field)) {
                CustomField customField = (CustomField) field;
                retVal = issue.getCustomFieldValue(customField);
            }
            else {
                String fieldId = field.getId();
                GenericValue gvIssue = issue.getGenericValue();

                if (gvIssue != null)
                    retVal = gvIssue.get(fieldId);
            }
        }
        catch (NullPointerException e) {
            // Any NullPointerException, such as one from a null issue or field, becomes a null
            // result instead of propagating.
            retVal = null;
        }

        return retVal;
    }

    public static FieldLayoutItem getFieldLayoutItem(Issue issue, Field field) throws FieldLayoutStorageException
    {
        /* Find the field layout item for the specified issues project */
        FieldLayoutManager fieldLayoutManager = ComponentManager.getInstance().getFieldLayoutManager();
        // The layout is chosen by the issue's project and issue type id.
        FieldLayout fieldLayout = fieldLayoutManager.getFieldLayout(issue.getProject(), issue.getIssueTypeObject().getId());
        // When the resolved layout has no id, the editable default layout is used instead.
        if (fieldLayout.getId() == null){
            fieldLayout = fieldLayoutManager.getEditableDefaultFieldLayout();
        }
        // Use the field layout to return the field configuration for our issue
        return fieldLayout.getFieldLayoutItem(field.getId());
    }

    /**
     * Process the named field
     */
    public static void processField(MutableIssue issue, String fieldId, String fieldValue, IssueChangeHolder changeHolder) throws WorkflowException
    {
        FieldManager fieldManager = ManagerFactory.getFieldManager();

        // Load the custom field object
        CustomField field = fieldManager.getCustomField(fieldId);

        /* Step 1:
         * Populate the fieldValuesHolder with the value of the specified field
         */
        Map params = EasyMap.build(field.getId(), new String[] { fieldValue});
        // The field reads request-style parameters, so the value is wrapped as a one-element
        // string array under the field's id, e.g. {id -> ["High"]}, and populateFromParams fills
        // this fresh holder from it.
        Map fieldValuesHolder = new HashMap();
        field.populateFromParams(fieldValuesHolder, params);

        FieldLayoutItem fieldLayoutItem;
        try {
            // The layout item must be resolved first because updateIssue and updateValue both take
            // it.
            fieldLayoutItem = getFieldLayoutItem(issue, field);
        }
        catch (FieldLayoutStorageException e) {
            String msg = "GenerateChangeHistory is unable to resolve a field layout item for " + field.getName();
            // A layout storage failure is rethrown as a WorkflowException naming the field, which
            // stops processing before any value is applied to the issue.
            throw new WorkflowException(msg);
        }

        /* Step 2:
         * Push the change into the appropriate issue field
         */
        field.updateIssue(fieldLayoutItem, issue, fieldValuesHolder);

        /* Step 3:
         * Generate any relevant history information for the field modification
         */
        if (issue.getModifiedFields().containsKey(field.getId())) {
            // History is generated only if updateIssue recorded a modification for this field; the
            // recorded value and the changeHolder are then passed to updateValue.
            ModifiedValue mv = (ModifiedValue) issue.getModifiedFields().get(field.getId());
            field.updateValue(fieldLayoutItem, issue, mv, changeHolder);
            // Removing the entry afterwards means the issue's modified-field map no longer lists a
            // change that has already been handled here.
            issue.getModifiedFields().remove(field.getId());
        }
    }

    public static List<Field> getDatetimeFields() {
        List<Field> datetimeFields = new ArrayList<Field>();
        List<CustomField> allCustomFields = getCustomFields();
        for (CustomField customField : allCustomFields) {
            // instanceof also matches subclasses of DateTimeCFType, and the result keeps the order
            // of the manager's list.
            if (customField.getCustomFieldType() instanceof DateTimeCFType)
            {
                datetimeFields.add(customField);
            }
        }
        return datetimeFields;
    }

    public static List<Field> getMultiselectFields() {
        List<Field> multiselectFields = new ArrayList<Field>();
        List<CustomField> allCustomFields = getCustomFields();
        for (CustomField customField : allCustomFields) {
            // Same filter as getDatetimeFields, applied to MultiSelectCFType and its subclasses.
            if (customField.getCustomFieldType() instanceof MultiSelectCFType)
            {
                multiselectFields.add(customField);
            }
        }
        return multiselectFields;
    }

    public static List<CustomField> getCustomFields() {
        CustomFieldManager manager = ManagerFactory.getCustomFieldManager();
        // No project or issue-type context is passed, so both type filters above start from the
        // manager's unscoped list.
        return manager.getCustomFieldObjects();
    }
}

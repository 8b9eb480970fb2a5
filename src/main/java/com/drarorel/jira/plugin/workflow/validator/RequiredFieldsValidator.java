/*
 * Checks that every field listed in the comma-separated requiredFields arg has a value on the
 * issue. Each id is resolved to a Field, either custom or system, and then tested by hasValue.
 * Every empty field's name is added to one InvalidInputException, which is thrown only after all
 * fields have been checked. The issue and the exception are instance fields that validate
 * reassigns on each call, and addException writes to that exception, so it depends on validate
 * having created it first.
 */
package com.drarorel.jira.plugin.workflow.validator;

import com.atlassian.jira.ManagerFactory;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Validates that the fields specified in the <b>requiredFields</b> parameter have values.
 */
public class RequiredFieldsValidator implements Validator {
  private Issue issue = null;
  private InvalidInputException iie = null;

  public void validate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException {

    // A new exception on each call keeps errors from an earlier validation out of this one.
    iie = new InvalidInputException("The following required fields have not been filled:");
    issue = (Issue) transientVars.get("issue");
    String requiredFieldsString = (String) args.get("requiredFields");
    List<Field> requiredFields = getRequiredFields(requiredFieldsString);
    boolean valid = true;

    // The loop does not stop at the first empty field, so the thrown exception names every missing
    // field.
    for (Field field : requiredFields) {
    	if (!hasValue(issue, field)) {
        	valid = false;
        	addException(field.getName());
    	}
    }

    if (!valid) {
    	throw iie;
    }
  }
  /**
   * Custom fields pass when their value is non-null. Versions, components and fixVersions pass
   * when their collection is non-empty, and the other listed system fields pass when their getter
   * is non-null.
   */
  private boolean hasValue(Issue issue, Field field){
	  final FieldManager fldManager = ManagerFactory.getFieldManager();
	  	if (fldManager.isCustomField(field)) {
	         return (issue.getCustomFieldValue((CustomField) field) != null);
	    } else if (field.getId().equals("versions")) {
	    	 return (!issue.getAffectedVersions().isEmpty());
	    } else if (field.getId().equals("assignee")) {
	    	 return (issue.getAssignee() != null);
	    } else if (field.getId().equals("components")) {
	    	 return (!issue.getComponents().isEmpty());
	    } else if (field.getId().equals("description")) {
	    	 return (issue.getDescription() != null);
	    } else if (field.getId().equals("duedate")) {
	    	 return (issue.getDueDate() != null);
	    } else if (field.getId().equals("environment")) {
	    	 return (issue.getEnvironment() != null);
	    } else if (field.getId().equals("fixVersions")) {
	    	 return !issue.getFixVersions().isEmpty();
	    } else if (field.getId().equals("priority")) {
	    	 return (issue.getPriorityObject() != null);
	    } else if (field.getId().equals("reporter")) {
	    	 return (issue.getReporter() != null);
	    } else {
	    	// A system field id that is not listed here, such as summary, is always treated as
	    	// filled.
	    	return true;
	    }
  }
  
  private Field getFieldFromKey(String key) {
    FieldManager fieldManager = ManagerFactory.getFieldManager();
    Field field;

    // An unknown key throws IllegalArgumentException instead of InvalidInputException, so a
    // misconfigured id aborts validation rather than being reported as an empty field.
    if (fieldManager.isCustomField(key)) {
      field = fieldManager.getCustomField(key);
    }
    else {
      field = fieldManager.getField(key);
    }

    if (field == null) {
      throw new IllegalArgumentException("Unable to find field '" + key + "'");
    }

    return field;
  }

  private List getRequiredFields(String requiredFieldsString) {
	  List<Field> requiredFields = new ArrayList<Field>();
	  // A null or empty arg yields no required fields, so validation passes.
	  if(requiredFieldsString == null || requiredFieldsString.equals(""))
		  return requiredFields;

	  // Ids are not trimmed. The value "assignee, duedate" looks up " duedate" with its leading
	  // space.
	  String splitRequiredFieldsString[] = requiredFieldsString.split(",");

	  for (String fieldId : splitRequiredFieldsString) {
		  Field requiredField = getFieldFromKey(fieldId);

		  if (requiredField != null) {
			  requiredFields.add(requiredField);
		  }
	  }
    return requiredFields;
  }

  private void addException(String msg) {
    iie.addError(msg);
  }
}

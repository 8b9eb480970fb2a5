/*
 * Text-area custom field type whose rendering hands templates a NotifyManagementViewHelper, while
 * the text value itself is handled by TextAreaCFType.
 */
package com.drarorel.jira.plugin.customfield;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.drarorel.jira.plugin.customfield.helpers.NotifyManagementViewHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This Custom Field class is used in conjunction with the NotifyManagementViewHelper
 */
public class NotifyManagementCFType extends TextAreaCFType {

	public NotifyManagementCFType(
			CustomFieldValuePersister customFieldValuePersister,
			StringConverter stringConverter,
			GenericConfigManager genericConfigManager) {
		super(customFieldValuePersister, stringConverter, genericConfigManager);
	}
	
	/**
	 * Builds a new map on every call that contains only viewHelper, with a new helper instance
	 * each time. Issue, field and layout item are never read, so a null issue behaves the same.
	 * Superclass parameters are not included.
	 */
	public Map getVelocityParameters(Issue issue, CustomField customField, FieldLayoutItem fieldLayoutItem) {
		Map map = new HashMap();
		map.put("viewHelper", new NotifyManagementViewHelper());
		return map;
	}

}

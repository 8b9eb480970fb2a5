/*
 * Single-line text custom field type whose rendering supplies templates with a ScopeViewHelper,
 * leaving the text value to TextCFType.
 */
package com.drarorel.jira.plugin.customfield;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.impl.TextCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.drarorel.jira.plugin.customfield.helpers.ScopeViewHelper;

import java.util.HashMap;
import java.util.Map;

/** 
 * This Custom Field class is used in conjunction with the ScopeViewHelper 
 *
 */
public class ScopeSelectCFType extends TextCFType {

	public ScopeSelectCFType(
			CustomFieldValuePersister customFieldValuePersister,
			StringConverter stringConverter,
			GenericConfigManager genericConfigManager) {
		super(customFieldValuePersister, stringConverter, genericConfigManager);
	}
	
	/**
	 * Returns a new map with a new helper on each call and nothing else. No argument is read, so a
	 * null issue is fine, and inherited parameters are not merged in.
	 */
	public Map getVelocityParameters(Issue issue, CustomField customField, FieldLayoutItem fieldLayoutItem) {
		Map map = new HashMap();
		map.put("viewHelper", new ScopeViewHelper());
		return map;
	}

}

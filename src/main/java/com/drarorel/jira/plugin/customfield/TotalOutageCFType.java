/*
 * Number custom field type, converted through a DoubleConverter, whose rendering gives templates a
 * TotalOutageViewHelper under the key viewHelper.
 */
package com.drarorel.jira.plugin.customfield;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.drarorel.jira.plugin.customfield.helpers.TotalOutageViewHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This Custom Field class is used in conjunction with the TotalOutageViewHelper 
 */
public class TotalOutageCFType extends NumberCFType {

	/**
	 * The arguments go unchanged to NumberCFType, so parsing and storing the value follow its
	 * rules.
	 */
	public TotalOutageCFType(
			CustomFieldValuePersister customFieldValuePersister,
			DoubleConverter doubleConverter,
			GenericConfigManager genericConfigManager) {
		super(customFieldValuePersister, doubleConverter, genericConfigManager);
	}
	
	/**
	 * Only viewHelper is returned, in a fresh map with a fresh helper. The arguments are unused,
	 * so a null issue is allowed, and NumberCFType's own parameters are left out.
	 */
	public Map getVelocityParameters(Issue issue, CustomField customField, FieldLayoutItem fieldLayoutItem) {
		Map map = new HashMap();
		map.put("viewHelper", new TotalOutageViewHelper());
		return map;
	}

}

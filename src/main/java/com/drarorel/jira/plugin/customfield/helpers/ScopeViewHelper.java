/*
 * Prefix-tests a stored scope value against an option, and returns a value with its first seven
 * characters removed.
 */
package com.drarorel.jira.plugin.customfield.helpers;

public class ScopeViewHelper {
	public boolean selected(String field, String option){
		if(field == null || option == null)
			return false;
		
		return field.startsWith(option);
	}
	public String otherText(String value){
		if(value != null)
			return value.substring(7, value.length());
		return "";
	}
}

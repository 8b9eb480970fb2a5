/*
 * Matches a field id's suffix against a query string and reads the base URL from application
 * properties.
 */
package com.drarorel.jira.plugin.customfield.helpers;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;

public class DefaultViewHelper {
	public static boolean matchQueryString(String queryString, String customfieldId){	
		// Only the characters after the twelfth are sought; ids of twelve or fewer never match.
		if(queryString != null && customfieldId != null && customfieldId.length() > 12)
			if(queryString.contains(customfieldId.substring(12)))
				return true;
		return false;
	}
	public String getBaseUrl(){
		VelocityRequestContextFactory factory = new VelocityRequestContextFactory(ComponentManager.getInstance().getApplicationProperties());
		return factory.getJiraVelocityRequestContext().getBaseUrl();
	}	
}

/*
 * Strips a fixed "Notify management: " label from displayed text and exposes that label to views.
 */
package com.drarorel.jira.plugin.customfield.helpers;

public class NotifyManagementViewHelper
{
	private static final String PREFIX = "Notify management: ";

	public String cropPrefix(String text)
	{
		if(text == null)
			return "";
		// Text equal to the label alone is returned unchanged, not as an empty string.
		if(text.startsWith(PREFIX) && text.length() > PREFIX.length())
			return text.substring(PREFIX.length());
		return text;
	}

	public String getPrefix()
	{
		return PREFIX;
	}
}

package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;

/**
 * Stand-in for JIRA's TextAreaCFType: free text of any length.
 */
public class TextAreaCFType extends TextCFType {
    /**
     * Adds nothing to TextCFType here, so it is stored like a text field; in JIRA the text area is
     * stored as unlimited text.
     */
    public TextAreaCFType(CustomFieldValuePersister customFieldValuePersister, StringConverter stringConverter,
                          GenericConfigManager genericConfigManager) {
        super(customFieldValuePersister, stringConverter, genericConfigManager);
    }
}

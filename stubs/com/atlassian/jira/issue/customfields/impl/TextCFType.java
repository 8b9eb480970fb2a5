package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;

/**
 * Stand-in for JIRA's TextCFType: a single line of text.
 */
public class TextCFType extends CustomFieldType {
    public TextCFType(CustomFieldValuePersister customFieldValuePersister, StringConverter stringConverter,
                      GenericConfigManager genericConfigManager) {
        super(customFieldValuePersister, genericConfigManager);
    }

    public Object getSingularObjectFromString(String string) {
        return string;
    }
}

package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;

/**
 * Stand-in for JIRA's NumberCFType: a number, kept as a Double.
 */
public class NumberCFType extends CustomFieldType {
    private final DoubleConverter doubleConverter;

    public NumberCFType(CustomFieldValuePersister customFieldValuePersister, DoubleConverter doubleConverter,
                        GenericConfigManager genericConfigManager) {
        super(customFieldValuePersister, genericConfigManager);
        this.doubleConverter = doubleConverter;
    }

    /**
     * Text that is not a number throws NumberFormatException from this stub's converter, where
     * JIRA's throws FieldValidationException.
     */
    public Object getSingularObjectFromString(String string) {
        return doubleConverter.getDouble(string);
    }

    protected String getDatabaseType() {
        return "number";
    }
}

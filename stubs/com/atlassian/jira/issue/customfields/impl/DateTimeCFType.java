package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.ManagerFactory;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.web.util.OutlookDate;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

/**
 * Stand-in for JIRA's DateTimeCFType: a date and time, entered in the date time picker's format.
 */
public class DateTimeCFType extends CustomFieldType {
    public DateTimeCFType(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager) {
        super(customFieldValuePersister, genericConfigManager);
    }

    public Object getSingularObjectFromString(String string) {
        try {
            return new Timestamp(getOutlookDate().parseDateTimePicker(string).getTime());
        } catch (ParseException e) {
            // Text that does not parse throws IllegalArgumentException in this stub, where JIRA's
            // DateTimeCFType throws FieldValidationException.
            throw new IllegalArgumentException("Invalid date format: " + string);
        }
    }

    public String getStringFromSingularObject(Object value) {
        return value == null ? null : getOutlookDate().formatDateTimePicker((Date) value);
    }

    protected String getDatabaseType() {
        return "date";
    }

    private OutlookDate getOutlookDate() {
        return ManagerFactory.getOutlookDateManager().getOutlookDate(ManagerFactory.getApplicationProperties().getDefaultLocale());
    }
}

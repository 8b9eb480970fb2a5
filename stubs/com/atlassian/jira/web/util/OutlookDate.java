package com.atlassian.jira.web.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for JIRA's OutlookDate: writes and reads dates in the date time picker's format.
 */
public class OutlookDate {
    private final SimpleDateFormat dateTimePickerFormat;

    public OutlookDate(Locale locale, String dateTimePickerPattern) {
        dateTimePickerFormat = new SimpleDateFormat(dateTimePickerPattern, locale);
    }

    public String formatDateTimePicker(Date date) {
        return dateTimePickerFormat.format(date);
    }

    public Date parseDateTimePicker(String string) throws ParseException {
        return dateTimePickerFormat.parse(string);
    }
}

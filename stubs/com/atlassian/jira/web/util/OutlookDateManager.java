package com.atlassian.jira.web.util;

import com.atlassian.jira.config.properties.ApplicationProperties;

import java.util.Locale;

/**
 * Stand-in for JIRA's OutlookDateManager: an OutlookDate with the date time picker's pattern
 * that the application properties hold.
 */
public class OutlookDateManager {
    private final ApplicationProperties applicationProperties;

    public OutlookDateManager(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    public OutlookDate getOutlookDate(Locale locale) {
        return new OutlookDate(locale, applicationProperties.getString("jira.date.time.picker.java.format"));
    }
}

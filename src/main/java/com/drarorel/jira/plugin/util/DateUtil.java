/*
 * Converts between Date and two text forms: a year-first save format parsed and printed in the
 * JVM's default time zone, and a day-first display format always printed in UTC. The shared
 * SimpleDateFormat instances are not thread-safe, so each method is synchronized on the class.
 */
package com.drarorel.jira.plugin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    private static String DateTimeSaveFormat = "yyyy.MM.dd HH:mm";
    private static String DateTimePresentationFormat = "dd.MM.yyyy HH:mm 'UTC'";
    private static SimpleDateFormat saveSDF = new SimpleDateFormat(DateTimeSaveFormat);
    private static SimpleDateFormat presentationSDF = new SimpleDateFormat(DateTimePresentationFormat);

    static {
        // Only the display format is pinned to UTC; saved strings use the default zone, so the
        // display hour can differ from the saved one.
        presentationSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Returns null when the string does not fit the save pattern; the failure goes to standard
     * output, not to a logger.
     */
    public static synchronized Date convertDBDate(String string) {
        Date date = null;
        try {
            date = saveSDF.parse(string);
        } catch (ParseException ex) {
            System.out.println("DateUtil.convertDBDate(): Could not parse string " + string + " : " + ex.getMessage());
        }
        return date;
    }

    /**
     * A null date yields an empty string instead of an exception; printDBDate follows the same
     * rule.
     */
    public static synchronized String printDate(Date date) {
        if (date != null) {
            return presentationSDF.format(date);
        }
        return "";
    }

    public static synchronized String printDBDate(Date date) {
        if (date != null) {
            return saveSDF.format(date);
        }
        return "";
    }
}

/*
 * Formats an outage value as whole minutes with a " min" suffix.
 */
package com.drarorel.jira.plugin.customfield.helpers;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TotalOutageViewHelper {
    public static String formatOutage(Object outage){
        try{
            NumberFormat formatter = new DecimalFormat("0");
            // DecimalFormat("0") rounds half-even, so 2.5 gives "2 min"; null or non-numeric input
            // throws and yields "0 min".
            return formatter.format(outage) + " min";
        }catch (Exception e){
            return "0 min";
        }
    }
    public static String formatOutage(String outage){
        // A String-typed argument picks this overload, which appends the suffix without any number
        // formatting.
        return outage + " min";
    }
}

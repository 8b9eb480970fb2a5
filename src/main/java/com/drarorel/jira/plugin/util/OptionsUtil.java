/*
 * Builds a key-to-value map from the root options of a custom field, where each option value is
 * written as "key=value"; values without an equals sign are skipped.
 */
package com.drarorel.jira.plugin.util;

import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OptionsUtil {
    public static Map getOptionMap(Options options)   {
        // Null or empty input returns the shared immutable empty map, so callers must not add to
        // that result.
        if(options == null || options.isEmpty()) return Collections.EMPTY_MAP;
            Map result = new HashMap();
            for(Object option : options.getRootOptions())
                {
                    if(option instanceof Option)    {
                        String value = ((Option)option).getValue();
                        if(value.contains("=")) {
                            // Splitting at the first '=' only, so "a=b=c" gives key "a" and value
                            // "b=c"; a repeated key keeps the later option's value.
                            String valArr[] = value.split("=",2);
                            result.put(valArr[0], valArr[1]);
                        }
                    }
                }
            return result;
    }
}

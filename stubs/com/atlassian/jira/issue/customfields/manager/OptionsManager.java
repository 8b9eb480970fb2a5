package com.atlassian.jira.issue.customfields.manager;

import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JIRA's OptionsManager: the options entered for each field configuration.
 */
public class OptionsManager {
    /**
     * Options live only in this in-memory map, unlike JIRA's OptionsManager, which keeps them in
     * the database.
     */
    private final Map options = new HashMap();

    public Options getOptions(FieldConfig fieldConfig) {
        Options fieldOptions = (Options) options.get(fieldConfig);
        if (fieldOptions == null) {
            fieldOptions = new Options(fieldConfig);
            options.put(fieldConfig, fieldOptions);
        }
        return fieldOptions;
    }

    public Option createOption(FieldConfig fieldConfig, String value) {
        Option option = new Option(value);
        getOptions(fieldConfig).add(option);
        return option;
    }
}

package com.atlassian.jira.issue.customfields.config.item;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;

/**
 * Stand-in for JIRA's SettableOptionsConfigItem, the "edit options" item of a field's
 * configuration screen. Options are entered through the OptionsManager here.
 */
public class SettableOptionsConfigItem {
    public SettableOptionsConfigItem(CustomFieldType customFieldType, OptionsManager optionsManager) {
    }
}

/*
 * Stores a text-area value per issue and also keeps an option list for each field configuration.
 * The OptionsManager given to the constructor serves three paths: rendering looks up the options
 * for the issue's project and issue type, the admin configuration gains a settable-options item,
 * and getOptions returns the list for a configuration. Removing a value by option changes nothing,
 * and searching by option finds no issues.
 */
package com.drarorel.jira.plugin.customfield;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.issue.context.IssueContextImpl;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.MultipleCustomFieldType;
import com.atlassian.jira.issue.customfields.MultipleSettableCustomFieldType;
import com.atlassian.jira.issue.customfields.config.item.SettableOptionsConfigItem;
import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.drarorel.jira.plugin.util.OptionsUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This is a Custom Field Type that can be used to lay out 
 * Custom Fields in a handy horizontal layout
 *
 */
public class HorizontalFieldsCFType  extends TextAreaCFType implements MultipleCustomFieldType, MultipleSettableCustomFieldType {
    private final Logger log = Logger.getLogger(this.getClass());

    private OptionsManager optionsManager;

    public HorizontalFieldsCFType(CustomFieldValuePersister customFieldValuePersister, StringConverter stringConverter,
                            GenericConfigManager genericConfigManager, OptionsManager optionsManager) {
        super(customFieldValuePersister, stringConverter, genericConfigManager);
        this.optionsManager = optionsManager;
    }

    /**
     * Returns a new map holding only the options entry, built by passing the Options through
     * OptionsUtil. When no issue is given, the map is empty, so templates must cope with options
     * being absent. Parameters from TextAreaCFType are not merged in.
     */
    public Map getVelocityParameters(Issue issue, CustomField customField, FieldLayoutItem fieldLayoutItem) {
        final Map map = new HashMap();
        if (issue != null) {
            // Project and issue type together pick the field configuration, so two issues in one
            // project but of different types can get different option lists.
            final IssueContext issueContext = new IssueContextImpl(issue.getProject(), issue.getIssueType());
            final FieldConfig fieldConfig = customField.getRelevantConfig(issueContext);
            final Options customFieldOptions = optionsManager.getOptions(fieldConfig);
            map.put("options", OptionsUtil.getOptionMap(customFieldOptions));
        }
        return map;
    }

    public void removeValue(CustomField field, Issue issue, Option option) {

    }

    /**
     * Always the shared immutable empty set, so no issue is reported as holding any option;
     * callers must not modify it.
     */
    public Set getIssueIdsWithValue(CustomField field, Option option) {
        return Collections.EMPTY_SET;
    }

    @Override
    public List getConfigurationItemTypes() {
        // The inherited items are extended in place, so the list returned by the superclass must
        // be modifiable or the add fails.
        List configurationItemTypes = super.getConfigurationItemTypes();
        configurationItemTypes.add(new SettableOptionsConfigItem(this, optionsManager));
        return configurationItemTypes;
    }

    @Override
    public Options getOptions(FieldConfig fieldConfig, JiraContextNode jiraContextNode) {
        return optionsManager.getOptions(fieldConfig);
    }
}

/*
 * Single-line text custom field type that also keeps an option list for each field configuration
 * through the OptionsManager. Administrators get a settable-options item on the configuration
 * screen and getOptions returns that list. Rendering gives templates only a DefaultViewHelper and
 * no options. Removing a value by option changes nothing, and searching by option finds no issues.
 */
package com.drarorel.jira.plugin.customfield;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.MultipleCustomFieldType;
import com.atlassian.jira.issue.customfields.MultipleSettableCustomFieldType;
import com.atlassian.jira.issue.customfields.config.item.SettableOptionsConfigItem;
import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.impl.TextCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.search.SearchProvider;
import com.drarorel.jira.plugin.customfield.helpers.DefaultViewHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Text Custom Field Type for related issues, with configurable options
 */
public class RelatedIssuesCFType extends TextCFType implements MultipleCustomFieldType, MultipleSettableCustomFieldType {

    /**
     * Looked up from the component registry when each instance is built, not passed in through the
     * constructor like the other services.
     */
    private final SearchProvider searchProvider = (SearchProvider) ComponentManager.getComponentInstanceOfType(SearchProvider.class);
    private final OptionsManager optionsManager;

    public RelatedIssuesCFType(CustomFieldValuePersister customFieldValuePersister, StringConverter stringConverter,
                               GenericConfigManager genericConfigManager, OptionsManager optionsManager) {
        super(customFieldValuePersister, stringConverter, genericConfigManager);
        this.optionsManager = optionsManager;
    }

    /**
     * Returns a new map holding only viewHelper. The issue is never read, so a null issue is
     * handled, and the field's options are not passed to templates.
     */
    public Map getVelocityParameters(Issue issue, CustomField customField, FieldLayoutItem fieldLayoutItem) {
        Map map = new HashMap();
        map.put("viewHelper", new DefaultViewHelper());
        return map;
    }

    public void removeValue(CustomField field, Issue issue, Option option) {
    }

    /**
     * Always the shared immutable empty set; callers must not add to it.
     */
    public Set getIssueIdsWithValue(CustomField field, Option option) {
        return Collections.EMPTY_SET;
    }

    @Override
    public List getConfigurationItemTypes() {
        // The superclass list is appended to in place, so it must be modifiable.
        List configurationItemTypes = super.getConfigurationItemTypes();
        configurationItemTypes.add(new SettableOptionsConfigItem(this, optionsManager));
        return configurationItemTypes;
    }

    @Override
    public Options getOptions(FieldConfig fieldConfig, JiraContextNode jiraContextNode) {
        return optionsManager.getOptions(fieldConfig);
    }
}

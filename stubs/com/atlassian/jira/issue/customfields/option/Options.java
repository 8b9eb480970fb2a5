package com.atlassian.jira.issue.customfields.option;

import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for JIRA's Options: the options of one field configuration, all at the root.
 */
public class Options extends ArrayList {
    private final FieldConfig relatedFieldConfig;

    public Options(FieldConfig relatedFieldConfig) {
        this.relatedFieldConfig = relatedFieldConfig;
    }

    public List getRootOptions() {
        return this;
    }

    public FieldConfig getRelatedFieldConfig() {
        return relatedFieldConfig;
    }
}

package com.drarorel.jira.plugin.util;

import com.atlassian.jira.issue.fields.Field;

/**
 * Id and name of a field offered in a workflow function's form, or of a choice that is no field.
 */
public class FieldMeta {

    private String id;
    private String name;

    public FieldMeta(Field field) {
        this(field.getId(), field.getName());
    }

    public FieldMeta(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

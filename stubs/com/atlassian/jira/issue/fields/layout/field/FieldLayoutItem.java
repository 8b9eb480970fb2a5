package com.atlassian.jira.issue.fields.layout.field;

/**
 * Stand-in for JIRA's FieldLayoutItem, a field's place in a layout. The default layout shows
 * every field as it is, so an item holds nothing.
 */
public class FieldLayoutItem {
}

package com.atlassian.jira.issue.customfields.option;

/**
 * Stand-in for JIRA's Option: one option's text.
 */
public class Option {
    private final String value;

    public Option(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

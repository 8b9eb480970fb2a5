package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for JIRA's ErrorCollection: the error messages of one operation.
 */
public class ErrorCollection {
    private final List errorMessages = new ArrayList();

    public void addErrorMessages(Collection messages) {
        errorMessages.addAll(messages);
    }

    public boolean hasAnyErrors() {
        return !errorMessages.isEmpty();
    }

    public String toString() {
        return errorMessages.toString();
    }
}

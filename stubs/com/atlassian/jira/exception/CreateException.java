package com.atlassian.jira.exception;

/**
 * Stand-in for JIRA's CreateException: an entity could not be created.
 */
public class CreateException extends Exception {
    public CreateException(String message) {
        super(message);
    }
}

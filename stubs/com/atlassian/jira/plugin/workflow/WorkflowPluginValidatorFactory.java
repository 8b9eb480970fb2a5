package com.atlassian.jira.plugin.workflow;

/**
 * Stand-in for JIRA's WorkflowPluginValidatorFactory: the factory of a validator.
 */
public interface WorkflowPluginValidatorFactory extends WorkflowPluginFactory {
}

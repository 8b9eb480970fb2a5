package com.atlassian.jira.plugin.workflow;

/**
 * Stand-in for JIRA's WorkflowPluginFunctionFactory: the factory of a post-function.
 */
public interface WorkflowPluginFunctionFactory extends WorkflowPluginFactory {
}

package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Map;

/**
 * Stand-in for JIRA's WorkflowPluginFactory: fills a workflow module's templates and turns its
 * form's params into the descriptor's args.
 */
public interface WorkflowPluginFactory {
    Map getVelocityParams(String resourceName, AbstractDescriptor descriptor);

    Map getDescriptorParams(Map formParams);
}

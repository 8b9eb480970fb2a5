package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JIRA's AbstractWorkflowPluginFactory: picks the params of the template being rendered.
 */
public abstract class AbstractWorkflowPluginFactory implements WorkflowPluginFactory {
    public Map getVelocityParams(String resourceName, AbstractDescriptor descriptor) {
        Map velocityParams = new HashMap();
        if ("input-parameters".equals(resourceName))
            getVelocityParamsForInput(velocityParams);
        else if ("edit-parameters".equals(resourceName))
            getVelocityParamsForEdit(velocityParams, descriptor);
        else if ("view".equals(resourceName))
            getVelocityParamsForView(velocityParams, descriptor);
        return velocityParams;
    }

    protected abstract void getVelocityParamsForInput(Map velocityParams);

    protected abstract void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor);

    protected abstract void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor);

    /** The first value of a form param; IllegalArgumentException when the form lacks it. */
    protected String extractSingleParam(Map params, String name) {
        String[] values = (String[]) params.get(name);
        if (values == null || values.length == 0)
            throw new IllegalArgumentException("Cannot find expected parameter " + name);
        return values[0];
    }
}

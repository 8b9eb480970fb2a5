package com.atlassian.jira.workflow;

import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.ResultDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

/**
 * Stand-in for JIRA's WorkflowManager: the one workflow that every issue follows, built as JIRA's
 * workflow designer builds it. A step's id is its status's id.
 */
public class WorkflowManager {
    private final WorkflowDescriptor workflow = new WorkflowDescriptor();

    public WorkflowDescriptor getWorkflow() {
        return workflow;
    }

    /** Adds a step; the first one is where the initial "Create" action leads. */
    public StepDescriptor addStep(int id, String name) {
        StepDescriptor step = new StepDescriptor();
        step.setId(id);
        step.setName(name);
        if (workflow.getSteps().isEmpty())
            workflow.addInitialAction(action(1, "Create", id));
        workflow.addStep(step);
        return step;
    }

    /** Adds an action to a step, leading to the result step. */
    public ActionDescriptor addAction(int stepId, int actionId, String name, int resultStepId) {
        ActionDescriptor action = action(actionId, name, resultStepId);
        workflow.getStep(stepId).getActions().add(action);
        return action;
    }

    private ActionDescriptor action(int id, String name, int resultStepId) {
        ActionDescriptor action = new ActionDescriptor();
        action.setId(id);
        action.setName(name);
        ResultDescriptor result = new ResultDescriptor();
        result.setStep(resultStepId);
        action.setUnconditionalResult(result);
        return action;
    }
}

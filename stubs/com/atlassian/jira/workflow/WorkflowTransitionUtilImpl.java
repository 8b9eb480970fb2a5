package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.atlassian.jira.util.ErrorCollection;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for JIRA's WorkflowTransitionUtilImpl: runs an action's validators, then its
 * post-functions, stores the changed fields and moves the issue to the action's result step.
 * Validators and functions are the "class" type: their class.name arg names the class.
 */
public class WorkflowTransitionUtilImpl implements WorkflowTransitionUtil {
    private final WorkflowManager workflowManager;
    private final CustomFieldManager customFieldManager;
    private MutableIssue issue;
    private int action;

    public WorkflowTransitionUtilImpl(WorkflowManager workflowManager, CustomFieldManager customFieldManager) {
        this.workflowManager = workflowManager;
        this.customFieldManager = customFieldManager;
    }

    public void setIssue(MutableIssue issue) {
        this.issue = issue;
    }

    /**
     * The username is dropped here, whereas JIRA performs the transition as that user.
     */
    public void setUsername(String username) {
    }

    public void setAction(int action) {
        this.action = action;
    }

    /** The edit screen's field values; the actions here have no screen, so they are not read. */
    public void setParams(Map params) {
    }

    /**
     * Only validators run here: unlike OSWorkflow, the action's conditions are not checked, and
     * validators get null instead of a property set.
     */
    public ErrorCollection validate() {
        ErrorCollection errors = new ErrorCollection();
        Map transientVars = new HashMap();
        transientVars.put("issue", issue);
        for (Iterator i = getActionDescriptor().getValidators().iterator(); i.hasNext();) {
            Map args = ((ValidatorDescriptor) i.next()).getArgs();
            try {
                ((Validator) newInstance(args)).validate(transientVars, args, null);
            } catch (InvalidInputException e) {
                errors.addErrorMessages(e.getGenericErrors());
                errors.addErrorMessages(e.getErrors().values());
            } catch (WorkflowException e) {
                errors.addErrorMessages(Collections.singleton(e.getMessage()));
            }
        }
        return errors;
    }

    public ErrorCollection progress() {
        ErrorCollection errors = new ErrorCollection();
        ActionDescriptor actionDescriptor = getActionDescriptor();
        Map transientVars = new HashMap();
        transientVars.put("issue", issue);
        transientVars.put("changeItems", new ArrayList());
        // Pre-functions and conditional results are skipped here, unlike OSWorkflow, so only the
        // unconditional result's post-functions and the action's own post-functions run.
        List functions = new ArrayList(actionDescriptor.getUnconditionalResult().getPostFunctions());
        functions.addAll(actionDescriptor.getPostFunctions());
        try {
            for (Iterator i = functions.iterator(); i.hasNext();) {
                Map args = ((FunctionDescriptor) i.next()).getArgs();
                ((FunctionProvider) newInstance(args)).execute(transientVars, args, null);
            }
        } catch (WorkflowException e) {
            errors.addErrorMessages(Collections.singleton(e.getMessage()));
            return errors;
        }
        IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
        for (Iterator i = issue.getModifiedFields().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            customFieldManager.getCustomFieldObject((String) entry.getKey()).updateValue(null, issue, (ModifiedValue) entry.getValue(), changeHolder);
        }
        issue.getModifiedFields().clear();
        // The result step number is stored as the status here, whereas JIRA takes the status from
        // the step's jira.status.id attribute.
        issue.getGenericValue().put("status", String.valueOf(actionDescriptor.getUnconditionalResult().getStep()));
        issue.getGenericValue().put("updated", new Timestamp(System.currentTimeMillis()));
        return errors;
    }

    private ActionDescriptor getActionDescriptor() {
        return workflowManager.getWorkflow().getAction(action);
    }

    private Object newInstance(Map args) throws WorkflowException {
        String className = (String) args.get("class.name");
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new WorkflowException("Could not create " + className + ": " + e);
        }
    }
}

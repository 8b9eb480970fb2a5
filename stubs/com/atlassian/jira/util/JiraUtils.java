package com.atlassian.jira.util;

import com.atlassian.jira.ComponentManager;

import org.picocontainer.defaults.ConstructorInjectionComponentAdapter;

/**
 * Stand-in for JIRA's JiraUtils: creates a class with its constructor's arguments taken from the container.
 */
public class JiraUtils {
    public static Object loadComponent(Class clazz) {
        return new ConstructorInjectionComponentAdapter(clazz, clazz)
                .getComponentInstance(ComponentManager.getInstance().getContainer());
    }
}

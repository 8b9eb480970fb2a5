package com.atlassian.jira.security;

import com.atlassian.jira.project.Project;
import com.opensymphony.user.User;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stand-in for JIRA's PermissionManager: a project's permission scheme grants permissions to groups.
 */
public class PermissionManager {
    private final Set grants = new HashSet();

    public void addPermission(int permissionId, Project project, String group) {
        grants.add(permissionId + ":" + project.getId() + ":" + group);
    }

    public boolean hasPermission(int permissionId, Project project, User user) {
        // A null (anonymous) user always gets false here, unlike JIRA, which honours grants to
        // anyone.
        if (user == null)
            return false;
        for (Iterator i = user.getGroups().iterator(); i.hasNext();) {
            if (grants.contains(permissionId + ":" + project.getId() + ":" + i.next()))
                return true;
        }
        return false;
    }
}

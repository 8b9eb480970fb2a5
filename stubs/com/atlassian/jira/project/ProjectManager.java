package com.atlassian.jira.project;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for JIRA's ProjectManager: the projects, by id and by key.
 */
public class ProjectManager {
    private final Map projects = new LinkedHashMap();

    public Project createProject(String key, String name) {
        // Ids count up from 10000 in creation order, not from JIRA's database sequence.
        Project project = new Project(new Long(10000 + projects.size()), key, name);
        projects.put(project.getId(), project);
        return project;
    }

    public Project getProjectObj(Long id) {
        return (Project) projects.get(id);
    }

    public Project getProjectObjByKey(String key) {
        for (Iterator i = projects.values().iterator(); i.hasNext();) {
            Project project = (Project) i.next();
            if (project.getKey().equals(key))
                return project;
        }
        return null;
    }
}

package com.opensymphony.user;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for osuser's User (the served osuser cannot load on Java 17): a name, a full name
 * and the names of the user's groups.
 */
public class User {
    private final String name;
    private final String fullName;
    private final List groups = new ArrayList();

    public User(String name, String fullName) {
        this.name = name;
        this.fullName = fullName;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    /** The names of the user's groups, in the order they were joined. */
    public List getGroups() {
        return groups;
    }

    public void addToGroup(String group) {
        groups.add(group);
    }
}

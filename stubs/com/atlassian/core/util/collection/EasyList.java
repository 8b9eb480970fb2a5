package com.atlassian.core.util.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for atlassian-core's EasyList: builds a list of the given objects.
 */
public class EasyList {
    public static List build(Object... objects) {
        return new ArrayList(Arrays.asList(objects));
    }
}

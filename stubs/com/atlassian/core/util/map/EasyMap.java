package com.atlassian.core.util.map;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for atlassian-core's EasyMap: builds a map of one key and value.
 */
public class EasyMap {
    public static Map build(Object key, Object value) {
        Map map = new HashMap();
        map.put(key, value);
        return map;
    }
}

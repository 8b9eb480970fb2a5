package org.ofbiz.core.entity;

import java.util.HashMap;

/**
 * Stand-in for OFBiz's GenericValue, the row JIRA keeps an entity in: its field values by name.
 */
public class GenericValue extends HashMap {
}

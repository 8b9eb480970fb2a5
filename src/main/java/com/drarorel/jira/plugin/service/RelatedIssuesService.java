package com.drarorel.jira.plugin.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.option.Options;

/**
 * Single point of Jira services needed by the Related Issues Field module.
 * 
 */
public interface RelatedIssuesService {

	/** Constant used for defining unlimited number of issues to fetch */
	public static final int UNLIMITED = -1;

	/**
	 * Get all issues related to the current
	 * 
	 * @param options
	 *            Configured options that defines how related issues should be
	 *            fetched
	 * @param issue
	 *            Current issue
	 * @return HTML string with the result
	 */
	public abstract String getAllRelatedIssues(Options options, Issue issue);

	/**
	 * Get related issues to a the current issue limited by a supplied maximum
	 * of issues to fetch
	 * 
	 * @param edit
	 *            Boolean telling if in edit mode (true) or view mode (false)
	 * @param options
	 *            Configured options that defines how related issues should be
	 *            fetched
	 * @param issue
	 *            Current issue
	 * @param numberOfIssues
	 *            Maximum number of related issues to fetch
	 * @return HTML string with the result
	 */
	public abstract String getRelatedIssues(boolean edit, Options options,
			Issue issue, int numberOfIssues);
}

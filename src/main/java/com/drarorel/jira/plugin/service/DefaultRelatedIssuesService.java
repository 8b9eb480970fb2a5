package com.drarorel.jira.plugin.service;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.ManagerFactory;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.parameters.lucene.ProjectParameter;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.atlassian.jira.web.bean.PagerFilter;
import com.drarorel.jira.plugin.util.OptionsUtil;
import com.drarorel.jira.plugin.util.RelatedIssue;
import com.opensymphony.user.User;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Single point of Jira services needed by the Related Issues Field module.
 * 
 */
public class DefaultRelatedIssuesService implements RelatedIssuesService {

	private final Logger log = Logger.getLogger(getClass());
	private String baseUrl;

	public String getAllRelatedIssues(Options options, Issue issue) {
		return getRelatedIssues(false, options, issue, RelatedIssuesService.UNLIMITED);
	}

	public String getRelatedIssues(boolean editMode, Options options, Issue issue, int numberOfIssues) {
		return getHTML(editMode, options, issue, numberOfIssues);
	}

	private String getHTML(boolean edit, Options options, Issue issue,
			int numberOfIssues) {
		// Get list of related issues
		List<RelatedIssue> relatedIssues = getIssues(options, issue);
		// Store the customfield id in a local string
		String customFieldId = options.getRelatedFieldConfig().getCustomField()
				.getId();

		StringBuilder html = new StringBuilder();

		if (relatedIssues.size() > 0) {
			// Sort the results
			Collections.sort(relatedIssues);
			String issueLink = "";

			// Check if we have more hits then what is limited in the config and
			// if we got a defined limit
			if (relatedIssues.size() > numberOfIssues && numberOfIssues > RelatedIssuesService.UNLIMITED) {
				// The header
				html
						.append("<span>1 - ")
						.append(numberOfIssues)
						.append(" of ")
						.append(relatedIssues.size())
						.append("</span>");

				// A list with the defined limit of results
				html.append("<ul>");
				for (RelatedIssue i : relatedIssues
						.subList(0, numberOfIssues)) {
					issueLink = issueLink(i.getIssue());
					html.append("<li>").append(issueLink).append(" - ")
							.append(escapeHtml(i.getIssue().getSummary())).append(
									"</li>");
				}
				html.append("</ul>");

				// Add a link to open all results in a new window
				html
						.append("<a href=\"#\" onClick=\"")
						.append(customFieldId)
						.append("_data.openRelatedIssuesWindow(); return false;\">Open all results in a new window</a>");
			} else {
				// If no limit or less related issues then the limit, then
				// return all results
				html.append("<ul>");
				for (RelatedIssue i : relatedIssues) {
					issueLink = issueLink(i.getIssue());
					html.append("<li>").append(issueLink).append(" - ")
							.append(escapeHtml(i.getIssue().getSummary())).append(
									"</li>");
				}
				html.append("</ul>");
			}
		} else {
			html.append("<p>No related issues found.</p>");
		}
		if (edit) {
			html
					.append("<p>Related issues are updated when the ticket is saved</p>");
		}
		return html.toString();
	}

	/**
	 * Escapes text so it can be placed inside html markup.
	 * 
	 * @param text
	 *            Text to escape, may be null
	 * @return The escaped text
	 */
	private String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// "&" must be replaced first, or the entities produced by the later replacements would be
		// escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Return a list of related issues depending on the provided options and in
	 * comparison with values in the provided issue
	 * 
	 * @param options
	 *            Options from the Jira configuration panel
	 * @param issue
	 *            Default issue prompting the search
	 * @return The list of related issues
	 */
	private List<RelatedIssue> getIssues(Options options, Issue issue) {
		long timeStart = System.currentTimeMillis();
		List<RelatedIssue> relatedIssues = new ArrayList<RelatedIssue>();
		// Runs as the current user across the whole project of the issue with no paging, so every
		// issue there is scored.
		SearchRequest sr = new SearchRequest(this.getRemoteUser());
		sr.addParameter(new ProjectParameter(issue.getProjectObject().getId()));
		PagerFilter pf = PagerFilter.getUnlimitedFilter();
		CustomFieldManager cfm = ManagerFactory.getCustomFieldManager();
		
		RelatedIssue ri = null;
		String fieldValue = null;
		List issueList = null;
		float matches = 0;

		// Convert the options into a more lightweight format
		Map config = OptionsUtil.getOptionMap(options);
		// Get possible freshness settings
		String freshnessWeightString = (String)config.get("updated");
		String freshnessWeightDecayString = (String)config.get("updated_decay");
		float freshnessWeight = 0;
		float freshnessWeightDecay = 0;
		// Absent settings stay 0. A non-numeric value throws NumberFormatException out of this
		// method.
		if (freshnessWeightString != null) {
			freshnessWeight = Float.parseFloat(freshnessWeightString);
		}
		if (freshnessWeightDecayString != null) {
			freshnessWeightDecay = Float.parseFloat(freshnessWeightDecayString);
		}

		// Prepare search
		try {
			issueList = this.getSearchProvider().search(sr, this.getRemoteUser(),
					pf).getIssues();
		} catch (SearchException e) {
			// A failed search yields an empty list and so "No related issues found".
			issueList = Collections.EMPTY_LIST;
			log.error("Error searching related issues", e);
		}

		// Go through all related issues found
		for (Object i : issueList) {
			Issue issueToCompare = (Issue) i;
			ri = new RelatedIssue(issueToCompare, 0);
			// Go through all fields configured and check the related issue hits

			for (Object id : config.keySet()) {
				// Only "customfield_" keys are field weights. "updated" and "updated_decay" are
				// read separately above.
				if (id.toString().startsWith("customfield_")) {
					CustomField cf = cfm.getCustomFieldObject(id.toString());
					fieldValue = (String) issueToCompare.getCustomFieldValue(cf);
					// Counts how often any comma-separated value of the candidate occurs in the
					// current issue's value. For example, "foo, bar" against "Foo bar foo" gives
					// 3, which is then multiplied by the field weight.
					matches = this.valueMatches(fieldValue, (String) issue
							.getCustomFieldValue(cf));
					// Add to result if the field has data and check that we did
					// not
					// compare with the same issue
					if (fieldValue != null && matches > 0 && !issueToCompare.getId().equals(issue.getId())) {
						float weight = 1.0f;
						try {
							// A non-numeric weight leaves the default of 1.
							weight = Float.parseFloat((String)config.get(id));
						} catch (NumberFormatException e) {
							
						}
						matches = matches * weight;
						
						// ri is the entry for this candidate, so hits on several fields add up in
						// a single list entry.
						if (relatedIssues.contains(ri)) {
							relatedIssues.get(relatedIssues.indexOf(ri)).addScore(matches);
						} else {
							ri.setScore(matches);
							relatedIssues.add(ri);
						}						
					}
				}
			}
			// Add "points" depending on it's freshness 
			Timestamp relatedIssueUpdated = null;
			try {
				relatedIssueUpdated = issueToCompare.getUpdated();
				// Age of the candidate's last update in days; an issue updated 36 hours ago gives
				// 1.5.
				float freshness = (float)(System.currentTimeMillis() - relatedIssueUpdated.getTime()) / (1000f * 60f * 60f * 24f);
				// A missing or zero "updated" weight disables the bonus.
				if (freshnessWeight > 0 && freshness < freshnessWeightDecay) {
					if (relatedIssues.indexOf(ri) > -1) {
						// The bonus falls linearly to zero at the decay age. With weight 2, decay
						// 10 and age 4 it is (10 - 4) / 10 * 2 = 1.2. Only issues already listed
						// through a field match receive it.
						relatedIssues.get(relatedIssues.indexOf(ri)).addScore((((freshnessWeightDecay - freshness) / freshnessWeightDecay) * freshnessWeight));	
					} 					
				}
			} catch(NumberFormatException nfe) {
				
			}
		}
		long timeEnd = System.currentTimeMillis();
		if (log.isDebugEnabled())
			log.debug("Search for related issues took " + (timeEnd - timeStart)
					+ " ms");
		return relatedIssues;
	}

	/**
	 * Compares two strings and checks how many values in string1 that is found
	 * in string2
	 * 
	 * @param string1
	 *            String that may contain multiple values seperated by >,<
	 * @param string2
	 *            String to use as source for the pattern search
	 * @return Number of matches
	 */
	private int valueMatches(String string1, String string2) {
		int match = 0;
		if (string1 != null && string2 != null) {
			// Each value is matched literally
			StringBuilder alternatives = new StringBuilder();
			// Splits on commas with at most one whitespace character on each side. The -1 keeps
			// trailing empty values, which are skipped below.
			for (String value : string1.split("\\s?,\\s?", -1)) {
				// An empty value would match at every position
				if (value.length() == 0)
					continue;
				if (alternatives.length() > 0)
					alternatives.append('|');
				// Quoting makes regex metacharacters in field values match literally.
				alternatives.append(Pattern.quote(value));
			}
			if (alternatives.length() == 0)
				return match;
			Pattern pattern = Pattern.compile("("
					+ alternatives + ")",
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(string2);
			while (matcher.find())
				match++;
		}
		return match;
	}

	/**
	 * Creates a a html anchor with the url to the provided issue.
	 * 
	 * @param issue
	 *            Issue to create html link for
	 * @return String with html tag for linking to the issue
	 */
	private String issueLink(Issue issue) {
		// The base URL is resolved on the first link and then reused for the lifetime of this
		// instance.
		if (baseUrl == null) {
			baseUrl = new VelocityRequestContextFactory(ComponentManager
					.getInstance().getApplicationProperties())
					.getJiraVelocityRequestContext().getBaseUrl();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<a href=\"").append(baseUrl).append("/browse/");
		sb.append(issue.getKey()).append("\">").append(issue.getKey()).append(
				"</a>");
		return sb.toString();
	}

	/*
	 * Just some methods to ease to life when fetching the needed classes from
	 * Jira
	 */
	private IssueManager getIssueManager() {
		return ComponentManager.getInstance().getIssueManager();
	}

	private OptionsManager getOptionsManager() {
		return ManagerFactory.getOptionsManager();
	}

	private SearchProvider getSearchProvider() {
		return ComponentManager.getInstance().getSearchProvider();
	}

	private User getRemoteUser() {
		return ComponentManager.getInstance().getJiraAuthenticationContext()
				.getUser();
	}
}

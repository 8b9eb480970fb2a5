/*
 * Keeps an append-only history in a text area field. Each saved entry becomes a row of the current
 * user's full name, a database-formatted timestamp and the entered text, joined by the column
 * separator, and rows are joined by the row separator into one stored string. createValue starts
 * the history and updateValue appends a row to the stored string, both trimming extra leading
 * columns through cleanOldClonedValues. The view gets a helper built from the issue and field, and
 * getChangelogValue keeps full history strings out of the changelog.
 */
package com.drarorel.jira.plugin.customfield;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.drarorel.jira.plugin.customfield.helpers.HistoryTextViewHelper;
import com.drarorel.jira.plugin.util.DateUtil;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 
 *  Custom Field Type for recording various bits of text in a historical format
 *
 */
public class HistoryTextCFType extends TextAreaCFType {
	
	private static final Logger log = Logger.getLogger(HistoryTextCFType.class);

	public static final String ROW_SEPARATOR = "@@";
	public static final String COLUMN_SEPARATOR = ";-;";
	
	/**
	 * Neither separator contains regex metacharacters, so these patterns and String.split match
	 * them literally.
	 */
	private static final Pattern ROW_PATTERN = Pattern.compile(ROW_SEPARATOR);
	private static final Pattern COLUMN_PATTERN = Pattern.compile(COLUMN_SEPARATOR);

	public HistoryTextCFType(CustomFieldValuePersister customFieldValuePersister, StringConverter stringConverter, GenericConfigManager genericConfigManager) {
		super(customFieldValuePersister, stringConverter, genericConfigManager);
	}

	public Map getVelocityParameters(Issue issue, CustomField customField, FieldLayoutItem fieldLayoutItem) {
		Map map = new HashMap();
		map.put("viewHelper", new HistoryTextViewHelper(issue, customField));
		return map;
	}
	
	public void createValue(CustomField field, Issue issue, Object value) {
		List newValue = null;
		
		// Text that already holds a column separator is stored as history after trimming, not
		// wrapped in a new row.
		if (value != null && value.toString().contains(COLUMN_SEPARATOR)) { //already holds history rows, keep only the last 3 columns of each
			newValue = EasyList.build(getDbValueFromObject(cleanOldClonedValues((String)value)));
		} else if (value != null && value.toString().length() > 0) {
			String newString = getUser() + COLUMN_SEPARATOR + DateUtil.printDBDate(new Date()) + COLUMN_SEPARATOR + value;
			newValue = EasyList.build(getDbValueFromObject(newString));
		} else {
			// Null or empty input still stores the empty string, so a later update finds it and
			// starts the history without a row separator.
			newValue = EasyList.build(getDbValueFromObject(""));			
		}
		customFieldValuePersister.createValues(field, issue.getId(), getDatabaseType(), newValue);
	}
	
	public void updateValue(CustomField customField, Issue issue, Object value) {
		// Null or empty input leaves the stored history unchanged.
		if (value != null && value.toString().length() > 0) {
			String newString = getUser() + COLUMN_SEPARATOR + DateUtil.printDBDate(new Date()) + COLUMN_SEPARATOR + value;
			Collection oldValue = customFieldValuePersister.getValues(customField, issue.getId(), getDatabaseType());
			String oldString = null;
			Iterator iter = oldValue.iterator();
			// Only the last value returned by the persister is kept as the previous history.
			while (iter.hasNext()) {
				oldString = (String) iter.next();
			}

			oldString = cleanOldClonedValues(oldString);
			
			// A non-empty history gets the new row after a row separator; an empty one is replaced
			// by the new row alone.
			List newValue = EasyList.build(getDbValueFromObject(oldString.length() > 0 ? oldString + ROW_SEPARATOR + newString : newString));
			customFieldValuePersister.updateValues(customField, issue.getId(), getDatabaseType(), newValue);			
		}
	}
	
	public String getChangelogValue(CustomField field, Object value) {
		if (value != null) {
			String string = (String) value;
			if (string.contains(COLUMN_SEPARATOR)) {
				//already holds history meta info, keep it out of the changelog
				return "";
			}
			return getStringFromSingularObject(value);
		}
		return "";
	}
	

	/**
	 * Keeps only the last 3 columns of each row, dropping meta columns
	 * left over from cloned content.
	 * @param oldValue the stored history text
	 * @return the cleaned history text
	 */
	private String cleanOldClonedValues(String oldValue) {
		//the old value will be a load of rows separated by @@ and each column separated by
		//;-; so clean up all but the last 3 columns of each row
		
		int rowcount = 0;
		int columncount = 0;
		
		Matcher rowMatcher = ROW_PATTERN.matcher(oldValue);
		while (rowMatcher.find()) {
			rowcount++;
		}
		
		Matcher columnMatcher = COLUMN_PATTERN.matcher(oldValue);
		while (columnMatcher.find()) {
			columncount++;
		}
		
		//so if the number of column separators is greater than 3 * number of row separators, we have extra
		
		if (columncount > rowcount * 3) {
			StringBuffer fixedValue = new StringBuffer();
			if (oldValue.indexOf(ROW_SEPARATOR) > -1) {
				// Split with limit 0 drops trailing empty strings, so a history ending in a
				// separator yields no empty last row.
				String[] rows = oldValue.split(ROW_SEPARATOR, 0);
				for (int i = 0; i < rows.length; i++) {
					String[] cols = rows[i].split(COLUMN_SEPARATOR, 0);
					// Rows with more than three columns keep their last three; others are copied
					// from their first three.
					if (cols.length > 3) {
						int lastColumn = cols.length - 1;
						fixedValue.append(cols[lastColumn - 2]).append(COLUMN_SEPARATOR);
						fixedValue.append(cols[lastColumn - 1]).append(COLUMN_SEPARATOR);
						fixedValue.append(cols[lastColumn]);
					} else {
						fixedValue.append(cols[0]).append(COLUMN_SEPARATOR);
						fixedValue.append(cols[1]).append(COLUMN_SEPARATOR);
						fixedValue.append(cols[2]);
					}
					if (i < rows.length - 1) {//no trailing @@
						fixedValue.append(ROW_SEPARATOR);						
					}
				}				
			} else if (oldValue.indexOf(COLUMN_SEPARATOR) > -1) {
				String[] cols = oldValue.split(COLUMN_SEPARATOR, 0);
				
				if (cols.length > 3) {
					int lastColumn = cols.length - 1;
					fixedValue.append(cols[lastColumn - 2]).append(COLUMN_SEPARATOR);
					fixedValue.append(cols[lastColumn - 1]).append(COLUMN_SEPARATOR);
					fixedValue.append(cols[lastColumn]);
				} else {
					fixedValue.append(cols[0]).append(COLUMN_SEPARATOR);
					fixedValue.append(cols[1]).append(COLUMN_SEPARATOR);
					fixedValue.append(cols[2]);
				}
			}
			return fixedValue.toString();
		}
		
		return oldValue;
	}
	
	/**
	 * Falls back to n/a when no user is logged in.
	 */
	private String getUser() {
		if (ComponentManager.getInstance().getJiraAuthenticationContext().getUser() != null) {
			return ComponentManager.getInstance().getJiraAuthenticationContext().getUser().getFullName();
		}
		return "n/a";
	}
	

}

/*
 * Renders the text value of one custom field on one issue as an HTML history table. The stored
 * value is a sequence of entries separated by "@@", and each entry holds items separated by ";-;".
 * Each valid entry becomes a shaded header row and a full-width text row. Header labels are
 * HTML-escaped, dates go through DateUtil, and entry text is escaped, linked and line-broken by
 * formatText.
 */
package com.drarorel.jira.plugin.customfield.helpers;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.drarorel.jira.plugin.util.DateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class HistoryTextViewHelper
{
    private static final Logger log = Logger.getLogger(HistoryTextViewHelper.class);

    /**
     * Inline CSS for each entry's header row; the table style makes the table full width with
     * collapsed borders.
     */
    private final String headerRowStyle = "style=\"background: #edd;\"";
    private final String historyTableStyle = "style=\"border-collapse:collapse; width: 100%;\"";

    private Issue issue = null;
    private CustomField customField = null;

    /**
     * Constructor
     */
    public HistoryTextViewHelper(Issue issue, CustomField customField)
    {
        this.issue = issue;
        this.customField = customField;
    }

    /**
     * Print out the entire change history table
     */
    public String printHistory() {

        String history = historyString();
        // historyString turns a null value into an empty string, which renders as a table saying
        // there is no history.
        if (history != null)
            return printHistory(history, customField.getId());

        return "";
    }

    private String printHistory(String value, String id) {
        StringBuilder html = new StringBuilder();

        // The table id is the field id plus "_history", e.g. "customfield_100_history".
        html.append("<table id=\"").append(id).append("_history\" ");
        html.append(historyTableStyle).append(">");

        // indexOf > 0 requires the separator after the first character, so a value starting with
        // "@@" is not treated as multi-entry.
        if (value.indexOf("@@") > 0) {
            String[] rows = value.split("@@", 0);

            for (String row : rows) {
                // split with limit 0 drops trailing empty strings, so an entry with empty text
                // yields fewer items and is logged as invalid.
                String[] items = row.split(";-;", 0);

                int lastIndex = items.length - 1;

                // Only the last three items are used: for "x;-;u;-;d;-;note" lastIndex is 3, so
                // "u" is the header label, "d" the stored date and "note" the text, while "x" is
                // ignored.
                if (lastIndex >= 2) {
                    html.append("<tr ").append(headerRowStyle).append(">");
                    html.append("<td>").append(escapeHtml(items[lastIndex - 2])).append("</td>");
                    // The second-to-last item is parsed as a database date and printed again in
                    // display form.
                    html.append("<td>").append(DateUtil.printDate(DateUtil.convertDBDate(items[lastIndex - 1]))).append("</td>");
                    html.append("</tr>");

                    html.append("<tr><td colspan=\"2\">").append(formatText(items[lastIndex])).append("</td></tr>");
                }
                else {
                    // A malformed entry is only logged and skipped; the remaining entries still
                    // render.
                    log.error("Invalid string : " + row);
                }
            }
        }
        else if (value.indexOf(";-;") > 0) {
            // A single entry without "@@" is parsed the same way as each row above.
            String[] items = value.split(";-;", 0);

            int lastIndex = items.length - 1;

            if (lastIndex >= 2) {
                html.append("<tr ").append(headerRowStyle).append(">");
                html.append("<td>").append(escapeHtml(items[lastIndex - 2])).append("</td>");
                html.append("<td>").append(DateUtil.printDate(DateUtil.convertDBDate(items[lastIndex - 1]))).append("</td>");
                html.append("</tr>");
                html.append("<tr><td colspan=\"2\">").append(formatText(items[lastIndex])).append("</td></tr>");
            }
            else {
                log.error("Invalid string : " + value);
            }
        }
        else {
            html.append("<tr><td>No history</td></tr>");
        }

        html.append("</table>");
        return html.toString();
    }

    /**
     * General method for format the text - the current implementations include replacing LF with BR tags (to
     * preserve line spacing), and replacing only URLs with anchors.
     *
     * @param text
     * @return String
     */
    private String formatText(String text) {
        // Escaping runs first so that the anchor and br tags added afterwards are not escaped
        // themselves.
        String result = convertUrlsToAnchors(escapeHtml(text));
        result = replaceLfWithBr(result);
        return result;
    }

    private static String escapeHtml(String text) {
        // Null passes through here; formatText then gets "" from convertUrlsToAnchors.
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Find all the URLs in the input text and put in anchor tags:
     *
     *  <a href="http://jira.atlassian.com">http://jira.atlassian.com</a>
     *
     * @param text
     * @return String
     */
    private String convertUrlsToAnchors(String text) {
        if (text != null)
        {
            // Matches http or https URLs at a word boundary, with an optional port, path and a
            // query that runs to the next whitespace; because it runs on escaped text, an "&" in a
            // query appears as "&amp;" in both the href and the label.
            Pattern pattern = Pattern.compile("\\b(https?://([-\\w\\.]+)+(:\\d+)?(/([\\w/_\\.]*(\\?\\S+)?)?)?)");
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                // each match is linked to its own URL
                return matcher.replaceAll("<a href=\"$0\">$0</a>");
            }
            else
                return text;
        }
        else return "";
    }

    /**
     * Replace LF with BR tags - this is so the line spaces in the text are preserved and rendered
     * correctly.
     *
     * @param string
     * @return String
     */
    private String replaceLfWithBr(String string) {
        if (string != null)
        {
            // "\r\n" is listed first so that a CRLF pair becomes one br instead of two.
            return string.replaceAll("(\r\n|\r|\n|\n\r)", "<br>");
        }
        else return "";
    }

    /**
     * Retrieve current field value as string
     *
     * @return String
     */
    public String historyString() {
        // The field value must be a String, or the cast throws ClassCastException; a null value
        // becomes "".
        String value = (String) customField.getValueFromIssue(issue);
        if (value == null)
            return "";
        return value;
    }
}

/*
 * Renders a stored outage value as HTML, one boxed block per row. The value is split on ';' into
 * rows and each row on '|' into start, end and comment columns. printLine formats the dates
 * through DateUtil and escapes the comment. In edit mode, printLinks adds JavaScript links that
 * name each row by its index in that split.
 */
package com.drarorel.jira.plugin.customfield.helpers;

import com.drarorel.jira.plugin.util.DateUtil;

public class MultipleOutageViewHelper {
    
    private static final String RowSeparator = ";";
    private static final String ColumnSeparator = "\\|";

    private static final String RowStartHtml = 
            "<div style=\"border:1px solid #ccc; background: #ddd; margin:.5em 0; padding: .5em;\">";
    private static final String RowEndHtml = "</div>";

	
	public String prettyHTML(String value){
		return prettyHTML(value, false);
	}
    public String prettyHTML(String value, boolean edit){
        String pretty = "";
        
        // Multiple value case
        String[] rows = null;
        // Values under four characters, empty ones included, are shown as no outage.
        if((value == null)||(value.length() < 4)){
        	return RowStartHtml+"No outage defined."+RowEndHtml;
        }
        // A ';' only at position 0 is not counted, so such a value falls to the single-row case.
        if(value.indexOf(RowSeparator) > 0){
        	rows = value.split(RowSeparator);
        	
        	// split drops trailing empty strings, so a value ending in ';' yields no empty final
        	// row.
        	for(int i=0; i<rows.length; i++){
            	pretty += RowStartHtml;
            	pretty += printLine(rows[i], edit, i);
            	pretty += RowEndHtml;
            }
        	return pretty;
        }

        // Single value case		
        pretty += RowStartHtml;
        pretty += printLine(value, edit, 0);
        pretty += RowEndHtml;
        
        return pretty;
    }
    
    private String printLine(String row, boolean edit, int rowindex){
    	String html = "";
        String starttag = "<div style=\"padding: .2em 0;\">";
        String endtag = "</div>";
        // The -1 limit keeps empty trailing columns, so a row whose end and comment are blank
        // still has three entries.
        String[] columns = row.split(ColumnSeparator, -1);
        String date = null;

        if (edit)
	            html += "<div style=\"float:right\">" + printLinks(rowindex, row) + "</div>";
        
	    // Start date
	    date = DateUtil.printDate(DateUtil.convertDBDate(columns[0]));
	    html += starttag + "Start: " + date + endtag;
	    // End Date
	    if(columns[1].length() > 1){
	        date = DateUtil.printDate(DateUtil.convertDBDate(columns[1]));
	        html += starttag + "End: " + date + endtag;
	    }
	    // Comment        
	    if((columns[2] != null)&&(!columns[2].equals(""))){
	            // The comment is escaped because it is placed as text inside the markup.
	            html += starttag + "<em>" + escapeHtml(columns[2]) + "</em>" + endtag;
	    }

        return html;
    }

    private static String escapeHtml(String text) {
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
    
    private String printLinks(int rowindex, String row){
        String[] columns = row.split(ColumnSeparator, -1);
        
        // The second argument of mo_openForm is 0 for the start column and 1 for the end.
        String links = "<a href=\"javascript:mo_openForm("+rowindex+",0);\">Edit start</a>";
        if(columns[1].length() > 1){
            links += " | <a href=\"javascript:mo_openForm("+rowindex+",1);\">Edit end</a>";
        }
        links += " | <a href=\"javascript:mo_removeRow("+rowindex+");\">Delete outage</a>";
         
        return links;
    }
}

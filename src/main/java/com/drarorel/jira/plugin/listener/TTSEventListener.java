/*
 * Reacts to custom Jira issue events whose event type name contains "TTS issue" by sending an HTTP
 * GET to a configured URL, with the issue key as s1 and the encoded type name as s2. init stores
 * that URL from the "PHP URL" listener parameter, and customEvent only logs and returns until it
 * is set. The response body is echoed line by line to standard output, and any failure is printed
 * rather than thrown to the caller.
 */
package com.drarorel.jira.plugin.listener;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.event.issue.AbstractIssueEventListener;
import com.atlassian.jira.event.issue.IssueEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class TTSEventListener extends AbstractIssueEventListener {
	private String phpUrl;

	public void init(Map params) {
		log("TTSEventListener.init");
		log(params.toString());
		// This key must match the name returned by getAcceptedParams, since that is the parameter
		// the listener configuration offers.
		phpUrl = (String) params.get("PHP URL");
	}

	public String[] getAcceptedParams() {
		return new String[] { "PHP URL" };
	}

	public void customEvent(IssueEvent event) {
		if (phpUrl == null) {
			log("Please set PHP URL parameter in listener config");
			return;
		}
		try {
			if (event instanceof IssueEvent) {
				log("Handling event");
				// Get the event type.
				String type = ComponentManager.getInstance().getEventTypeManager()
						.getEventType(event.getEventTypeId()).getName();
				// Matching is by substring of the type's display name, so every event type whose
				// name includes this text sends the request.
				if (type.contains("TTS issue")) {
					log("Found TTS issue");
					// Only the type name is URL-encoded; the issue key is appended as it is.
					URL url = new URL(phpUrl + "?s1=" + event.getIssue().getKey() + "&s2="
							+ URLEncoder.encode(type, "ISO-8859-1"));
					log("Requesting url: " + url.toString());
					BufferedReader in = new BufferedReader(
							new InputStreamReader(url.openStream()));
					try {
						String inputLine;
						// Lines go to standard output rather than through log, so they lack the
						// listener prefix.
						while ((inputLine = in.readLine()) != null)
						    System.out.println(inputLine);
					} finally {
						// Closing in finally releases the stream even when reading fails partway.
						in.close();
					}
				}
				log("Finished handling event");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void log(String msg) {
		System.err.println("[TTSEventListener]: " + msg);
	}

	public boolean isInternal() {
		return false;
	}

	public boolean isUnique() {
		return false;
	}

	public String getDescription() {
		return "Trouble Ticket System Event Listener";
	}

}

/*
 * Checks that TTSEventListener reports an issue event to a TTSServer, sending the issue key as s1
 * and the event type name as s2. It also checks that nothing is sent when the PHP URL parameter is
 * missing or the event is of another type. Each test starts the server, then builds a fresh
 * TestHost, and stops the server afterwards.
 */
package com.drarorel.jira.plugin.listener;

import com.atlassian.jira.event.ListenerManager;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.event.type.EventTypeManager;
import com.drarorel.jira.plugin.TestHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tts.TTSServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TTSEventListenerTest {
    private TTSServer tts;
    private TestHost host;

    /**
     * Registers the id and name first, so the event's type is known to the host before the event
     * refers to it.
     */
    private IssueEvent event(long typeId, String typeName) throws Exception {
        ((EventTypeManager) TestHost.get(EventTypeManager.class)).addEventType(new EventType(new Long(typeId), typeName));
        return new IssueEvent(host.issue(), new Long(typeId));
    }

    private static ListenerManager listen(Map params) throws Exception {
        ListenerManager listeners = (ListenerManager) TestHost.get(ListenerManager.class);
        // Each call registers a new listener named TTS with the given parameters.
        listeners.createListener("TTS", TTSEventListener.class.getName(), params);
        return listeners;
    }

    @Before
    public void start() throws Exception {
        tts = new TTSServer();
        host = new TestHost();
    }

    @After
    public void stop() {
        tts.stop();
    }

    @Test
    public void tellsTheTTSServerOfATTSIssueEvent() throws Exception {
        listen(Collections.singletonMap("PHP URL", tts.getUrl())).dispatchCustomEvent(event(10000, "TTS issue created"));

        assertEquals(1, tts.getRequests().size());
        Map request = (Map) tts.getRequests().get(0);
        assertEquals("TTS-1", request.get("s1"));
        assertEquals("TTS issue created", request.get("s2"));
    }

    @Test
    public void callsNothingForOtherEventTypesOrWithoutThePhpUrl() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped for a buffer to catch the listener's complaint, and finally
        // restores it even if dispatch throws.
        System.setErr(new PrintStream(log, true));
        try {
            listen(Collections.EMPTY_MAP).dispatchCustomEvent(event(10000, "TTS issue created"));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Please set PHP URL parameter in listener config"));
        // With the URL set, an event of another type still sends nothing.
        listen(Collections.singletonMap("PHP URL", tts.getUrl())).dispatchCustomEvent(event(10001, "Issue commented"));

        // Neither dispatch reached the server.
        assertEquals("[]", tts.getRequests().toString());
    }
}

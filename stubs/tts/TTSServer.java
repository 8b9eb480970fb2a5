package tts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TTS server that TTSEventListener calls (its "PHP URL"), which cannot be had
 * here: on 127.0.0.1, it records the s1 and s2 of each request and answers with them.
 */
public class TTSServer {
    private final HttpServer server;
    private final List requests = new ArrayList();

    public TTSServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tts.php", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tts.php";
    }

    /** Each request's params, s1 and s2 among them, in the order they came. */
    public synchronized List getRequests() {
        return new ArrayList(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map params = new HashMap();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "ISO-8859-1") : "");
        }
        synchronized (this) {
            requests.add(params);
        }
        byte[] answer = ("TTS request s1=" + params.get("s1") + " s2=" + params.get("s2") + "\n").getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }
}

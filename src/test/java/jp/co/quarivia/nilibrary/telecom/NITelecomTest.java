package jp.co.quarivia.nilibrary.telecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import jp.co.quarivia.nilibrary.LibraryHost;
import jp.co.quarivia.nilibrary.NILibraryApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NITelecom, as the library component provides it, posts to a server on 127.0.0.1 and answers
 * the NITelecomCallBack on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NITelecomTest {
    private HttpServer server;
    private final Map<String, String> received = new HashMap<>();
    private int status;
    private String reply;
    private JSONObject result;
    private int errorCode;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/system/mobile/mbapi.php", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            for (String field : body.toString("UTF-8").split("&")) {
                String[] kv = field.split("=", 2);
                received.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            received.put("User-Agent", exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void send(Map<String, String> payload) throws Exception {
        NITelecom telecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/system/mobile/mbapi.php";
        telecom.lowCommunication(url, payload, "scheduleappliapi", new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject json) {
                result = json;
            }

            @Override
            public void onTelecomError(int code, String message) {
                errorCode = code;
            }
        });
        LibraryHost.await(() -> result != null || errorCode != 0);
    }

    @Test
    public void successMessageReachesTheCallback() throws Exception {
        status = 200;
        reply = "{\"nijs\":{\"status\":\"success\",\"message\":{\"sname\":\"Sato\"}}}";
        Map<String, String> payload = new HashMap<>();
        payload.put("command", "getBasicData");
        send(payload);

        assertEquals("Sato", result.getString("sname"));
        assertEquals("getBasicData", new JSONObject(received.get("json")).getString("command"));
        assertTrue(received.containsKey("com:scheduleappliapi"));
        assertEquals("Android; jp.co.quarivia.schedule;", received.get("User-Agent"));
    }

    @Test
    public void notFoundBecomesItsErrorCode() throws Exception {
        status = 404;
        reply = "missing";
        send(new HashMap<>());

        assertEquals(NITelecomError.HTTP_NOT_FOUND_ERROR, errorCode);
    }
}

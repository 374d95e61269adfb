/*
 * Runs HttpRequest against a JDK HttpServer on a loopback port whose /status/ handler answers with
 * whatever status code ends the path. It checks which codes succeed, what HttpException carries on
 * failure, and what a header handler receives. Each test gets a new server from startServer, which
 * also rewrites HttpRequest.BASE_URL to that server's port.
 */
package se.bratato.api.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * HttpRequest's status handling against a server that answers /status/{code} with that code.
 */
public class HttpRequestTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/status/", exchange -> {
            // For "/status/404", the text after the 8-character prefix is "404", so the code is
            // 404.
            int code = Integer.parseInt(exchange.getRequestURI().getPath().substring("/status/".length()));
            // The header is set before every status, failures included, so a 404 still carries it.
            exchange.getResponseHeaders().set("Required-Categories-Version", "7");
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        HttpRequest.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void onlyTheFourSuccessCodesSucceed() {
        // These four are the only codes expected to return a response, each giving back its own
        // status.
        for (int code : new int[]{200, 201, 202, 204}) {
            assertEquals(code, new HttpRequest("/status/%d", code).get().execute().getStatusCode());
        }
        // The 203 case shows that a 2xx code outside the four still throws.
        for (int code : new int[]{203, 301, 404, 500}) {
            try {
                new HttpRequest("/status/%d", code).get().execute();
                fail("no exception for " + code);
            } catch (HttpException e) {
                assertEquals(code, e.getCode());
            }
        }
    }

    @Test
    public void headerHandlerSeesTheHeadersOfAFailedResponse() {
        AtomicReference<Map<String, String>> seen = new AtomicReference<>();
        try {
            // seen::set stores whatever header map the handler is given, even when execute then
            // throws.
            new HttpRequest("/status/404").headerHandler(seen::set).get().execute();
            fail();
        } catch (HttpException e) {
            assertEquals(404, e.getCode());
        }
        // The server set the name in mixed case, but the lookup uses lower case.
        assertEquals("7", seen.get().get("required-categories-version"));
    }

    @Test
    public void noResponseIsCodeZero() {
        // With the server stopped, the connection cannot be made, so HttpIOException is expected,
        // carrying code 0 because no status was received.
        server.stop(0);
        try {
            new HttpRequest("/status/200").get().execute();
            fail();
        } catch (HttpException.HttpIOException e) {
            assertEquals(0, e.getCode());
        }
    }
}

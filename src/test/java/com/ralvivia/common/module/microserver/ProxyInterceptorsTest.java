/*
 * Puts the microserver between the test's HTTP client and a local JDK HttpServer acting as the
 * upstream site, then checks how forwarded responses are changed on the way back. The checks cover
 * gzip for a large JSON body, CORS headers for preflights and per-host policy, request logging,
 * and a 502 once the upstream is gone. Setup starts the upstream on a loopback port and sends a
 * head-unit connect broadcast; teardown stops both servers. Every request to the upstream goes
 * through HeadUnit.request with proxied set, so the microserver receives absolute URLs.
 */
package com.ralvivia.common.module.microserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.dalvavan.microserver.MicroServer;
import com.ralvivia.hondalink.connect.BackendTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/** The microserver as the head unit's proxy, with the response interceptors over what it forwards. */
@RunWith(RobolectricTestRunner.class)
public class ProxyInterceptorsTest extends BackendTest {
    /**
     * 3000 repeated characters plus 15 characters of JSON around them make a 3015-character body,
     * the large case. "{}" at 2 characters is the small case.
     */
    private static final String BIG_JSON = "{\"stations\":\"" + "x".repeat(3000) + "\"}";
    private HttpServer upstream;
    private String host;

    @Before
    public void startServers() throws Exception {
        System.setProperty(MicroServer.PORT_SETTING, "0");
        // Port 0 lets the JDK server bind any free port, and a backlog of 0 uses the system
        // default.
        upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upstream.createContext("/", exchange -> {
            // "/small" returns "{}" and every other path returns the large body. Both carry a JSON
            // content type and an Access-Control-Max-Age of 5, which the preflight test expects to
            // be replaced.
            byte[] body = (exchange.getRequestURI().getPath().equals("/small") ? "{}" : BIG_JSON).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.getResponseHeaders().add("Access-Control-Max-Age", "5");
            // Passing the exact length sends a fixed-length response rather than a chunked one.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        upstream.start();
        // The upstream is named by its IP address here. The CORS test reaches the same server as
        // localhost, so the two names count as different hosts.
        host = "127.0.0.1:" + upstream.getAddress().getPort();
        HeadUnit.bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, "HEAD UNIT");
        idle();
    }

    @After
    public void stopServers() {
        MicroServer.getInstance().stop();
        upstream.stop(0);
    }

    @Test
    public void aLargeJsonAnswerIsGzippedWithItsLengthAndTheRequestLogged() throws Exception {
        HeadUnit.Answer answer = HeadUnit.request("GET", "http://" + host + "/stations", null, true,
                "Accept-Encoding", "gzip");
        assertEquals(200, answer.status);
        assertEquals("gzip", answer.header("Content-Encoding"));
        // Content-Length must equal the compressed byte count, not the 3015 bytes of the original.
        assertEquals(String.valueOf(answer.body.length), answer.header("Content-Length"));
        byte[] plain = new GZIPInputStream(new ByteArrayInputStream(answer.body)).readAllBytes();
        assertEquals(BIG_JSON, new String(plain, StandardCharsets.UTF_8));
        // The interceptor logs the full absolute URI under its tag.
        assertTrue(ShadowLog.getLogsForTag("HondaLinkReqIntrcptr").stream()
                .anyMatch(log -> log.msg.equals("Uri: http://" + host + "/stations")));
    }

    @Test
    public void smallOrUnacceptedAnswersAreNotGzipped() throws Exception {
        // The small body is not compressed even though gzip was accepted, and the large body is
        // not compressed when the request sends no Accept-Encoding.
        HeadUnit.Answer small = HeadUnit.request("GET", "http://" + host + "/small", null, true, "Accept-Encoding", "gzip");
        HeadUnit.Answer big = HeadUnit.request("GET", "http://" + host + "/stations", null, true);
        assertNull(small.header("Content-Encoding"));
        assertEquals("{}", new String(small.body, StandardCharsets.UTF_8));
        assertNull(big.header("Content-Encoding"));
        assertEquals(BIG_JSON, new String(big.body, StandardCharsets.UTF_8));
    }

    @Test
    public void aPreflightGetsTheCorsPreflightHeaders() throws Exception {
        HeadUnit.Answer answer = HeadUnit.request("OPTIONS", "http://" + host + "/stations", null, true);
        // The upstream's value of 5 must be replaced by 86400, not sent alongside it.
        assertEquals("86400", answer.header("Access-Control-Max-Age"));
        assertEquals(1, answer.headers.get("Access-Control-Max-Age").size());
        assertEquals("Authorization", answer.header("Access-Control-Allow-Headers"));
        assertEquals("true", answer.header("Access-Control-Allow-Credentials"));
    }

    @Test
    public void corsHeadersGoToThePolicysHostsAndAnUpdateReplacesThePolicy() throws Exception {
        // The same upstream reached under the name localhost.
        String local = "http://localhost:" + upstream.getAddress().getPort() + "/stations";
        // The default policy grants an origin to the IP-addressed host but none to localhost.
        assertEquals("http://localhost", HeadUnit.request("GET", "http://" + host + "/stations", null, true)
                .header("Access-Control-Allow-Origin"));
        assertNull(HeadUnit.request("GET", local, null, true).header("Access-Control-Allow-Origin"));

        // A body that is not a cors policy is refused with 400.
        assertEquals(400, HeadUnit.request("POST", HeadUnit.base() + "/cors/policy", "<html/>", false).status);
        assertEquals(200, HeadUnit.request("POST", HeadUnit.base() + "/cors/policy",
                "<cors><host name=\"localhost\" origin=\"https://web.example\"/></cors>", false).status);
        // After the update, the new policy applies in full: localhost gains the new origin with
        // credentials, and the IP-addressed host loses the origin it had under the old policy.
        HeadUnit.Answer answer = HeadUnit.request("GET", local, null, true);
        assertEquals("https://web.example", answer.header("Access-Control-Allow-Origin"));
        assertEquals("true", answer.header("Access-Control-Allow-Credentials"));
        assertNull(HeadUnit.request("GET", "http://" + host + "/stations", null, true).header("Access-Control-Allow-Origin"));
    }

    @Test
    public void anUnreachableHostIsABadGateway() throws Exception {
        // With the upstream stopped, the forward fails and the proxy answers 502.
        upstream.stop(0);
        assertEquals(502, HeadUnit.request("GET", "http://" + host + "/stations", null, true).status);
    }
}

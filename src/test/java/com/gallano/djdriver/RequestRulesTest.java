/*
 * Robolectric tests that run request classes directly. send() executes a request with a callback
 * that stores the ApiResult in a one-slot array and returns it. The first test talks to the server
 * from AppRun.server(). The second starts its own local HTTPS server with a keystore named by a
 * system property, points requests at it by putting host and port in RequestParams.authToken, and
 * changes the reply body and status between calls through shared arrays.
 */
package com.gallano.djdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.request.UserRequest;
import com.gartetia.taxi.core.request2.TimeRequest;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The reply envelope every request rests on (200, the server's codes, 7001 for a status other
 * than 200, 7002 for no connection, 7003 for an unreadable reply) and buildUrl's host: the
 * stored api domain when there is one, else ServerUrls.apiDataUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    private static ApiResult send(com.gartetia.taxi.core.request.BaseRequest request, RequestParams rp,
            HashMap<String, String> params) {
        final ApiResult[] out = new ApiResult[1];
        // send relies on execute calling back before it returns; a later callback would leave
        // out[0] null.
        request.execute(result -> out[0] = result, rp, params);
        return out[0];
    }

    @Test
    public void serverCodesPassThroughTheEnvelope() {
        AppRun.settle();
        AppRun.server();
        ApiResult time = send(new TimeRequest(), new RequestParams(), new HashMap<String, String>());
        assertEquals(200, time.resultType);
        assertEquals(447, time.resultCode);
        // The server's timestamp must be within 60 s of the local clock in seconds.
        assertTrue(Math.abs(time.timestamp - System.currentTimeMillis() / 1000) < 60);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "no-such-token");
        ApiResult user = send(new UserRequest(), new RequestParams(), params);
        // An unknown uid gives 8010 as resultType, with the re-login message.
        assertEquals(8010, user.resultType);
        assertEquals("登录已失效，请重新登录", user.message);
    }

    @Test
    public void storedApiDomainIsUsedAndLocalFailuresGetTheirCodes() throws Exception {
        AppRun.settle();
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers suffice for a server that asks no client certificate; the key
        // managers supply its own.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes any free port, which is read back through getAddress.
        HttpsServer other = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final String[] query = new String[1];
        // One-element arrays let the handler lambda read the body and status the test changes
        // between calls.
        final String[] body = {"not json"};
        final int[] status = {200};
        other.createContext("/api/data.php", ex -> {
            query[0] = ex.getRequestURI().getQuery();
            byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status[0], b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        other.start();
        try {
            RequestParams rp = new RequestParams();
            rp.authToken = "127.0.0.1:" + other.getAddress().getPort();
            rp.deviceId = "device-7";

            // A 200 reply whose body is not JSON gives 7003; the query shows the request reached
            // this server with type=time first and the device id as uuid.
            assertEquals(7003, send(new TimeRequest(), rp, new HashMap<String, String>()).resultType);
            assertTrue(query[0], query[0].startsWith("type=time&"));
            assertTrue(query[0], query[0].contains("uuid=device-7"));

            // A valid JSON body with status 500 still gives 7001, so the status is checked before
            // the body.
            status[0] = 500;
            body[0] = "{\"code\":200,\"error\":\"\"}";
            assertEquals(7001, send(new TimeRequest(), rp, new HashMap<String, String>()).resultType);
        } finally {
            other.stop(0);
        }
        // After stop nothing listens on that port, so the same host and port now give 7002.
        RequestParams closed = new RequestParams();
        closed.authToken = "127.0.0.1:" + other.getAddress().getPort();
        assertEquals(7002, send(new TimeRequest(), closed, new HashMap<String, String>()).resultType);
    }
}

/*
 * Runs NetUtils against a JDK HttpServer on a free local port. It answers every path with {"n":
 * hit count}, with status 400 for /bad, and records the last request's query, Content-Type, X-App
 * header and body. The tests check how each Origin reads and fills the reply cache, and how form,
 * query, JSON and multipart requests are encoded. They also check how BaseDo.vai delivers replies:
 * cached before web, and onFail before onComplete(null) when the server is down.
 */
package com.brirenex.cavagrande.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.collection.ArrayMap;

import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.utils.NetUtils.Method;
import com.brirenex.cavagrande.utils.NetUtils.Origin;
import com.sun.net.httpserver.HttpServer;
import com.sylario.AppTestRunner;
import com.sylario.activitys.SplashActivity;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** NetUtils against a local server that counts its hits and keeps the last request; BaseDo's two passes through the app's API. */
@RunWith(AppTestRunner.class)
public class NetUtilsTest {

    HttpServer server;
    /**
     * These are written on the server's handler thread and read on the test thread; volatile makes
     * the writes visible there.
     */
    volatile int hits;
    volatile String query, type, header, body;
    URI base;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // ISO-8859-1 maps every byte to one char, so the multipart file can be turned back
            // into exactly the bytes sent.
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            query = ex.getRequestURI().getRawQuery();
            type = ex.getRequestHeaders().getFirst("Content-Type");
            header = ex.getRequestHeaders().getFirst("X-App");
            // n rises with each request that reaches the handler, so a reply's n tells which hit
            // made it, and a cached reply keeps its old n.
            byte[] reply = ("{\"n\":" + ++hits + "}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/bad") ? 400 : 200, reply.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(reply); }
        });
        server.start();
        base = new URI("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    static ArrayMap<String, String> map(String k, String v) {
        ArrayMap<String, String> m = new ArrayMap<>();
        m.put(k, v);
        return m;
    }

    /** The reply's counter, negative when it came from the cache; 0 for none. */
    int get(Origin origin, URI uri, String q) throws Exception {
        JSONObject o = NetUtils.doRequest(false, Method.GET, uri, null, map("q", q), null, origin, null);
        // For example, a web reply {"n":3} gives 3, while the same body served from the cache,
        // with CACHE_FLAG true, gives -3.
        return o == null ? 0 : o.getInt("n") * (o.getBoolean(NetUtils.CACHE_FLAG) ? -1 : 1);
    }

    @Test
    public void eachOriginReadsAndWritesTheCacheAsItSays() throws Exception {
        // CACHE on an empty entry gives no reply, counted 0. WEB then makes hit 1 and stores it,
        // and CACHE_OR_WEB returns that from the cache as -1 without a new hit.
        assertEquals(0, get(Origin.CACHE, base, "1"));
        assertEquals(1, get(Origin.WEB, base, "1"));
        assertEquals(-1, get(Origin.CACHE_OR_WEB, base, "1"));
        assertEquals(2, get(Origin.CACHE_OR_WEB, base, "2"));    // other params, other entry
        // WEB_NO_CACHE reaches the server (hit 3) but leaves the stored hit 1, as the next CACHE
        // read shows. CACHE_AND_WEB then fetches hit 4 and stores it in its place.
        assertEquals(3, get(Origin.WEB_NO_CACHE, base, "1"));
        assertEquals(-1, get(Origin.CACHE, base, "1"));
        assertEquals(4, get(Origin.CACHE_AND_WEB, base, "1"));
        assertEquals(-4, get(Origin.CACHE, base, "1"));
        // an HTTP error still gives its JSON, and is not stored
        assertEquals(5, get(Origin.WEB, base.resolve("/bad"), "1"));
        assertEquals(0, get(Origin.CACHE, base.resolve("/bad"), "1"));
        // offline: CACHE_AND_WEB falls back to the stored reply
        server.stop(0);
        assertEquals(-4, get(Origin.CACHE_AND_WEB, base, "1"));
    }

    @Test
    public void sendsFormsQueriesBodiesAndMultipart() throws Exception {
        NetUtils.doRequest(true, Method.POST, base, map("X-App", "sylario"), map("name", "Già fatto"), null, Origin.WEB, null);
        assertEquals(null, query);
        assertTrue(type.startsWith("application/x-www-form-urlencoded"));
        assertEquals("sylario", header);
        // The form body is URL-encoded as UTF-8: à becomes %C3%A0 and the space becomes +.
        assertEquals("name=Gi%C3%A0+fatto", body);

        NetUtils.doRequest(false, Method.GET, new URI(base + "?lang=it"), null, map("start", "0"), null, Origin.WEB, null);
        // GET parameters are added after the URI's own query, joined with &.
        assertEquals("lang=it&start=0", query);

        NetUtils.doRequest(false, Method.POST, base, map("Content-Type", "application/json"), map("user_id", "1"), "{\"a\":1}", Origin.WEB, null);
        // When a raw body is given, the parameters go to the query string and the body is sent
        // unchanged under the caller's Content-Type.
        assertEquals("user_id=1", query);
        assertEquals("application/json", type);
        assertEquals("{\"a\":1}", body);

        byte[] image = new byte[20000];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        long[] progress = new long[2];
        NetUtils.doMultipart(base, new ByteArrayInputStream(image), "avatar.jpg", "image", map("X-App", "up"), map("user_id", "1"),
                (written, total) -> { progress[0] = written; progress[1] = total; });
        assertEquals("up", header);
        // The boundary is read from the Content-Type header and given the two dashes that start
        // each delimiter line.
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        assertTrue(body.startsWith(boundary + "\r\nContent-Disposition: form-data; name=\"user_id\"\r\n\r\n1\r\n"));
        String head = "name=\"image\"; filename=\"avatar.jpg\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        assertTrue(body.endsWith("\r\n" + boundary + "--\r\n"));
        // The file bytes run from the end of their part header to just before the closing "\r\n" +
        // boundary + "--\r\n", which is the boundary plus 6 characters.
        assertArrayEquals(image, body.substring(body.indexOf(head) + head.length(), body.length() - boundary.length() - 6)
                .getBytes(StandardCharsets.ISO_8859_1));
        // At one char per byte, the body's length is the number of bytes sent, and the last
        // progress call reports all of them written.
        assertEquals(body.length(), progress[1]);
        assertEquals(progress[1], progress[0]);
    }

    @Test
    public void vaiGivesTheCachedReplyFirstThenTheWebOne() {
        // replies are handled with a screen in front, as in the app
        ActivityController<SplashActivity> front = Robolectric.buildActivity(SplashActivity.class).setup();
        String key = "" + System.nanoTime();   // a cache entry of its own
        assertEquals("[WEB]", passes(Origin.CACHE_AND_WEB, key));       // nothing stored yet
        // Once the entry is stored, CACHE_AND_WEB calls onComplete twice: first from the cache,
        // then from the web.
        assertEquals("[CACHE, WEB]", passes(Origin.CACHE_AND_WEB, key));
        assertEquals("[WEB_NO_CACHE]", passes(Origin.WEB_NO_CACHE, key));
        front.pause().stop().destroy();
    }

    @Test
    public void vaiReportsAFailedWebCallToOnFailThenCompletesWithNull() {
        server.stop(0);   // the server cannot be reached
        List<Object> calls = new ArrayList<>();
        new BaseDo<JSONObject>("user") {
            @Override protected URI getUri(String action) { return base; }
            @Override protected JSONObject proc(JSONObject json) { return json; }
            @Override protected JSONObject handleResponse(JSONObject response) { return response; }
            @Override protected boolean secure() { return false; }
            @Override protected boolean toCache(String action, ArrayMap<String, String> param) { return false; }
        }.vai(Origin.WEB_NO_CACHE, new NetUtils.RequestListener<JSONObject>() {
            @Override
            public void onFail(Exception e) {
                calls.add(e);
            }

            @Override
            public void onComplete(JSONObject result) {
                calls.add("complete " + result);
            }
        });
        AppTestRunner.waitFor(() -> calls.contains("complete null"));
        // Exactly two calls with the exception first, so onFail runs once before onComplete(null).
        assertEquals(2, calls.size());
        assertTrue(calls.get(0) instanceof Exception);
    }

    static String passes(Origin origin, String key) {
        List<Origin> passes = new ArrayList<>();
        API.getUser().put("playerId", "2").put("k", key).vai(origin, new NetUtils.RequestListener<UserElement>() {
            @Override
            public void onComplete(UserElement user) {
                assertEquals(2, user.id);
                passes.add(this.origin);
            }
        });
        // A cache pass can come first, so the wait ends only when a pass from another origin
        // arrives.
        AppTestRunner.waitFor(() -> !passes.isEmpty() && passes.get(passes.size() - 1) != Origin.CACHE);
        return passes.toString();
    }
}

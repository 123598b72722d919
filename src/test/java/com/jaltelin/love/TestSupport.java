package com.jaltelin.love;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubApiServer;

/**
 * What the screen tests share: a stub server started before each test (the app pointed at it) and
 * stopped after it, calls to that server, and waits on the main looper.
 */
public abstract class TestSupport {

    /** Rounds of a wait (20 ms of real time each) before it gives up: about 15 s. */
    private static final int ROUNDS = 750;

    protected StubApiServer server;

    @Before
    public void startServer() throws Exception {
        server = StubApiServer.start(0);
        AnalyticsApplication.getInstance().setApiPath(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ---- the stub server ----

    /** The server's reply body; fails the test unless it answers 200. The body is a String or a byte[]. */
    protected String http(String method, String path, Object body) throws Exception {
        HttpURLConnection c = send(method, path, body);
        assertEquals(200, c.getResponseCode());
        return read(c);
    }

    /** The server's reply body, or {@code otherwise} when it answers with an error status. */
    protected String httpOr(String otherwise, String method, String path, Object body) throws Exception {
        HttpURLConnection c = send(method, path, body);
        return c.getResponseCode() != 200 ? otherwise : read(c);
    }

    private HttpURLConnection send(String method, String path, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8));
            }
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** Creates a user through SetNewUser; {@code more} are further key, value pairs of its JSON. */
    protected void newUser(String imei, String username, int age, int mysex, int desiredsex, Object... more) throws Exception {
        JSONObject o = new JSONObject().put("imei", imei).put("username", username).put("age", age)
                .put("mysex", mysex).put("desiredsex", desiredsex);
        for (int i = 0; i < more.length; i += 2) o.put((String) more[i], more[i + 1]);
        http("POST", "SetNewUser/", o.toString());
    }

    // ---- the main looper ----

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps running the main looper for ms of real time (background calls come back meanwhile). */
    protected static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /**
     * Runs the main looper (its clock stands still) until done holds; fails the test if it never does.
     * done is asked once a round, so it may take what it finds (getNextStartedActivity).
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, TestSupport::idle);
    }

    /** As {@link #waitFor(Callable)}, but also moves the looper's clock on 10 ms a round, for posted retries. */
    protected static void waitForWithClock(Callable<Boolean> done) throws Exception {
        waitFor(done, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)));
    }

    private static void waitFor(Callable<Boolean> done, Runnable round) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < ROUNDS && !ok; i++) {
            round.run();
            Thread.sleep(20);
            ok = done.call();
        }
        assertTrue("timed out", ok);
    }

    /** Waits (waitFor) until the activity starts another one, and takes that intent. */
    protected static Intent waitForStart(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** As {@link #waitForStart(Activity)}, with the clock moving (waitForWithClock). */
    protected static Intent waitForStartWithClock(Activity a) throws Exception {
        waitForWithClock(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    // ---- small things ----

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A black PNG of w x h. */
    protected static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}

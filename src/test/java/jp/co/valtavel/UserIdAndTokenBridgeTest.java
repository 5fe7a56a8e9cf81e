/*
 * Checks the user-id and access-token bridges against a GgeeServer, the one server shared by the
 * class and stopped after it. Each main activity asks for its user id in onCreate, and the server
 * records every call's parameters. That lets the tests compare the bridge results with what the
 * server saw: the device id a session was created with and the token a user lookup used. Failures
 * are set up with failNext and rawNext before the activity is built, so the request made in
 * onCreate meets them.
 */
package jp.co.valtavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import host.GgeeServer;
import host.ShadowWebViewWithPost;

import java.util.function.BooleanSupplier;

import jp.co.valtavel.ggee.reqBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/**
 * User id and access-token bridges, called the way the engine calls them, against the GGee
 * server stand-in. One server for the class: the token is fetched once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class UserIdAndTokenBridgeTest {
    private static GgeeServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GgeeServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Idles the main looper until done holds (background tasks run on real threads), at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms; it does not assert, so each caller checks the state
        // afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String deviceUid() {
        // Looks up the user the server linked to the device id sent with the last session
        // creation.
        return server.uidForDevice(server.lastParams("game/session.create").get("device_id"));
    }

    @Test
    public void userIdAndTokenComeFromTheServer() throws Exception {
        AllianceWarsMainActivity main = Robolectric.buildActivity(AllianceWarsMainActivity.class).setup().get();
        // onCreate has asked already, so the engine's request is refused while it runs.
        assertFalse(main.reqGetUserUniqueId());
        // Waits only until the request leaves statusExec; the next line tells success from error.
        await(() -> main.getStateReqGetUserUniqueId() != reqBase.statusExec);
        assertEquals(reqBase.statusDone, main.getStateReqGetUserUniqueId());
        assertNotNull(deviceUid());
        assertEquals(deviceUid(), main.getUserUniqueId());

        // The token is the one the user id was asked with, so the stand-in knows it for this device.
        assertTrue(main.reqSetPurchaseItemCode("sword01"));
        await(() -> main.getStateTokenReqPurchaseItemCode() != reqBase.statusExec);
        assertEquals(reqBase.statusDone, main.getStateTokenReqPurchaseItemCode());
        // The token returned is the access token the user lookup was sent with.
        assertEquals(server.lastParams("user.getOnUser").get("access_token"), main.getResultAccessToken());
        // A repeated token request returns false once the token has been delivered.
        assertFalse(main.reqSetPurchaseItemCode("sword01"));

        // A refused user lookup (HTTP error, unreadable answer) ends the bridge in error.
        server.failNext("user.getOnUser", 500);
        AllianceWarsMainActivity second = Robolectric.buildActivity(AllianceWarsMainActivity.class).setup().get();
        await(() -> second.getStateReqGetUserUniqueId() != reqBase.statusExec);
        assertEquals(reqBase.statusError, second.getStateReqGetUserUniqueId());
        // The next user lookup gets a truncated JSON body, which also ends the bridge in error.
        server.rawNext("user.getOnUser", "{\"result\":true,\"count\":1");
        AllianceWarsMainActivity third = Robolectric.buildActivity(AllianceWarsMainActivity.class).setup().get();
        await(() -> third.getStateReqGetUserUniqueId() != reqBase.statusExec);
        assertEquals(reqBase.statusError, third.getStateReqGetUserUniqueId());
    }

    @Test
    public void webViewPostType2PostsTheUserId() throws Exception {
        AllianceWarsMainActivity main = Robolectric.buildActivity(AllianceWarsMainActivity.class).setup().get();
        // Type 2 posts to the form URL with the device's user id added.
        main.openWebView(9L, "game_ticket_1926", 3, "http://localhost:18080/", "http://localhost:18080/form", 2, false, false);
        AllianceWarsWebViewWithURL web = Robolectric.buildActivity(AllianceWarsWebViewWithURL.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup content = web.findViewById(android.R.id.content);
        ShadowWebViewWithPost post = Shadow.extract(content.getChildAt(0));
        // The post waits for the user id fetched in the background, so it is polled for.
        await(() -> post.lastPostUrl != null);
        assertEquals("http://localhost:18080/form", post.lastPostUrl);
        // The uid comes first, followed by the same fields a type 1 post carries.
        assertEquals("uid=" + deviceUid() + "&owner_id=9&app_id=game_ticket_1926&rand_value=3"
                + "&connection_url=http://localhost:18080/", new String(post.lastPostData));
    }
}

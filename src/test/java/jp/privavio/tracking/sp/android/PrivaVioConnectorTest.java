/*
 * Exercises PrivaVioConnector under Robolectric against a TrackingServer that is started fresh
 * before each test and stopped after it. The helpers drive the consent dialog: click presses a
 * button on the latest AlertDialog and runs the main looper so the button's handler takes effect.
 * allow answers the simple dialog with yes, which every sending test needs to do first. Sends
 * reach the server off the test thread, so checks wait through server.await for the nth request to
 * a path, and add a short sleep where they must prove that nothing more arrives. Browser launches
 * are read from the started-activity queue, and packageInfo edits the package record to change the
 * app version or its meta-data.
 */
package jp.privavio.tracking.sp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import host.TrackingServer;
import java.util.ArrayList;
import java.util.List;
import jp.privavio.tracking.sp.android.code.BrowserStatus;
import jp.privavio.tracking.sp.android.code.PacketStatus;
import jp.privavio.tracking.sp.android.entity.PrivaVioOrderDetail;
import jp.privavio.tracking.sp.android.permission.DialogType;
import jp.privavio.tracking.sp.android.permission.PermissionProxy;
import jp.privavio.tracking.sp.android.utils.MetaDataProxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** PrivaVioConnector's public calls against the tracking-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrivaVioConnectorTest {

    /**
     * generateFallsBackWhenStatusCannotBeRead stops this server and replaces it with a new one, so
     * tearDown always stops the latest instance.
     */
    private TrackingServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = TrackingServer.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call builds a new created and resumed Activity, because setupPermission needs an
     * activity to show its dialog in.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idling the main looper after the click runs the work posted by the button's listener, so the
     * saved answer or the started browser is visible to the next assertion.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void allow() {
        PrivaVioConnector.setupPermission(DialogType.simple, activity());
        click(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Each call pops the oldest activity start recorded by the application. It gives null when
     * nothing has started since the last call, which is how the tests check that no browser
     * opened.
     */
    private Intent nextBrowser() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * This is the package manager's own mutable record for the package, so a change to versionCode
     * or metaData here is seen by later calls that read the package info.
     */
    private PackageInfo packageInfo() {
        return shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
    }

    @Test
    public void setupAnswerDecidesWhetherTrackAndEventSend() throws Exception {
        Activity a = activity();
        assertFalse(PermissionProxy.getStatus(ctx).isSend());
        PrivaVioConnector.setupPermission(DialogType.simple, a);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Declining saves an answer with sending off. The track and event calls below must then
        // send nothing, and the server checks at the end confirm this.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(PermissionProxy.getStatus(ctx).isSend());
        PrivaVioConnector.track(ctx);
        PrivaVioConnector.event(ctx, "denied");

        // answered: setup asks no more, repair asks again
        PrivaVioConnector.setupPermission(DialogType.simple, a);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        PrivaVioConnector.repairPermission(DialogType.simple, a);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PermissionProxy.getStatus(ctx).isSend());
        PrivaVioConnector.event(ctx, "allowed", "m1");
        // The first event the server receives must be this one, because the denied event was never
        // sent.
        assertEquals("m1", server.await("event", 1).params.get("member_id"));
        assertEquals(1, server.received("event").size());
        assertEquals("allowed", server.received("event").get(0).params.get("event_code"));
        // The track call made while sending was declined sent nothing and opened no browser.
        assertTrue(server.received("track").isEmpty());
        assertNull(nextBrowser());
    }

    @Test
    public void trackOnFirstStartOpensBrowserAndSendsOncePerVersion() throws Exception {
        allow();
        PrivaVioConnector.track(ctx);
        // The version parameter is the app's versionCode; the check after versionCode is changed
        // to 2 shows this.
        TrackingServer.Request track = server.await("track", 1);
        assertEquals("1", track.params.get("version"));
        Intent browser = nextBrowser();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PrivaVioConnector.getBrowserUrl(ctx), browser.getDataString());
        // The browser URL ends with the same uid that the track request sent.
        assertTrue(browser.getDataString().endsWith("&uid=" + track.params.get("uid")));

        // second start (after the first has saved its packet status): no browser, no packet
        for (int i = 0; i < 100 && !PacketStatus.inactive.name().equals(
                MetaDataProxy.getPreferences(ctx).getString("packetStatus", null)); i++) {
            // This waits up to about 5 s (100 × 50 ms) for the saved packetStatus to become
            // inactive. Calling track before that could still see the first-start status and send
            // the packet again.
            Thread.sleep(50);
        }
        PrivaVioConnector.track(ctx);
        // The second start still fetches the status (the second app/status request). The 300 ms
        // sleep gives any track request or browser start time to appear before they are counted.
        server.await("app/status", 2);
        Thread.sleep(300);
        assertEquals(1, server.received("track").size());
        assertNull(nextBrowser());

        // a new app version resets the packet status: the start packet goes again
        packageInfo().versionCode = 2;
        // The version no longer matches the one saved with the packet status, so the start packet
        // goes out again, but no browser opens.
        PrivaVioConnector.track(ctx);
        assertEquals("2", server.await("track", 2).params.get("version"));
        assertNull(nextBrowser());
    }

    @Test
    public void browserOpensOnlyAsStatusAllowsOrByForce() throws Exception {
        allow();
        server.setStatus("active", "1.0", "active"); // not for this versionName
        PrivaVioConnector.track(ctx);
        assertNotNull(server.await("track", 1));
        server.setStatus("inactive", null, "active");
        PrivaVioConnector.track(ctx);
        // Wait for the second status request, then 300 ms more, so that a browser start made after
        // it would already be recorded by the time of the check.
        server.await("app/status", 2);
        Thread.sleep(300);
        assertNull(nextBrowser());

        // by force it opens at once, on the calling thread, through the interceptor
        packageInfo().applicationInfo.metaData.putBoolean(MetaDataProxy.OPEN_BROWSER_BY_FORCE, true);
        // The URL the interceptor returns is the one actually opened.
        PrivaVioConnector.track(ctx, url -> url + "&via=app");
        assertEquals(PrivaVioConnector.getBrowserUrl(ctx) + "&via=app", nextBrowser().getDataString());
        // The status is still fetched, as the third request, even though the forced browser opened
        // first.
        assertNotNull(server.await("app/status", 3));
    }

    @Test
    public void eventCoursesAndOrderReachServerAndFailuresAreLogged() throws Exception {
        allow();
        // An event with no member id sends no member_id parameter, as checked below.
        PrivaVioConnector.event(ctx, "tutorial");
        PrivaVioConnector.addCourse(ctx, "gold", "m1");
        PrivaVioConnector.changeCourse(ctx, "silver", "m1");
        PrivaVioConnector.removeCourse(ctx, "bronze", "m1");
        PrivaVioConnector.order(ctx, "o-1", 600, "m1",
                new PrivaVioOrderDetail().add("sword01", 100, 1).add("potion", 250, 2));
        TrackingServer.Request event = server.await("event", 1);
        assertEquals("tutorial", event.params.get("event_code"));
        assertNull(event.params.get("member_id"));
        assertEquals("gold", server.await("course/add", 1).params.get("course_code"));
        assertEquals("silver", server.await("course/change", 1).params.get("course_code"));
        assertEquals("bronze", server.await("course/remove", 1).params.get("course_code"));
        TrackingServer.Request order = server.await("order", 1);
        assertEquals("o-1", order.params.get("order_id"));
        assertEquals("600", order.params.get("total"));
        assertEquals("m1", order.params.get("member_id"));
        // The detail lists each item as code:price:quantity, joined by commas in the order added.
        // The total of 600 passed by the caller equals 100×1 + 250×2 here.
        assertEquals("sword01:100:1,potion:250:2", order.params.get("detail"));
        // Every call sends the same uid.
        assertEquals(event.params.get("uid"), order.params.get("uid"));

        // Only the next order request gets HTTP 500; the failure is looked for in the log under
        // the tag "PrivaVio Event".
        server.failNext("order", 500);
        PrivaVioConnector.order(ctx, "o-2", 100, "m1", null);
        boolean logged = false;
        // The check polls for up to about 10 s (1000 × 10 ms), because the send and its log line
        // happen off the test thread.
        for (int i = 0; i < 1000 && !logged; i++) {
            Thread.sleep(10);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PrivaVio Event")) {
                logged |= item.msg.startsWith("eventのデータ送信が失敗しました");
            }
        }
        assertTrue(logged);
        assertEquals(1, server.received("order").size());
    }

    @Test
    public void generateFallsBackWhenStatusCannotBeRead() throws Exception {
        server.setStatus("active", "2.0", "inactive");
        // Application here is the connector package's own class, which needs no import, not
        // android.app.Application. generate reads the app status from the server.
        Application app = Application.generate(ctx);
        assertEquals(BrowserStatus.active, app.getBrowserStatus());
        assertEquals("2.0", app.getNotOpenBrowserVersion());
        assertEquals(PacketStatus.active, app.getPacketStatus()); // the saved one, not the server's

        // An unknown browser status falls back to inactive and drops the not-open version, while
        // the packet status is still the saved one.
        server.setStatus("unknown", "2.0", "active");
        app = Application.generate(ctx);
        assertEquals(BrowserStatus.inactive, app.getBrowserStatus());
        assertNull(app.getNotOpenBrowserVersion());
        assertEquals(PacketStatus.active, app.getPacketStatus());

        // With the server down, generate still returns, with the browser inactive and the saved
        // packet status. A new server is then started so that tearDown has one to stop.
        server.stop();
        app = Application.generate(ctx);
        assertEquals(BrowserStatus.inactive, app.getBrowserStatus());
        assertEquals(PacketStatus.active, app.getPacketStatus());
        server = TrackingServer.start();
    }

    @Test
    public void browserUrlAndPolicyLinkGoThroughInterceptor() throws Exception {
        String url = PrivaVioConnector.getBrowserUrl(ctx);
        // The default URL points at the local tracking server's /browser path on port 18081, with
        // the app parameter followed by the uid.
        assertTrue(url, url.startsWith("http://localhost:18081/browser?app=" + ctx.getPackageName() + "&uid="));
        // The interceptor's result replaces the whole URL.
        assertEquals("http://example.invalid/", PrivaVioConnector.getBrowserUrl(ctx, u -> "http://example.invalid/"));

        // the policy dialog's link: the interceptor may take it over (null) or let it open
        final List<String> seen = new ArrayList<>();
        Activity a = activity();
        PrivaVioConnector.setupPermission(DialogType.policy, a, u -> {
            seen.add(u);
            return null;
        });
        // The neutral button is the policy link. The interceptor receives the /policy URL for this
        // app before anything opens.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("http://localhost:18081/policy?app=" + ctx.getPackageName(), seen.get(0));
        assertNull(nextBrowser());
        // Pressing the link is not an answer, so sending stays off.
        assertFalse(PermissionProxy.getStatus(ctx).isSend());
        // No answer was saved, so this shows a new dialog. Without an interceptor the link opens
        // through the activity itself, which is why the check reads the activity's queue and not
        // the application's.
        PrivaVioConnector.setupPermission(DialogType.policy, a);
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(seen.get(0), shadowOf(a).getNextStartedActivity().getDataString());
    }
}

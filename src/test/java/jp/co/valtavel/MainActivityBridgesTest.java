/*
 * Calls the main activity's bridges the way the engine does and then plays the platform's part: it
 * builds the activities the main activity starts, runs the main looper, calls web view client
 * callbacks, binds the notification service and delivers ad rewards. setUp resets the main
 * activity's statics, because flags such as forceExit and the reward serial outlive each test
 * method, then builds a fresh activity and idles it. The helpers share a few steps: nextStarted
 * takes the next started intent, startWebView builds the web view screen from it, webViewOf finds
 * its WebView, and reward drives one ad placement from request to shown.
 */
package jp.co.valtavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.vending.licensing.LicenseChecker;
import com.kayac.nakamap.sdk.Nakamap;
import com.norratro.vividruntime.game_ticket_1926.R;

import host.ShadowWebViewWithPost;
import io.fiverocks.android.FiveRocks;
import jp.co.valtavel.ggee.reqBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main activity's bridges (licence, web view, alert, store, circle, Lobi, notification
 * service, FiveRocks rewards, volume), called the way the engine calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBridgesTest {
    /**
     * Sixteen characters, the only length the reward parser accepts; the malformed-name test shows
     * 15 and 17 are refused.
     */
    private static final String SERIAL = "ABCDEFGHIJKLMNOP";
    /**
     * This app's store link, opened both by changeToGP and by a playstore reward.
     */
    private static final String STORE = "market://details?id=com.norratro.vividruntime.game_ticket_1926";

    /**
     * Kept so tests can pause and resume the main activity, which is when several results take
     * effect.
     */
    private ActivityController<AllianceWarsMainActivity> controller;
    private AllianceWarsMainActivity main;

    @Before
    public void setUp() {
        // The main activity's statics outlive each test method.
        AllianceWarsMainActivity.forceExit = false;
        AllianceWarsMainActivity.rewordTiming = AllianceWarsMainActivity.RewordTiming.UnKnown;
        AllianceWarsMainActivity.hasRewordSerial_reserve = false;
        AllianceWarsMainActivity.hasRewordSerial = false;
        AllianceWarsMainActivity.hasOpenWebViewURL = false;
        AllianceWarsMainActivity.needToConfirmGooglePlayResult = false;
        controller = Robolectric.buildActivity(AllianceWarsMainActivity.class).setup();
        main = controller.get();
        // Lets the tasks posted by onCreate, including the first licence answer, run before the
        // test starts.
        idle();
    }

    @After
    public void tearDown() {
        // The retry answer is static; turning it off gives the next test the refusal again.
        LicenseChecker.setRetryAnswer(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted(Activity from) {
        // Taking the intent removes it from the queue, so each call sees the next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static Activity startWebView(Intent intent) {
        assertEquals(AllianceWarsWebViewWithURL.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AllianceWarsWebViewWithURL.class, intent).setup().get();
    }

    private static WebView webViewOf(Activity activity) {
        // The content view's first child is either the WebView itself or a group holding it as its
        // first child.
        View v = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return v instanceof WebView ? (WebView) v : (WebView) ((ViewGroup) v).getChildAt(0);
    }

    private static void clickPositive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title makes sure the button pressed belongs to the app's own dialog.
        assertEquals("流線系エンカウンター", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Shows a placement whose reward carries this name, as the ad SDK would. */
    private void reward(String placement, String name) {
        // The placement is requested first; the reward is attached before showing, since showing
        // is what delivers it to the main activity.
        assertTrue(main.requestPlacementContent(placement));
        idle();
        FiveRocks.setPlacementReward(placement, "reward-id", name, 1, "token");
        assertTrue(main.showPlacementContent(placement));
        idle();
    }

    @Test
    public void licenceRefusedAndRetryBudget() throws InterruptedException {
        // onCreate checked already; the stand-in refused.
        assertEquals(2, main.getLicenseStatus());
        // A check in progress reads 0, and a second check is refused until the first answers.
        assertTrue(main.execCheckLicense());
        assertEquals(0, main.getLicenseStatus());
        assertFalse(main.execCheckLicense());   // one check at a time
        idle();
        assertEquals(2, main.getLicenseStatus());

        // Let the user-id request of onCreate end (no server: it fails), so only licence answers run.
        for (int i = 0; i < 100 && main.getStateReqGetUserUniqueId() == reqBase.statusExec; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(reqBase.statusError, main.getStateReqGetUserUniqueId());
        // RETRY answers ask again up to the tenth, which ends in 3; a later check shares the budget.
        LicenseChecker.setRetryAnswer(true);
        assertTrue(main.execCheckLicense());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each of the first nine RETRY answers makes the activity ask again, so one task runs per
        // answer and the status stays 0.
        for (int answer = 1; answer < 10; answer++) {
            looper.runOneTask();
            assertEquals(0, main.getLicenseStatus());
        }
        looper.runOneTask();
        assertEquals(3, main.getLicenseStatus());
        // The new check does not reset the budget: its first RETRY answer already ends in 3.
        assertTrue(main.execCheckLicense());
        looper.runOneTask();
        assertEquals(3, main.getLicenseStatus());
    }

    @Test
    public void openWebViewGetReloadAndChangeToWebView() {
        // Owner id 5 and value 7 go with type 0; the last argument false leaves the main activity
        // open.
        assertTrue(main.openWebView(5L, "game_ticket_1926", 7, "http://localhost:18080/",
                "http://localhost:18080/page", 0, false, false));
        assertFalse(main.isFinishing());
        Activity web = startWebView(nextStarted(main));
        WebView wv = webViewOf(web);
        // Type 0 loads the URL with the owner id appended as uid.
        assertEquals("http://localhost:18080/page?uid=5", shadowOf(wv).getLastLoadedUrl());

        // A failing URL is reloaded once without its query; that page gets the owner id.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://localhost:18080/page?uid=5");
        assertEquals("http://localhost:18080/page", shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "http://localhost:18080/page");
        // Once the page finishes, the owner id is passed to the page's callJavaScript function as
        // a string.
        assertEquals("javascript:callJavaScript(\"5\")", shadowOf(wv).getLastLoadedUrl());

        // changeToWebView: a GET of the new URL, no close button; the owner id is kept.
        assertTrue(main.changeToWebView("http://localhost:18080/news"));
        web = startWebView(nextStarted(main));
        assertNull(web.findViewById(R.id.webclose_img));
        assertEquals("http://localhost:18080/news?uid=5", shadowOf(webViewOf(web)).getLastLoadedUrl());
    }

    @Test
    public void openWebViewPostAndCloseButton() {
        main.openWebView(9L, "game_ticket_1926", 3, "http://localhost:18080/", "http://localhost:18080/form", 1, true, false);
        Activity web = startWebView(nextStarted(main));
        // The custom shadow records the URL and body of the last POST.
        ShadowWebViewWithPost post = Shadow.extract(webViewOf(web));
        assertEquals("http://localhost:18080/form", post.lastPostUrl);
        // Type 1 posts the owner id, app id, value and connection URL in this order, with no uid
        // (type 2 adds one).
        assertEquals("owner_id=9&app_id=game_ticket_1926&rand_value=3&connection_url=http://localhost:18080/",
                new String(post.lastPostData));
        web.findViewById(R.id.webclose_img).performClick();
        assertTrue(web.isFinishing());
        // Without the restart flag, closing starts nothing.
        assertNull(shadowOf(web).getNextStartedActivity());

        // restartApp: the main activity finishes now and the close button starts it again.
        main.openWebView(9L, "game_ticket_1926", 3, "http://localhost:18080/", "http://localhost:18080/form", 1, true, true);
        assertTrue(main.isFinishing());
        web = startWebView(nextStarted(main));
        web.findViewById(R.id.webclose_img).performClick();
        assertTrue(web.isFinishing());
        assertEquals(AllianceWarsMainActivity.class.getName(), nextStarted(web).getComponent().getClassName());
    }

    @Test
    public void webViewBackExitDialogEndsMainOnResume() {
        main.openWebView(5L, "game_ticket_1926", 7, "http://localhost:18080/", "http://localhost:18080/page", 0, true, false);
        Activity web = startWebView(nextStarted(main));
        // Back shows a dialog; its positive button finishes the web view and sets the static
        // forceExit.
        web.onBackPressed();
        clickPositive();
        assertTrue(web.isFinishing());
        assertTrue(AllianceWarsMainActivity.forceExit);

        // The main activity checks the flag on resume: it finishes and clears the flag, which is
        // why setUp resets it.
        controller.pause().resume();
        assertTrue(main.isFinishing());
        assertFalse(AllianceWarsMainActivity.forceExit);
    }

    @Test
    public void changeToAlertEndsTheApp() {
        assertTrue(main.changeToAlert());
        Intent intent = nextStarted(main);
        assertEquals(AllianceWarsAlertActivity.class.getName(), intent.getComponent().getClassName());
        // The alert stays open until its button is pressed; the main activity then finishes on its
        // next resume.
        Activity alert = Robolectric.buildActivity(AllianceWarsAlertActivity.class, intent).setup().get();
        assertFalse(alert.isFinishing());
        clickPositive();
        assertTrue(alert.isFinishing());

        controller.pause().resume();
        assertTrue(main.isFinishing());
    }

    @Test
    public void circleStoreAndQuit() {
        assertTrue(main.openGGeeCircle());
        Intent circle = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, circle.getAction());
        // The circle page opens in a viewer and the main activity stays open.
        assertEquals("http://localhost:18080/circle/", circle.getDataString());
        assertFalse(main.isFinishing());

        assertTrue(main.changeToGP());
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        // Opening the store, unlike the circle page, finishes the main activity.
        assertTrue(main.isFinishing());

        // A second instance is needed because the first is already finishing.
        AllianceWarsMainActivity other = Robolectric.buildActivity(AllianceWarsMainActivity.class).setup().get();
        assertTrue(other.quitActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void openLobiJoinsAndOpensTheGroupChat() {
        // Group number 3 joins and opens the group chat shown; the join is recorded in the SDK's
        // static state.
        assertTrue(main.openLobi(3));
        idle();
        assertEquals("school-c", Nakamap.getOpenedChatGroupId());
        assertEquals("アシカガ　総合チャット", Nakamap.getOpenedChatGroupName());
        assertTrue(Nakamap.getJoinedGroupIds().contains("school-c"));

        // Out of range: no join, no chat.
        int joined = Nakamap.getJoinedGroupIds().size();
        // Both calls still return true; 0 and 5 fall outside the accepted numbers, so the joined
        // count and the opened chat stay as they were.
        assertTrue(main.openLobi(0));
        assertTrue(main.openLobi(5));
        idle();
        assertEquals(joined, Nakamap.getJoinedGroupIds().size());
        assertEquals("school-c", Nakamap.getOpenedChatGroupId());
    }

    @Test
    public void notificationServiceBindWithWakeLock() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AllianceWarsDownloadNotification> service =
                Robolectric.buildService(AllianceWarsDownloadNotification.class).create();
        // Registers the created service's binder so the activity's bindService connects to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AllianceWarsDownloadNotification.class), service.get().onBind(null));

        assertTrue(main.allianceMainActServicebind());
        idle();
        // Started twice (Robolectric keeps the one Intent object, whose action is set afterwards).
        // As the host: a plain start stays in the background, the FOREGROUND one goes foreground.
        assertEquals(AllianceWarsDownloadNotification.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent foreground = shadowOf(app).getNextStartedService();
        // A plain start leaves the service in the background; only the intent carrying the
        // foreground action posts a foreground notification.
        service.get().onStartCommand(new Intent(app, AllianceWarsDownloadNotification.class), 0, 1);
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        service.get().onStartCommand(foreground, 0, 2);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // One connection is bound and the static wake lock is held while bound.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(AllianceWarsMainActivity.mWakeLock.isHeld());

        // A second bind is refused: nothing started, the lock taken once.
        shadowOf(app).clearStartedServices();
        main.allianceMainActServicebind();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, shadowOf(AllianceWarsMainActivity.mWakeLock).getTimesHeld());

        // Unbinding stops the service, drops the connection and releases the wake lock; destroying
        // it then leaves the foreground.
        assertTrue(main.allianceMainActServiceUnbind());
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(AllianceWarsMainActivity.mWakeLock.isHeld());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void placementAndImmediateSerial() {
        // A placement never requested has no content.
        assertFalse(main.hasPlacementContent("never-asked"));
        main.requestPlacementContent("stage1");
        idle();
        assertTrue(main.hasPlacementContent("stage1"));

        // A name of the form reword???serial=== followed by 16 characters grants the serial as
        // soon as the reward is shown.
        reward("stage1", "reword???serial===" + SERIAL);
        assertFalse(main.hasPlacementContent("stage1"));   // used up by showing
        assertTrue(main.hasRewordSerial());
        assertEquals(SERIAL, main.getRewordSerial());
        // clearRewordSerial returns true and removes the serial.
        assertTrue(main.clearRewordSerial());
        assertFalse(main.hasRewordSerial());
    }

    @Test
    public void malformedOrUnknownRewardNamesGrantNothing() {
        String[] names = {
            "reword???serial===ABCDEFGHIJKLMNO",        // 15 characters
            "reword???serial===ABCDEFGHIJKLMNOPQ",      // 17 characters
            "reword&&&serial===" + SERIAL,              // no ???
            "bonus???serial===" + SERIAL,               // not reword
            "reword???serial=" + SERIAL,                // pair without ===
            "reword???coins===100",                     // unknown key
        };
        // reward requests stage2 again each time, so one placement serves every name; besides
        // granting no serial, none of them starts an activity.
        for (String name : names) {
            reward("stage2", name);
            assertFalse(name, main.hasRewordSerial());
            assertNull(name, shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void openwebRewardGrantedWhenTheWebViewStops() {
        // The serial pair and the openweb pair are joined by &&&; the web view starts at once, but
        // the serial is held back for now.
        reward("stage3", "reword???serial===" + SERIAL + "&&&openweb===http://localhost:18080/event");
        Intent intent = nextStarted(main);
        assertFalse(main.hasRewordSerial());
        ActivityController<AllianceWarsWebViewWithURL> web =
                Robolectric.buildActivity(AllianceWarsWebViewWithURL.class, intent).setup();
        // The event page also gets the web view's static owner id appended as uid.
        assertEquals("http://localhost:18080/event?uid=" + AllianceWarsWebViewWithURL.ownerID,
                shadowOf(webViewOf(web.get())).getLastLoadedUrl());
        // Stopping the web view is what grants the held serial.
        web.pause().stop();
        assertTrue(main.hasRewordSerial());
        assertEquals(SERIAL, main.getRewordSerial());
    }

    @Test
    public void playstoreRewardsGrantedOnResume() {
        // openweb===playstore opens this app's store link and leaves the main activity open; the
        // serial is granted on the next resume.
        reward("stage4", "reword???serial===" + SERIAL + "&&&openweb===playstore");
        assertEquals(STORE, nextStarted(main).getDataString());
        assertFalse(main.isFinishing());
        assertFalse(main.hasRewordSerial());
        controller.pause().resume();
        assertTrue(main.hasRewordSerial());

        main.clearRewordSerial();
        // playstore=== with a package name opens that package's store link; its serial is again
        // granted on resume.
        reward("stage5", "reword???serial===" + "PQRSTUVWXYZ12345" + "&&&playstore===com.example.partner");
        assertEquals("market://details?id=com.example.partner", nextStarted(main).getDataString());
        assertFalse(main.hasRewordSerial());
        controller.pause().resume();
        assertEquals("PQRSTUVWXYZ12345", main.getRewordSerial());
        assertTrue(main.hasRewordSerial());

        main.clearRewordSerial();
        // Without a serial pair the store still opens, but resuming grants nothing.
        reward("stage6", "reword???playstore===com.example.partner");   // no serial: none granted
        nextStarted(main);
        controller.pause().resume();
        assertFalse(main.hasRewordSerial());
    }

    @Test
    public void volumeKeysStepTheMusicStream() {
        AudioManager am = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Each key press moves the music stream one step: 5 up to 6, then down twice to 4.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        main.onDownVolumeUp();
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        main.onDownVolumeDown();
        main.onDownVolumeDown();
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}

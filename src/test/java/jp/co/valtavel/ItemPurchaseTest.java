/*
 * Drives the main activity's item-purchase bridge end to end under Robolectric, with a GgeeServer
 * answering its web calls and the test standing in for the platform between activities. A request
 * makes the main activity start a purchase screen for result; openScreen takes that intent,
 * records it in started, and builds the screen with the main activity as caller. closeScreen waits
 * for the screen to finish and hands its result code and intent back through receiveResult. So
 * openScreen must run before closeScreen. Background work runs on real threads, so every wait goes
 * through until, which keeps idling the main looper.
 */
package jp.co.valtavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.purchase.ChargeCoinActivity;
import com.norratro.purchase.SocialAmazonPurchaseActivity;
import com.norratro.purchase.amazon.AmazonInAppManager;
import com.norratro.purchase.amazon.AmazonPurchaseObserver;
import com.norratro.webapi.WebApiImpl;

import host.GgeeServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.valtavel.ggee.reqBase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Item purchase as the engine drives it (reqPurchaseItemCode ... doneReqPurchaseItemCode, saved
 * payment id), the purchase screens started on their own, and the replay of a purchase whose
 * crediting failed. The test plays the host: it creates each screen the main activity starts and
 * hands its result back.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemPurchaseTest {
    /** One server for the class: the access token is fetched once per process. */
    private static GgeeServer server;

    /**
     * A fresh main activity for each test method, built and set up in setUp.
     */
    private AllianceWarsMainActivity main;
    /**
     * The user id the main activity fetched during setUp; balances, issued payment ids and
     * purchases are looked up on the server by it.
     */
    private String uid;
    /**
     * Set only by openScreen; closeScreen replies to this intent, and the paid case reads its
     * accessToken extra.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        // Started lazily here rather than in a class-level hook; the null check keeps one server
        // for all methods until stopServer runs after the class.
        if (server == null) {
            server = GgeeServer.start();
        }
        // The paying flag is static and outlives a method, so each test starts unpaid and the
        // tests that need a paid purchase switch it on themselves.
        PurchasingManager.setPaying(false);
        main = Robolectric.buildActivity(AllianceWarsMainActivity.class).setup().get();
        // onCreate fetches the user id in the background; the test fails here if it has not
        // arrived after about 10 s.
        until("user id", () -> main.getUserUniqueId() != null);
        uid = main.getUserUniqueId();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void itemPurchaseThroughTheBridge() throws Exception {
        // the item's info cannot be read: error at once, no screen
        server.failNext("item.getInfo", 500);
        // The request is accepted (true) even though it will fail; the error shows only in the
        // state, and no screen is started for result.
        assertTrue(main.reqPurchaseItemCode("sword01"));
        until("info error", () -> main.getStateReqPurchaseItemCode() == reqBase.statusError);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        // Each case ends with doneReqPurchaseItemCode so the next request starts from a cleared
        // state; the last case shows the state then reads statusNoOrder.
        main.doneReqPurchaseItemCode();

        // unpaid: the store refuses; the error dialog's button ends the screen with the error code
        assertTrue(main.reqPurchaseItemCode("sword01"));
        // openScreen also checks that the screen started is the purchase screen, not some other
        // activity.
        Activity screen = openScreen(AmazonPurchaseActivity.class);
        // Paying is off, so the screen shows an error dialog; pressing its positive button is what
        // finishes the screen.
        pressDialogButton();
        closeScreen(screen);
        // The default of 0 makes a missing errorCode extra fail the assertion instead of passing
        // silently.
        assertEquals(0x7fa00005, shadowOf(screen).getResultIntent().getIntExtra("errorCode", 0));
        assertEquals(reqBase.statusError, main.getStateReqPurchaseItemCode());
        // A refused purchase leaves no payment id saved.
        assertNull(main.getSavedPaymentId());
        main.doneReqPurchaseItemCode();

        // the screen ends without a result: cancelled
        assertTrue(main.reqPurchaseItemCode("sword01"));
        // openScreen is bypassed, so started is not updated; the result goes straight back as
        // RESULT_CANCELED with no data, which the bridge maps to statusCancel.
        until("screen started", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(reqBase.statusCancel, main.getStateReqPurchaseItemCode());
        main.doneReqPurchaseItemCode();

        // paid: item code, the payment id the server issued and the token; saved until received
        PurchasingManager.setPaying(true);
        // Read before paying so the coin balance after the purchase can be compared with it.
        int balance = server.coinBalance(uid);
        assertTrue(main.reqPurchaseItemCode("sword01"));
        // With paying on no dialog appears, so the screen can be opened and closed in one step.
        closeScreen(openScreen(AmazonPurchaseActivity.class));
        assertEquals(reqBase.statusDone, main.getStateReqPurchaseItemCode());
        assertEquals("sword01", main.getPurchaseItemCode());
        // The purchase's payment id is the last one the server issued to this user.
        List<String> issued = server.paymentIds(uid);
        String paymentId = issued.get(issued.size() - 1);
        assertEquals(paymentId, main.getPurchasePaymentId());
        // The token reported by the bridge must be the accessToken extra the screen was started
        // with, read from the started intent openScreen just took.
        assertEquals(started.intent.getStringExtra("accessToken"), main.getPurchaseAccessToken());
        // The server holds exactly this one item code for the user, so the earlier refused and
        // cancelled attempts recorded no purchase.
        assertEquals(Collections.singletonList("sword01"), server.purchases(uid));
        assertEquals(balance, server.coinBalance(uid)); // the 100-coin pack paid the 100-coin price
        // The payment id stays saved until receivePayment is called with that same id; a different
        // id, as the next lines show, leaves it in place.
        assertEquals(paymentId, main.getSavedPaymentId());
        main.receivePayment("GP-other");
        assertEquals(paymentId, main.getSavedPaymentId());
        main.receivePayment(paymentId);
        assertNull(main.getSavedPaymentId());
        main.doneReqPurchaseItemCode();
        // Only after the payment is received and done is called does the bridge read as having no
        // order.
        assertEquals(reqBase.statusNoOrder, main.getStateReqPurchaseItemCode());
    }

    @Test
    public void screensStartedOnTheirOwn() throws Exception {
        PurchasingManager.setPaying(true);
        // The token comes from the engine's own token bridge, so the screens are started with the
        // same token the engine would use.
        String token = token();
        int balance = server.coinBalance(uid);

        // the social screen buys with the payment id it is given
        Intent social = new Intent(main, SocialAmazonPurchaseActivity.class).putExtra("coinId", 100)
                .putExtra("paymentId", "SOCIAL-0001").putExtra("settlementType", "amazon")
                .putExtra("appId", "game_ticket_1926").putExtra("accessToken", token);
        // The calling component is the main activity, as when the engine starts the social screen.
        Activity screen = screen(SocialAmazonPurchaseActivity.class, social, main.getComponentName());
        until("social purchase", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("SOCIAL-0001", shadowOf(screen).getResultIntent().getStringExtra("paymentId"));
        assertEquals("SOCIAL-0001", main.getSavedPaymentId());
        // coinId 100 credits 100 coins on the server.
        assertEquals(balance + 100, server.coinBalance(uid));

        // a coin-only charge from the coin screen: not a direct start, a local dummy payment id
        screen = screen(AmazonPurchaseActivity.class, coinCharge(500, token), new ComponentName(main, ChargeCoinActivity.class));
        until("coin charge", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("paymentId").startsWith("dummy"));
        // 100 coins from the social purchase plus 500 from this charge gives balance + 600.
        assertEquals(balance + 600, server.coinBalance(uid));
    }

    @Test
    public void failedCreditingIsReplayedOnNextPrepare() throws Exception {
        PurchasingManager.setPaying(true);
        String token = token();
        int balance = server.coinBalance(uid);

        // offline when the store's receipt is to be credited: the purchase stays in AIA.bin
        ConnectivityManager cm = (ConnectivityManager) main.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connected network can be restored after the simulated restart.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network becomes the active one, so crediting the receipt cannot
        // reach the server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity screen = screen(AmazonPurchaseActivity.class, coinCharge(500, token), new ComponentName(main, ChargeCoinActivity.class));
        // Offline, the screen shows an error dialog; its button finishes the screen with
        // RESULT_FIRST_USER.
        pressDialogButton();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        // The uncredited purchase is kept in the app's AIA.bin file, and no coins were credited.
        assertTrue(main.getFileStreamPath("AIA.bin").exists());
        assertEquals(balance, server.coinBalance(uid));

        // the app restarts online: the purchase manager and its pending result are gone, the file stays
        Field instance = AmazonInAppManager.class.getDeclaredField("instance");
        Constructor<AmazonInAppManager> create = AmazonInAppManager.class.getDeclaredConstructor();
        instance.setAccessible(true);
        create.setAccessible(true);
        instance.set(null, create.newInstance());
        // These statics would otherwise carry the earlier run's pending result and ready flag into
        // the replay.
        AmazonPurchaseObserver.pendingResult = null;
        AmazonPurchaseActivity.sharedContextReady = false;
        shadowOf(cm).setActiveNetworkInfo(online);

        WebApiImpl.runUserGetCoinBalance2(main, token); // prepares the purchase manager first
        // The file is deleted once the replay has credited the purchase; the 500 coins then show
        // on the server.
        until("replay", () -> !main.getFileStreamPath("AIA.bin").exists());
        assertEquals(balance + 500, server.coinBalance(uid));
    }

    /** The engine's access-token bridge. */
    private String token() throws Exception {
        // The item code only starts the token request; the assertion checks the request was
        // accepted.
        assertTrue(main.reqSetPurchaseItemCode("sword01"));
        until("token", () -> main.getStateTokenReqPurchaseItemCode() == reqBase.statusDone);
        return main.getResultAccessToken();
    }

    /**
     * Builds the intent for a coin-only charge of coinId coins; the extra keys are used exactly as
     * written.
     */
    private Intent coinCharge(int coinId, String token) {
        return new Intent(main, AmazonPurchaseActivity.class).putExtra("coinId", coinId)
                .putExtra("isChaegeCoinOnly", true).putExtra("settlementType", "amazon")
                .putExtra("appId", "game_ticket_1926").putExtra("accessToken", token);
    }

    /** Takes the screen the main activity started and creates it as the host would. */
    private Activity openScreen(Class<? extends Activity> cls) throws Exception {
        until("screen started", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // Taking the intent removes it from the queue, so a later wait sees only screens started
        // after this one.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        // Built with the main activity as caller, as the host would create it.
        return screen(cls, started.intent, main.getComponentName());
    }

    /**
     * The calling activity is set before setup runs the lifecycle, so it is already in place when
     * the screen's onCreate runs.
     */
    private static Activity screen(Class<? extends Activity> cls, Intent intent, ComponentName caller) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        shadowOf(controller.get()).setCallingActivity(caller);
        return controller.setup().get();
    }

    private static void pressDialogButton() throws Exception {
        // Waits for the screen's dialog, presses its positive button, then idles so the work
        // posted by the click runs.
        until("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result back to the main activity. */
    private void closeScreen(Activity screen) throws Exception {
        // Waits for the screen to finish, passes its result code and intent back for the started
        // intent, then idles so the main activity handles the result.
        until("screen finished", screen::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms each time, so about 10 s at
     * most; the final assertion fails with the given label if the condition still does not hold.
     */
    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }
}

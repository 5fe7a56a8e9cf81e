/*
 * Exercises WebApiImpl's run*2 calls end to end against a GgeeServer started afresh for each test.
 * setUp signs in over plain HTTP to get a session, an access token and the server-side uid for the
 * device. The tests walk item lookups, payment ids, coin and item purchases across the settlement
 * paths, XML queries and PurchaseAsyncTask requests. They check both the returned results and
 * server state such as balances and recorded purchases. errorPaths then forces each failure branch
 * once.
 */
package com.norratro.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norratro.GgeeSdk;
import com.norratro.Purchase;
import com.norratro.example.PurchaseAsyncTask;
import com.norratro.purchase.PurchaseErrorCode;
import com.norratro.webapi.WebApiImpl.JsonResult;
import com.norratro.webapi.WebApiImpl.WebApiImplResultCode;
import com.norratro.webapi.WebApiImpl.XmlResult;

import host.GgeeServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * WebApiImpl.run* as their callers call them, against the GGee server stand-in (fresh state per
 * test), then each error path once.
 */
@RunWith(RobolectricTestRunner.class)
public class WebApiImplTest {
    /**
     * Sent as the app id, put in the token slot on the social completion calls, and used as the
     * prefix of every product id on the v3 paths.
     */
    private static final String APP_ID = "game_ticket_1926";
    /**
     * The device the session is created for; uidForDevice maps it back to the server's user.
     */
    private static final String DEVICE = "webapi-device";

    /**
     * tearDown stops it; errorPaths stops it early and sets it to null so tearDown skips it.
     */
    private GgeeServer server;
    private Context ctx;
    private String session;
    private String token;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = GgeeServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same activity is registered with GgeeSdk and passed as the Context to every
        // WebApiImpl call.
        GgeeSdk.getInstance().setCurrentActivity(activity);
        ctx = activity;
        // sign in as the SDK does: a session for the device, then its token
        session = new JSONObject(post("game/session.create", "device_id=" + DEVICE)).getString("session_id");
        // The token authenticates every token-based run*2 call, while the session id is kept
        // because the social completion calls send it in place of signedData.
        token = new JSONObject(post("game/1.0.0/api/auth.getAccessToken", "session_id=" + session))
                .getString("access_token");
        uid = server.uidForDevice(DEVICE);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Used only by setUp to sign in directly, before any WebApiImpl call; the \A delimiter makes
     * Scanner return the whole response body as one token.
     */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * The balance comes back as a String, for example "200", and the helper fails the test unless
     * the call itself succeeds.
     */
    private String balance() {
        JsonResult r = WebApiImpl.runUserGetCoinBalance2(ctx, token);
        assertEquals(WebApiImplResultCode.RESULT_OK, r.getResultCode());
        return ((UserCoinBalanceResponse) r.getJson()).getCoinBalance();
    }

    /**
     * Fetches a new payment id for itemCode; once a purchase has used an id, a second completion
     * with it is refused.
     */
    private String paymentId(String itemCode) {
        return ((ItemPaymentIdResponse) WebApiImpl.runItemGetPaymentId2(ctx, token, itemCode).getJson()).getPaymentId();
    }

    /** The Amazon item purchase as AmazonPurchaseIntentHandler sends it. */
    private JsonResult amazonComplete(String itemCode, int coinId, String paymentId, String receiptId) {
        // Only itemCode, coinId, paymentId and receiptId vary between calls; the receipt JSON is
        // built around receiptId and the remaining arguments are fixed.
        return WebApiImpl.runPurchaseItemCoinPurchaseCompleteAmazon2(ctx, token, itemCode, coinId, paymentId,
                "amazon", receiptId, "{\"receipt\":\"" + receiptId + "\"}", "{\"userId\":\"amzn1\"}", false);
    }

    @Test
    public void itemInfoPaymentIdAndAmazonItemPurchase() throws Exception {
        JsonResult info = WebApiImpl.runItemGetInfo2(ctx, token, "shield01");
        assertEquals(WebApiImplResultCode.RESULT_OK, info.getResultCode());
        ItemGetInfoResponse item = (ItemGetInfoResponse) info.getJson();
        assertEquals("Iron Shield", item.getItemName());
        assertEquals("300", item.getItemPrice());
        assertEquals(500, item.getCoinId());
        assertEquals("500", item.getCoinQuantity());
        // The balance starts at zero on a fresh server, so every later balance comes from this
        // test's own purchases.
        assertEquals("0", balance());

        String paymentId = paymentId("shield01");
        // Exactly one id is recorded for the user, so fetching a payment id registers it on the
        // server.
        assertEquals(Arrays.asList(paymentId), server.paymentIds(uid));
        // the 500-coin pack is credited, the 300-coin shield is paid from it
        assertEquals(WebApiImplResultCode.RESULT_OK, amazonComplete("shield01", 500, paymentId, "req-1").getResultCode());
        // 500 coins credited minus the 300-coin price leaves 200.
        assertEquals("200", balance());
        assertEquals(Arrays.asList("shield01"), server.purchases(uid));
        // The item list is read from its raw JSON, and its first entry must now be the bought
        // item.
        assertEquals("shield01", WebApiImpl.runItemGetList2(ctx, token).getJson().json
                .getJSONArray("items").getJSONObject(0).getString("code"));

        // a used payment id is refused with the server's code, and nothing changes
        JsonResult again = amazonComplete("shield01", 500, paymentId, "req-2");
        assertEquals(WebApiImplResultCode.JSON_RESULT_ERROR, again.getResultCode());
        assertEquals("P66", again.getErrorMessage());
        assertEquals("P66", again.getJson().getResultMessage());
        // 0x42 is 66, the number in P66: the amazon JSON builder places it in the low bits on top
        // of the request type's offset.
        assertEquals(0x7fa50042 + again.getRequestType().getErrorCodeOffset(),
                PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApiJson2(again.getRequestType(), again.getErrorMessage()));
        assertEquals("200", balance());
    }

    @Test
    public void coinPurchasesOptionsAndItemFromHeldCoins() throws Exception {
        assertEquals(2, WebApiImpl.runCoinGetList2(ctx, token, "android", "1.0").getJson().json.getInt("count"));
        assertTrue(WebApiImpl.runPurchaseGetOptions2(ctx, token).getJson().json.getBoolean("coin_purchasable"));
        assertEquals(WebApiImplResultCode.RESULT_OK,
                WebApiImpl.runPurchaseCoinPurchaseStart2(ctx, token, "tx-1").getResultCode());

        // coin-only Amazon charge (amount, settlement type, receipt id, receipt, validation data)
        assertEquals(WebApiImplResultCode.RESULT_OK, WebApiImpl.runPurchaseCoinPurchaseComplete2(ctx, token, 500,
                "amazon", "req-1", "{receipt}", "{\"userId\":\"amzn1\"}", true).getResultCode());
        // social path: app id in the token slot, session id in the signedData slot
        assertEquals(WebApiImplResultCode.RESULT_OK, WebApiImpl.runCoinPurchaseComplete2(ctx, APP_ID, 100,
                "amazon", "req-2", "{receipt}", "{}", session).getResultCode());
        // 500 from the token completion plus 100 from the session completion gives 600, so both
        // routes credit the same user.
        assertEquals(600, server.coinBalance(uid));
        // the same store order twice, and an unknown session
        assertEquals("P68", WebApiImpl.runCoinPurchaseComplete2(ctx, APP_ID, 100,
                "amazon", "req-2", "{receipt}", "{}", session).getErrorMessage());
        // An unknown session gives S1, the same code an unknown token gives in errorPaths.
        assertEquals("S1", WebApiImpl.runCoinPurchaseComplete2(ctx, APP_ID, 100,
                "amazon", "req-3", "{receipt}", "{}", "no-such-session").getErrorMessage());

        // Buying ticket10 takes the balance from 600 to 100.
        JsonResult bought = WebApiImpl.runPurchaseItemPurchaseComplete2(ctx, token, "ticket10", paymentId("ticket10"));
        assertEquals(WebApiImplResultCode.RESULT_OK, bought.getResultCode());
        assertEquals("100", balance());
        // 100 coins left: the 500-coin ticket is refused for the balance
        assertEquals("B7", WebApiImpl.runPurchaseItemPurchaseComplete2(ctx, token, "ticket10",
                paymentId("ticket10")).getErrorMessage());
    }

    @Test
    public void googleV3AppKeyPurchaseInfoTrackingAndMyCard() throws Exception {
        JsonResult key = WebApiImpl.runV3PurchaseGetAppKey2(ctx, token, APP_ID, false);
        assertFalse(((V3PurchaseAppKeyResponse) key.getJson()).getAppKey().isEmpty());
        // Product ids join APP_ID and a suffix, for example game_ticket_1926_gcoin_500 for the
        // 500-coin pack.
        assertEquals(WebApiImplResultCode.RESULT_OK, WebApiImpl.runV3PurchaseRegistPurchaseInfo2(ctx, token,
                APP_ID + "_gcoin_500", "google", "GPA.1", "{data}", "sig", APP_ID, false).getResultCode());
        assertEquals(WebApiImplResultCode.RESULT_OK, WebApiImpl.runV3PurchaseCoinPurchaseComplete2(ctx, token, 500,
                "google", "GPA.1", "{data}", "sig", APP_ID + "_gcoin_500", false).getResultCode());
        assertEquals(WebApiImplResultCode.RESULT_OK, WebApiImpl.runV3CoinPurchaseComplete2(ctx, APP_ID, 100,
                "google", "GPA.2", "{data}", "sig", APP_ID + "_gcoin_100", session).getResultCode());

        // the v3 item completion tracks the bought item under the payment id (PurchaseTracker)
        String paymentId = paymentId("sword01");
        // The log is cleared just before the item completion, so the two tracking lines checked
        // below can only come from that call.
        ShadowLog.clear();
        assertEquals(WebApiImplResultCode.RESULT_OK, WebApiImpl.runV3PurchaseItemCoinPurchaseComplete2(ctx, token,
                "sword01", 100, paymentId, "google", "GPA.3", "{data}", "sig", APP_ID + "_gcoin_100", false)
                .getResultCode());
        // The two v3 coin completions credited 500 and 100, and the balance is still 600 after the
        // item completion.
        assertEquals(600, server.coinBalance(uid));
        // logged matches by prefix, so anything the tracker writes after the transaction id is
        // ignored.
        assertTrue(logged("track purchaseItem name=Bronze Sword code=sword01 coinQuantity=100 itemId=1 transactionId="
                + paymentId));
        assertTrue(logged("track purchaseCoin type=InAppBillingV3 coinId=100 quantity=100"));

        assertEquals(WebApiImplResultCode.RESULT_OK, WebApiImpl.runV3PurchaseConsumePurchaseError2(ctx, token,
                APP_ID + "_gcoin_100", "google", "GPA.4", "{data}", "sig", 6, APP_ID, false).getResultCode());
        JsonResult myCard = WebApiImpl.runMyCardRegister2(ctx, token, APP_ID, 500, true);
        assertEquals(500, myCard.getJson().json.getInt("quantity"));
        assertEquals("P64", WebApiImpl.runMyCardRegister2(ctx, token, APP_ID, 999, true).getErrorMessage());
    }

    /**
     * True if any entry under the GGeeSdk tag starts with text; entries logged before the last
     * ShadowLog.clear are gone.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GGeeSdk")) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void purchasedAndHistoryXmlAndPurchaseQueries() throws Exception {
        // Two payment ids and two receipt ids record two separate purchases of sword01; second is
        // the newer one.
        String first = paymentId("sword01");
        amazonComplete("sword01", 100, first, "req-1");
        String second = paymentId("sword01");
        amazonComplete("sword01", 100, second, "req-2");

        XmlResult purchased = WebApiImpl.runItemIsPurchased2(ctx, token, "sword01");
        assertTrue(((PurchaseXmlParser) purchased.getXml()).isPurchased());
        // Nothing on this test's fresh server bought shield01, so it reports not purchased.
        assertFalse(((PurchaseXmlParser) WebApiImpl.runItemIsPurchased2(ctx, token, "shield01").getXml()).isPurchased());
        // With the argument "1" only one order comes back, and it is the second purchase; the task
        // call below with "" returns both orders, newest first.
        XmlResult history = WebApiImpl.runItemGetItemPaymentHistory2(ctx, token, "sword01", "1", false);
        List<ItemOrder> orders = ((ItemOrderXmlParser) history.getXml()).getItemOrders();
        assertEquals(1, orders.size());
        assertEquals(second, orders.get(0).getOrderNo());

        // Purchase's queries as PurchaseAsyncTask runs them
        Purchase purchase = new Purchase(token);
        purchase.setItemCode("sword01");
        // result is 1 for purchased and 0 for not purchased, as the unknown payment id below
        // shows.
        assertEquals(1, runTask(PurchaseAsyncTask.REQUEST_IS_PURCHASE, purchase)[0]);
        assertEquals(1, runTask(PurchaseAsyncTask.REQUEST_IS_PURCHASE_PAYMENT_ID, purchase, first)[0]);
        assertEquals(0, runTask(PurchaseAsyncTask.REQUEST_IS_PURCHASE_PAYMENT_ID, purchase, "GP-unknown")[0]);
        // The result string holds one line per order, each starting with the payment id and a
        // comma.
        Object[] got = runTask(PurchaseAsyncTask.REQUEST_GET_HISTORY, purchase, "", 0);
        String[] lines = ((String) got[1]).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith(second + ",") && lines[1].startsWith(first + ","));
        // Only the next item.isPurchased request fails, with status 500, and the task reports
        // -32768 instead of 0 or 1.
        server.failNext("item.isPurchased", 500);
        assertEquals(-32768, runTask(PurchaseAsyncTask.REQUEST_IS_PURCHASE, purchase)[0]);
    }

    @Test
    public void indentedXmlAnswersKeepTheirValues() throws Exception {
        // Whitespace text between the indented tags must not be taken as element values; each
        // getter still returns its own tag's inner text.
        PurchaseXmlParser purchased = new PurchaseXmlParser("<response>\n  <purchased>true</purchased>\n"
                + "  <itemCode>sword01</itemCode>\n  <orderDate>2026-12-01</orderDate>\n</response>\n");
        purchased.parse();
        assertTrue(purchased.isPurchased());
        assertEquals("sword01", purchased.getItemCode());
        assertEquals("2026-12-01", purchased.getOrderDate());
        // The order sits two levels down under ItemOrders, and orderQuantity is parsed into the
        // int 2.
        ItemOrderXmlParser history = new ItemOrderXmlParser("<response>\n  <itemOrdersCount>1</itemOrdersCount>\n"
                + "  <ItemOrders>\n    <ItemOrder>\n      <orderNo>P-1</orderNo>\n"
                + "      <orderQuantity>2</orderQuantity>\n    </ItemOrder>\n  </ItemOrders>\n</response>\n");
        history.parse();
        assertEquals(1, history.getItemOrders().size());
        assertEquals(2, history.getItemOrders().get(0).getOrderQuantity());
    }

    /** Runs a PurchaseAsyncTask, idling the main looper until it answers: {result, resultStr}. */
    private static Object[] runTask(int request, Object... params) throws Exception {
        // The callback boxes result into got[0], so null there means no answer yet. The loop gives
        // up after 500 rounds of idling plus a 20 ms sleep, about ten seconds, and then returns
        // whatever it has, which makes the caller's assertion fail.
        final Object[] got = new Object[2];
        new PurchaseAsyncTask((sender, req, response, result, resultStr) -> {
            got[0] = result;
            got[1] = resultStr;
        }, request, 0).executeEX(params);
        for (int i = 0; i < 500 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got;
    }

    @Test
    public void errorPaths() throws Exception {
        // missing token or item code: nothing is sent
        assertEquals(WebApiImplResultCode.ACCESS_TOKEN_ERROR, WebApiImpl.runItemGetInfo2(ctx, null, "sword01").getResultCode());
        assertEquals(WebApiImplResultCode.PARAMETER_ERROR, WebApiImpl.runItemGetInfo2(ctx, token, "").getResultCode());
        assertNull(server.lastParams("item.getInfo"));

        // HTTP statuses
        server.failNext("item.getInfo", 404);
        JsonResult notFound = WebApiImpl.runItemGetInfo2(ctx, token, "sword01");
        assertEquals(WebApiImplResultCode.HTTP_CLIENT_ERROR, notFound.getResultCode());
        assertEquals(404, notFound.getHttpResponseCode());
        // 0x194 is 404, so the HTTP builder places the status itself in the low bits above the
        // type's offset.
        assertEquals(0x7fe30194 + notFound.getRequestType().getErrorCodeOffset(),
                PurchaseErrorCode.createErrorCodeWebApiHttp2(notFound.getRequestType(), notFound.getHttpResponseCode()));
        server.failNext("item.getInfo", 503);
        assertEquals(WebApiImplResultCode.HTTP_SERVER_ERROR, WebApiImpl.runItemGetInfo2(ctx, token, "sword01").getResultCode());
        server.failNext("item.getInfo", 302);
        assertEquals(WebApiImplResultCode.HTTP_OTHER_RESPONSE_CODE, WebApiImpl.runItemGetInfo2(ctx, token, "sword01").getResultCode());

        // a token the server does not know: its code reaches the error message and the error code
        JsonResult unknown = WebApiImpl.runUserGetCoinBalance2(ctx, "not-a-token");
        assertEquals(WebApiImplResultCode.JSON_RESULT_ERROR, unknown.getResultCode());
        assertEquals("S1", unknown.getErrorMessage());
        assertEquals(0x7fe50101 + unknown.getRequestType().getErrorCodeOffset(),
                PurchaseErrorCode.createErrorCodeWebApiJson2(unknown.getRequestType(), unknown.getErrorMessage()));

        // malformed JSON and XML
        server.rawNext("user.getCoinBalance", "{\"result\":true,");
        JsonResult badJson = WebApiImpl.runUserGetCoinBalance2(ctx, token);
        assertEquals(WebApiImplResultCode.JSON_ERROR_OTHERS, badJson.getResultCode());
        assertNull(badJson.getJson());
        server.rawNext("item.isPurchased", "<response><purchased>true</purch");
        // Unlike the JSON case, the XML result keeps its parser object even when parsing fails.
        XmlResult badXml = WebApiImpl.runItemIsPurchased2(ctx, token, "sword01");
        assertEquals(WebApiImplResultCode.XML_PARSE_ERROR, badXml.getResultCode());
        assertNotNull(badXml.getXml());

        // offline: no request is made
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network reported as DISCONNECTED makes WebApiImpl give up before any request
        // reaches the server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        JsonResult offline = WebApiImpl.runItemGetPaymentId2(ctx, token, "sword01");
        assertEquals(WebApiImplResultCode.NETWORK_NOT_CONNECTED, offline.getResultCode());
        // The HTTP code stays 0 when no connection was tried, unlike the -1 below when a
        // connection attempt fails.
        assertEquals(0, offline.getHttpResponseCode());
        assertNull(server.lastParams("item.getPaymentId"));

        // connected, but the server is gone: HTTP code -1 becomes NETWORK_NOT_CONNECTED
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.stop();
        // Set to null so tearDown does not stop the server a second time.
        server = null;
        JsonResult refused = WebApiImpl.runItemGetPaymentId2(ctx, token, "sword01");
        assertEquals(WebApiImplResultCode.NETWORK_NOT_CONNECTED, refused.getResultCode());
        assertEquals(-1, refused.getHttpResponseCode());
    }
}

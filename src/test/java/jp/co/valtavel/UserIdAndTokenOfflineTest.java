/*
 * Starts the main activity under Robolectric while no GGee server is reachable. It waits for the
 * user-id request to finish, then checks that the user-id bridge and the purchase-token bridge
 * both report statusError with null results and refuse a second request.
 */
package jp.co.valtavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.co.valtavel.ggee.reqBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * With the GGee server down the token cannot be got: both bridges end in error, and a request
 * is refused while its status has not been reset. Its own class: the token is fetched once per
 * process.
 */
@RunWith(RobolectricTestRunner.class)
public class UserIdAndTokenOfflineTest {

    @Test
    public void bothBridgesEndInErrorAndStayRefused() throws Exception {
        AllianceWarsMainActivity main = Robolectric.buildActivity(AllianceWarsMainActivity.class).setup().get();
        // The state starts as statusExec and changes off the test thread, so the test waits for it
        // to change; reading it at once could still see the running state.
        UserIdAndTokenBridgeTest.await(() -> main.getStateReqGetUserUniqueId() != reqBase.statusExec);
        assertEquals(reqBase.statusError, main.getStateReqGetUserUniqueId());
        assertNull(main.getUserUniqueId());
        assertFalse(main.reqGetUserUniqueId());

        // The failed token is not fetched again: the answer is an error at once.
        assertTrue(main.reqSetPurchaseItemCode("sword01"));
        assertEquals(reqBase.statusError, main.getStateTokenReqPurchaseItemCode());
        assertNull(main.getResultAccessToken());
        assertFalse(main.reqSetPurchaseItemCode("sword01"));
    }
}

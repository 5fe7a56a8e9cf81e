/*
 * Builds the main activity from the manifest and checks that, once the looper has run its first
 * licence answer, the licence status reads 2.
 */
package jp.co.valtavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main activity starts from the manifest; the licence stand-in refuses, so the status reads 2. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Test
    public void startsAndLicenceIsRefused() {
        AllianceWarsMainActivity activity = Robolectric.buildActivity(AllianceWarsMainActivity.class).setup().get();
        // The licence answer is posted to the main looper, so it must be run before the status is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getLicenseStatus());
    }
}

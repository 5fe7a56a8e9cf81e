// Start class (stands in for the Android host and the native engine): run by the README's start command
// `mvn -B -q test -Dtest=AppStart`. Not matched by surefire's default test pattern.
package host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import jp.co.valtavel.AllianceWarsBuildSetting;
import jp.co.valtavel.AllianceWarsMainActivity;
import jp.co.valtavel.ggee.reqBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a device would: server stand-ins up, sample expansion file in place, the
 * launcher from the manifest, then the main activity it starts; then calls the bridge the way the
 * engine does (licence status, user id, obb mount path) and prints each screen and each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String[] LICENCE = {
        "not run", "running", "passed", "refused (not licensed)", "retry limit", "application error" };

    @Test
    public void start() throws Exception {
        GgeeServer ggee = GgeeServer.start();
        TrackingServer tracking = TrackingServer.start();
        say("servers", "GGee on localhost:" + GgeeServer.PORT + ", tracking on localhost:" + TrackingServer.PORT);
        try {
            run();
        } finally {
            tracking.stop();
            ggee.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // Play puts the expansion file in shared storage
        String name = Helpers.getExpansionAPKFileName(app, true, AllianceWarsBuildSetting.expVersion);
        File obb = new File(Helpers.generateSaveFileName(app, name));
        obb.getParentFile().mkdirs();
        // On a device Google Play downloads the expansion file to this place. Here it is copied
        // from the classpath resource main.obb.zip, replacing any copy left by an earlier run.
        try (InputStream in = AppStart.class.getResourceAsStream("main.obb.zip")) {
            Files.copy(in, obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        say("expansion file", obb + " (" + obb.length() + " bytes)");

        // the home screen starts the manifest's launcher
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("launcher", launch.getComponent().getClassName());
        Activity launcher = start(launch);
        String shown = null;
        Dialog dialog = null;
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            String now = texts(launcher.getWindow().getDecorView(), new StringBuilder());
            if (!now.equals(shown)) say("launcher screen", shown = now);
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                say("launcher dialog", texts(dialog.getWindow().getDecorView(), new StringBuilder()));
            }
            idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the launcher did not start the main activity; it shows: " + shown, next);
        say("launcher finishing", String.valueOf(launcher.isFinishing()));
        say("started", next.getComponent().getClassName());

        // the main activity (its engine libraries are the stand-ins from stubs/native)
        AllianceWarsMainActivity game = (AllianceWarsMainActivity) start(next);
        say("main activity", "created and resumed (the engine draws; no Java views)");

        // the engine polls the bridge
        int licence = game.getLicenseStatus();
        for (int i = 0; i < 200 && licence <= 0; i++) {
            idle();
            licence = game.getLicenseStatus();
        }
        say("getLicenseStatus", licence + " = " + LICENCE[licence + 1]);
        boolean asked = game.reqGetUserUniqueId();
        say("reqGetUserUniqueId", asked + (asked ? "" : " (already asked by onCreate)"));
        int state = game.getStateReqGetUserUniqueId();
        for (int i = 0; i < 200 && state == reqBase.statusExec; i++) {
            idle();
            state = game.getStateReqGetUserUniqueId();
        }
        say("getStateReqGetUserUniqueId", state + (state == reqBase.statusDone ? " = done" : state == reqBase.statusError ? " = error" : ""));
        say("getUserUniqueId", game.getUserUniqueId());
        String mount = game.getObbMountPath();
        say("getObbMountPath", mount);
        list(new File(mount), mount);
    }

    private static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Under Robolectric the main looper does not run by itself as it does on a device. Each call
     * advances it by 50 ms of virtual time, and the real sleep lets background threads move on as
     * well.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
    }

    /** The texts a window shows (title, messages, progress numbers). */
    private static String texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
            sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb.toString();
    }

    private static void list(File f, String root) {
        File[] children = f.listFiles();
        if (children == null) return;
        for (File c : children) {
            say("  " + (c.isDirectory() ? "folder" : "file"),
                    c.getPath().substring(root.length()) + (c.isDirectory() ? "/" : " (" + c.length() + " bytes)"));
            list(c, root);
        }
    }

    private static void say(String what, String value) {
        System.out.println("[start] " + what + ": " + value);
    }
}

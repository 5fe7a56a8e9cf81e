/*
 * Robolectric tests that drive SampleDownloaderActivity through its launch cases: a valid
 * expansion file already present, one that arrives through a completed download, a corrupted one
 * and a missing one. They also cover UnZipAsyncTask refusing an entry that escapes its folder, and
 * SampleAlarmReceiver restarting the service. The helpers write the sample file where Helpers
 * expects it and poll with waitFor. Success means the launcher finishes and starts
 * AllianceWarsMainActivity, whose mount path must hold the unzipped placeholder file.
 */
package com.google.example.expansion.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.valtavel.AllianceWarsBuildSetting;
import jp.co.valtavel.AllianceWarsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher with the sample expansion file, a corrupt one, none, and a finished download. */
@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A single read must fill the whole expSize buffer, so the resource has to be at least that
     * long and the stream must deliver it in one call.
     */
    private byte[] sample() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/host/main.obb.zip")) {
            byte[] b = new byte[(int) AllianceWarsBuildSetting.expSize];
            assertEquals(b.length, in.read(b));
            return b;
        }
    }

    /**
     * Writes content to the path Helpers computes for the main expansion file of expVersion,
     * creating the parent folders first, so the activity finds it exactly as if it had been
     * downloaded.
     */
    private void putExpansionFile(byte[] content) throws Exception {
        File f = new File(Helpers.generateSaveFileName(app,
                Helpers.getExpansionAPKFileName(app, true, AllianceWarsBuildSetting.expVersion)));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
    }

    /**
     * Assumes the activity shows its status in a single TextView as the first child of the content
     * view.
     */
    private static String shown(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    /**
     * Each of up to 200 rounds idles the main looper 50 ms and sleeps 50 ms of real time, which
     * gives background threads about ten seconds before the final assertion fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private void assertHandedToMainActivity(SampleDownloaderActivity launcher) throws Exception {
        waitFor(launcher::isFinishing);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AllianceWarsMainActivity.class.getName(), started.getComponent().getClassName());
        String mount = Robolectric.buildActivity(AllianceWarsMainActivity.class, started).get().getObbMountPath();
        // The separator matters because the placeholder path below is built by plain string
        // concatenation onto the mount path.
        assertTrue(mount.endsWith(File.separator));
        assertEquals("Placeholder of the game data (sample expansion file).\n",
                new String(Files.readAllBytes(new File(mount + "data/placeholder.txt").toPath()), "UTF-8"));
    }

    @Test
    public void sampleFileIsCheckedUnzippedAndHandedToMainActivity() throws Exception {
        putExpansionFile(sample());
        assertHandedToMainActivity(Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get());
    }

    @Test
    public void finishedDownloadIsCheckedUnzippedAndHandedToMainActivity() throws Exception {
        SampleDownloaderActivity launcher = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
        assertNull(shadowOf(app).getNextStartedActivity());
        putExpansionFile(sample());   // the download service has put the file in place
        launcher.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertHandedToMainActivity(launcher);
    }

    @Test
    public void corruptFileIsShownAndMainActivityNotStarted() throws Exception {
        // mountPath is static and can keep a value from an earlier test, so it is cleared first;
        // the null check at the end then reflects only this run.
        SampleDownloaderActivity.mountPath = null;
        byte[] b = sample();
        b[b.length / 2] ^= 1;   // same size, other CRC32
        putExpansionFile(b);
        SampleDownloaderActivity launcher = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
        // Waiting for the CRC32 message ensures the check has finished before the test asserts
        // that nothing was started.
        waitFor(() -> shown(launcher).contains("CRC32"));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
        assertNull(SampleDownloaderActivity.mountPath);
    }

    @Test
    public void entryNamedOutsideTheUnzipFolderStopsTheUnzip() throws Exception {
        // The zip goes where Helpers saves files, and the task is given only its name; an entry
        // named ../outside.txt would land in the files folder itself if it were extracted naively
        // into unzip.
        File zip = new File(Helpers.generateSaveFileName(app, "parent.zip"));
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("x".getBytes("UTF-8"));
        }
        File unzipDir = new File(app.getFilesDir(), "unzip");
        unzipDir.mkdirs();
        UnZipAsyncTask task = new UnZipAsyncTask(Robolectric.buildActivity(Activity.class).setup().get());
        task.Init("parent.zip", zip.length(), unzipDir.getPath() + File.separator, 1);
        task.execute();
        waitFor(() -> task._done);
        assertFalse(task._result);
        assertFalse(new File(app.getFilesDir(), "outside.txt").exists());
    }

    @Test
    public void missingFileStartsDownloadWhichIsRefusedAsUnlicensed() throws Exception {
        SampleDownloaderActivity launcher = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SampleDownloaderService.class.getName(), service.getComponent().getClassName());

        // the host runs the started service
        Robolectric.buildService(SampleDownloaderService.class, service).create().startCommand(0, 1);
        waitFor(() -> shown(launcher).contains("not licensed"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alarmReceiverRestartsDownloadService() {
        // An empty Intent is enough; the receiver starts the download service whatever the intent
        // holds.
        new SampleAlarmReceiver().onReceive(app, new Intent());
        assertEquals(SampleDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

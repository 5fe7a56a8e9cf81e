/*
 * Gets the expansion file in place, then hands control to the game's main activity. When the file
 * is already present, a CRC32 check task starts at once. A Runnable on the main looper then polls
 * every 50 ms, moves on to an unzip task, and after that succeeds publishes the unzip folder in
 * mountPath and starts the main activity. When the file is absent, the download service is started
 * and its states arrive through the IStub connected in onStart. The completed state re-enters the
 * same check, and the polling Runnable tells the two phases apart by whether the unzip task exists
 * yet.
 */
package com.google.example.expansion.downloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

import jp.co.valtavel.AllianceWarsBuildSetting;
import jp.co.valtavel.AllianceWarsMainActivity;

/**
 * 起動 Activity：拡張ファイルがあれば CRC32 チェック (MyAsyncTask)、展開 (UnZipAsyncTask) をして
 * AllianceWarsMainActivity へ渡す。無ければ SampleDownloaderService を起動し、ダウンロード状態を表示し、
 * 完了したら同じ手順で渡す。
 */
public class SampleDownloaderActivity extends Activity implements IDownloaderClient {
    /** 展開先フォルダ（末尾は区切り文字）。AllianceWarsMainActivity.getObbMountPath が返す。 */
    public static String mountPath = null;

    /**
     * The tasks expose only plain flags, so the screen notices a task's end about this long after
     * it happens.
     */
    private static final int POLL_MS = 50;

    /**
     * Bound to the main looper so the polling Runnable can update the TextView directly.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private TextView _status;
    private IStub _stub;
    private String _fname;
    private String _outPath;
    private MyAsyncTask _crcTask;
    private UnZipAsyncTask _unzipTask;

    // 非同期タスクの _done/_result/_cancel を UI スレッドで見る
    private final Runnable _poll = new Runnable() {
        @Override
        public void run() {
            // No unzip task yet means the CRC phase is running; cancel is checked before done, so
            // a cancelled task is reported as cancelled even if it also set done.
            if (_unzipTask == null) {
                if (_crcTask._cancel) { showFailure("データ確認を中止しました。"); return; }
                if (!_crcTask._done) { _handler.postDelayed(this, POLL_MS); return; }
                if (!_crcTask._result) { showFailure("データが破損しています (CRC32 不一致)。"); return; }
                // startUnZip creates _unzipTask, so the re-posted poll below takes the unzip
                // branch from then on.
                startUnZip();
                _handler.postDelayed(this, POLL_MS);
                return;
            }
            if (_unzipTask._cancel) { showFailure("データのインストールを中止しました。"); return; }
            if (!_unzipTask._done) { _handler.postDelayed(this, POLL_MS); return; }
            if (!_unzipTask._result) { showFailure("データのインストールに失敗しました。"); return; }
            // Set before the main activity starts so the unzipped files are findable there.
            mountPath = _outPath;
            startActivity(new Intent(SampleDownloaderActivity.this, AllianceWarsMainActivity.class));
            // Finishing removes this screen from the back stack, so going back from the game does
            // not return here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _status = new TextView(this);
        setContentView(_status);

        // The main (true) expansion file name for the configured version; the same name is used by
        // the check, the unzip task and the download.
        _fname = Helpers.getExpansionAPKFileName(this, true, AllianceWarsBuildSetting.expVersion);
        // When the file exists, the check has already begun and the download setup below is
        // skipped.
        if (checkExpansionFile()) return;

        // 拡張ファイルが無い：ダウンロードサービスを起動し、その状態を受け取る
        _status.setText("データをダウンロードします。");
        // The stub is created here but connected in onStart, which runs after onCreate, so state
        // callbacks begin only once the activity is started.
        _stub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
        Intent notifier = new Intent(this, getClass());
        // Tapping the download notification reopens this activity; CLEAR_TOP clears any activities
        // above an existing instance of it.
        notifier.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; UPDATE_CURRENT
        // replaces the extras of an existing matching PendingIntent.
        PendingIntent pending = PendingIntent.getActivity(this, 0, notifier,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pending, SampleDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // _stub stays set, so onStart still connects it after this message.
            showFailure("ダウンロードを開始できません。");
        }
    }

    /** 拡張ファイルがあれば CRC32 チェックを始める（起動時とダウンロード完了時）。 */
    private boolean checkExpansionFile() {
        // The file counts as present only when it exists with size expSize; otherwise onCreate
        // goes on to start a download.
        if (!Helpers.doesFileExist(this, _fname, AllianceWarsBuildSetting.expSize, false)) return false;
        _status.setText("データを確認しています。");
        _crcTask = new MyAsyncTask(this);
        _crcTask.Init(_fname, AllianceWarsBuildSetting.expSize, AllianceWarsBuildSetting.expCRC32);
        _crcTask.execute();
        // Starts the polling loop; _unzipTask is still null here, so the first polls follow the
        // CRC task.
        _handler.postDelayed(_poll, POLL_MS);
        return true;
    }

    private void startUnZip() {
        // The mkdirs result is not checked; an existing obb folder is reused as the target.
        File dir = new File(getFilesDir(), "obb");
        dir.mkdirs();
        _outPath = dir.getPath() + File.separator;
        _status.setText("データをインストールしています。");
        _unzipTask = new UnZipAsyncTask(this);
        _unzipTask.Init(_fname, AllianceWarsBuildSetting.expSize, _outPath, AllianceWarsBuildSetting.expEntries);
        _unzipTask.execute();
    }

    private void showFailure(String message) {
        _status.setText(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // _stub is null when the file was found at creation, so no service connection is made on
        // that path.
        if (_stub != null) _stub.connect(this);
    }

    @Override
    protected void onStop() {
        // Disconnected on every stop so no states are delivered to a stopped activity; onStart
        // reconnects.
        if (_stub != null) _stub.disconnect(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the polling loop so it cannot touch a destroyed activity.
        _handler.removeCallbacks(_poll);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // 状態と進捗はスタブ経由で届く。サービスへの操作（一時停止など）は使わない。
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        switch (newState) {
        case STATE_CONNECTING:
            _status.setText("ダウンロードサーバに接続しています。");
            break;
        case STATE_COMPLETED:
            // Re-runs the existence check, which should now find the downloaded file and start the
            // CRC and unzip phases; its return value is ignored.
            checkExpansionFile();
            break;
        case STATE_FAILED_UNLICENSED:
            _status.setText("ダウンロードできません：このアプリはライセンスされていません (not licensed)。");
            break;
        default:
            // States not handled above are shown with their number; this code treats any value at
            // or above STATE_FAILED_UNLICENSED as a failure.
            _status.setText((newState >= STATE_FAILED_UNLICENSED ? "ダウンロードに失敗しました" : "ダウンロード状態")
                    + " (" + newState + ")");
            break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Shows the raw overall progress and total values from the downloader's progress info.
        _status.setText("ダウンロード中 " + progress.mOverallProgress + " / " + progress.mOverallTotal);
    }
}

/*
 * Runs as a started and bound service for the main activity. A start with the FOREGROUND action
 * posts an ongoing download notification and makes the service foreground. Binding returns a local
 * binder whose getService hands the activity this instance directly. onDestroy leaves the
 * foreground and removes the notification.
 */
package jp.co.valtavel;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.norratro.vividruntime.game_ticket_1926.R;

/**
 * Service that the main activity starts and binds while native code downloads data
 * (allianceMainActServicebind). The FOREGROUND action puts it in the foreground with a
 * notification so the process keeps running; onDestroy takes it out again.
 */
public class AllianceWarsDownloadNotification extends Service {
	/**
	 * A start intent must carry exactly this action string; any other action starts the service
	 * without making it foreground.
	 */
	private static final String ACTION_FOREGROUND = "jp.co.valtavel.AllianceWarsMainActivity.FOREGROUND";
	private static final int NOTIFICATION_ID = 1;

	/**
	 * One binder per service instance, so every bind returns the same object.
	 */
	private final IBinder mBinder = new MyServiceLocalBinder();

	/** Binder handed to the main activity's ServiceConnection. */
	public class MyServiceLocalBinder extends Binder {
		public AllianceWarsDownloadNotification getService() {
			return AllianceWarsDownloadNotification.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check is needed because a START_STICKY restart delivers a null intent; such a
		// restart therefore runs without the notification.
		if (intent != null && ACTION_FOREGROUND.equals(intent.getAction())) {
			// targetSdkVersion 19: a plain notification, no channel.
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentTitle(getString(R.string.app_name))
					.setContentText("データをダウンロードしています")
					.setOngoing(true)
					.build();
			// The fixed id 1 means a repeated FOREGROUND start replaces the same notification
			// instead of adding another.
			startForeground(NOTIFICATION_ID, notification);
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Passing true also removes the notification, so none is left behind once the service
		// stops.
		stopForeground(true);
		super.onDestroy();
	}
}

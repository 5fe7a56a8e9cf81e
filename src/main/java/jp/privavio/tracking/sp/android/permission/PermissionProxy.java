/*
 * Stores the consent answer under the permission preference as a Status name. getStatus reads it
 * back, with none meaning no answer yet. setup shows the dialog only while the answer is none,
 * while repair always shows it. The dialog cannot be dismissed by back or outside touch. Only its
 * allow and deny buttons write an answer; the policy button opens the policy page through
 * TrackVirgin.open and writes nothing.
 */
package jp.privavio.tracking.sp.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import jp.privavio.tracking.sp.android.BrowserInterceptor;
import jp.privavio.tracking.sp.android.TrackVirgin;
import jp.privavio.tracking.sp.android.utils.MetaDataProxy;

/**
 * 通信許可: shows the consent dialog on the activity and stores the answer that getStatus reads.
 * Call setup and repair on the main thread.
 */
public class PermissionProxy {

	/**
	 * Preference key shared by the writer in answer and the reader in getStatus.
	 */
	private static final String KEY = "permission";

	/**
	 * Shows the dialog unless the user has answered it already.
	 */
	public void setup(DialogType type, Activity activity, BrowserInterceptor interceptor) {
		if (getStatus(activity) == Status.none) {
			show(type, activity, interceptor);
		}
	}

	/**
	 * Shows the dialog again so the user can change the answer.
	 */
	public void repair(DialogType type, Activity activity, BrowserInterceptor interceptor) {
		show(type, activity, interceptor);
	}

	/**
	 * @return the stored answer, none before the first one
	 */
	public static Status getStatus(Context context) {
		// Enum valueOf throws IllegalArgumentException for a stored name that is not a Status
		// constant.
		return Status.valueOf(MetaDataProxy.getPreferences(context).getString(KEY,
				Status.none.name()));
	}

	private void show(DialogType type, final Activity activity,
			final BrowserInterceptor interceptor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("通信許可")
				.setMessage("サービス向上のため、アプリの利用状況を送信します。よろしいですか？")
				.setCancelable(false)
				.setPositiveButton("許可する", answer(activity, Status.allowed))
				.setNegativeButton("許可しない", answer(activity, Status.denied));
		// Only the policy type gets a third button; the simple type offers allow and deny alone.
		if (type == DialogType.policy) {
			// The answer stays as it was; setup asks again next time if there was none.
			builder.setNeutralButton("プライバシーポリシー", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The interceptor is passed through, so it can rewrite the policy URL or take
					// the link over by answering null.
					TrackVirgin.open(activity, interceptor, MetaDataProxy.getServerUrl(activity)
							+ "policy?app=" + Uri.encode(activity.getPackageName()));
				}
			});
		}
		builder.show();
	}

	private static DialogInterface.OnClickListener answer(final Context context,
			final Status status) {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// commit writes synchronously, so getStatus sees the answer as soon as the button
				// handler returns.
				MetaDataProxy.getPreferences(context).edit().putString(KEY, status.name())
						.commit();
			}
		};
	}
}

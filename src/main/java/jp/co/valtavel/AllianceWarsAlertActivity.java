/*
 * As soon as it is created, shows a dialog that cannot be dismissed by back or outside touch. The
 * button sets the shared static exit flag and finishes, returning control to the main activity. No
 * layout is set, so the dialog is the screen's only content.
 */
package jp.co.valtavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

/**
 * Alert screen that native code opens through changeToAlert. It shows a dialog in the style of
 * the web view's exit dialog; its only button ends the app the same way: forceExit is set, which
 * the main activity honours on its next resume, and this screen finishes.
 */
public class AllianceWarsAlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and before any content exists, because window features must
		// be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("流線系エンカウンター");
		ad.setMessage("アプリケーションを終了します。");
		ad.setPositiveButton("終了",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The same exit as AllianceWarsWebViewWithURL's exit dialog.
					AllianceWarsMainActivity.forceExit = true;
					// Finishing only closes this screen. Ending the app is left to the main
					// activity reading the flag.
					finish();
				}
			}
		);
		// The only way out is the button.
		ad.setCancelable(false);
		ad.create().show();
	}
}

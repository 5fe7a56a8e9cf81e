/*
 * Hosts the native app in a NativeActivity, chooses which native loader library to load by build
 * type, and offers helpers for a full-screen GL view, the current root view and the music volume
 * keys. Most lifecycle overrides only delegate to the superclass.
 */
package jp.co.valtavel;

import android.app.Application;
import android.app.NativeActivity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class ltAplActivity extends NativeActivity {
    private ltAplView mView = null;
    /**
     * Loads the debug loader library when the package is flagged debuggable and the release one
     * otherwise; if the package's own info cannot be found, it falls back to the release library.
     */
    public void loadLoader()
    {
        Application context = getApplication();
        String pkgName = context.getPackageName();
        try
        {
            // アプリケーション情報を取得.
            PackageManager pm;
            pm = context.getPackageManager();
            ApplicationInfo ai;
            ai = pm.getApplicationInfo(pkgName, 0);

            // デバッグ可能かで, 読み込むライブラリを変更する.
            if((ai.flags&ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE)
            {
                System.loadLibrary("ltaLoaderd");
            }
            else
            {
                System.loadLibrary("ltaLoader");
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // とりあえずリリース用で読み込む.
            System.loadLibrary("ltaLoader");
        }
    }
    public ltAplActivity()
    {
    }

    private void setupView()
    {
        // A vertical LinearLayout holds one ltAplView stretched to fill both directions, and that
        // layout replaces the content view.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Application context = getApplication();
        mView = new ltAplView(context);
        layout.addView(mView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        setContentView(layout);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The title feature is requested before super.onCreate because window features must be set
        // before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    @Override
    protected void  onDestroy()
    {
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setAplPointer(final long in_apl)
    {
    }

    public View getView()
    {
        // Returns the first child of the window's content frame, which is the root view most
        // recently set as content.
        return ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
    }

    public void onDownVolumeUp()
    {
        AudioManager am;
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Raises the music stream one step, showing the system volume panel without the feedback
        // sound or vibration; onDownVolumeDown mirrors this with ADJUST_LOWER.
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE | AudioManager.FLAG_SHOW_UI);

    }

    public void onDownVolumeDown()
    {
        AudioManager am;
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE | AudioManager.FLAG_SHOW_UI);
    }
}

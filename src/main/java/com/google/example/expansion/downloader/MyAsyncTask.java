/*
 * Checks a downloaded file against an expected CRC32 on a background thread while a horizontal
 * progress dialog shows the bytes read so far. Callers construct the task with a Context, call
 * Init with the file name, size and CRC before execute, then poll the public _done, _cancel and
 * _result flags. Cancelling the dialog calls cancel(true), which interrupts the worker, and the
 * task then ends in onCancelled instead of onPostExecute.
 */
package com.google.example.expansion.downloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;

class MyAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {
	/**
	 * Set on the UI thread by onPostExecute; a cancelled run sets _cancel in onCancelled instead.
	 */
	public boolean					_done = false;
	public boolean					_result = false;
	public boolean					_cancel = false;
    private final String			TAG = "CRC32Check";
    private ProgressDialog			_dialog;
    private String					_fname;
    private long					_fsize;
    private long					_fCRC;
    private Context					_context;

    
    public MyAsyncTask(Context context) {
    	_context = context;
    }

    public void Init(String fname, long fsize, long fCRC) {
        _fname = fname;
        _fsize = fsize;
        _fCRC = fCRC;
    }    
    
    // CRC32チェック
    private boolean CRC32Check(String fname, long fsize, long fCRC) {
	    // Reads the file in 131072-byte chunks from the path the downloader library derives for
	    // fname, and stops at end of file or once fsize bytes are consumed. For example, a
	    // 300000-byte file publishes progress 131072, then 262144, then 300000. An exception
	    // leaves _result at its previous value.
	    int 			buffsize = 131072;
	    int				offset;
	    int				rsize;
		String			fpath;
	    FileInputStream	in = null;
		CRC32			crc;
		long			calcCRC;
		
		fpath = Helpers.generateSaveFileName(_context, fname);
		
		try {
			in = new FileInputStream(fpath);
			crc = new CRC32();
			byte[] buff = new byte[buffsize + 1];
			crc.reset();
			offset = 0;
			while (offset < fsize) {
				rsize = in.read(buff, 0, buffsize);
				if (rsize == -1)break;
				
				crc.update(buff, 0, rsize);
				offset += rsize;
				
				// The 1 ms sleep gives cancel(true) an interrupt point, so cancelling surfaces
				// here as InterruptedException.
				Thread.sleep(1);
				publishProgress(offset);
			}
			calcCRC = crc.getValue();
			
			if (calcCRC == fCRC) _result = true; 
			else _result = false; 
			
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.v(TAG, "FileNotFoundException:" + fpath);
		} 
		catch (IOException e) {
			e.printStackTrace();
			Log.v(TAG, "IOException");
		} 
		catch (InterruptedException e) {
			e.printStackTrace();
			Log.v(TAG, "InterruptedException");
		}
		finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
		}
    	
    	return _result;
    }
	
    // タスク始める時
    @Override
    protected void onPreExecute() {
        Log.v(TAG,"onPreExecute");

		_dialog = new ProgressDialog(_context);
		_dialog.setTitle("データ破損チェック");
		_dialog.setMessage("ファイルを確認しています。");
        _dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _dialog.setCancelable(true);
        _dialog.setOnCancelListener(this);
        // The dialog maximum is in bytes so that it matches the offsets CRC32Check publishes.
        _dialog.setMax((int) _fsize);
        _dialog.setProgress(0);
        _dialog.show();
   }

     // 処理
    @Override
    protected Long doInBackground(String... params) {
        Log.v(TAG,"doInBackground");

        // The returned Long only reaches onPostExecute's log line, so callers must read the
        // outcome from _result.
        if (CRC32Check(_fname, _fsize, _fCRC)){ 
        	return 1L;
        }
        
        return 0L;
    }

    // 途中経過
    @Override
    protected void onProgressUpdate(Integer... progress) {
        Log.v(TAG,"onProgressUpdate - " + progress[0]);
        _dialog.setProgress(progress[0]);
    }
    
    // タスクのキャンセル処理（dismiss ダイアログの破棄）
    @Override
    protected void onCancelled() {
        Log.v(TAG,"onCancelled");

        _dialog.dismiss();
        
        _cancel = true;
    }
    
    // タスク終了処理（dismiss ダイアログの破棄）
    @Override
    protected void onPostExecute(Long result) {
        Log.v(TAG,"onPostExecute - " + result);

        _dialog.dismiss();
        
        _done = true;
    }

    //ダイアログがキャンセルされた時に呼び出される
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.v(TAG,"Dialog onCancell... calling cancel(true)");
        // cancel(true) interrupts the worker thread, and AsyncTask then calls onCancelled rather
        // than onPostExecute.
        this.cancel(true);
    }
}

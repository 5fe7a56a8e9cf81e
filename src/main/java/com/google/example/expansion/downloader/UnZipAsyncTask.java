/*
 * Extracts a downloaded zip archive into a target directory on a background thread while a
 * progress dialog counts entries. Callers construct the task with a Context, call Init with the
 * archive name, size, output path and expected entry count before execute, then poll _done,
 * _cancel and _result. Each file entry is streamed to disk while its CRC32 is computed and
 * compared with the value stored in the archive. The first mismatch, escaping path or exception
 * stops extraction with a false result.
 */
package com.google.example.expansion.downloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class UnZipAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {
	
	public boolean					_done = false;
	public boolean					_result = false;
	public boolean					_cancel = false;
    private final String			TAG = "UnZipAsync";
    private ProgressDialog			_dialog;
    private String					_fname;
    private long					_fsize;
    private Context					_context;
    private String					_outPath;
    /**
     * Expected number of entries, used only as the dialog maximum.
     */
    private int						_fnum;

    
    public UnZipAsyncTask(Context context) {
    	_context = context;
    }

    public void Init(String fname, long fsize, String outPath, int fnum) {
        _fname = fname;
        _fsize = fsize;
        _outPath = outPath;
        _fnum = fnum;
    }

    // Zipファイル数
    private int UnZipFileNum(String fname) {
		// Counts entries by stepping through the archive without reading their data. It returns
		// the count reached before any exception, so a missing file yields 0.
		String					fpath;
		int						num = 0;
		ZipInputStream			in = null;

		fpath = Helpers.generateSaveFileName(_context, fname);
		
		try{
			in = new ZipInputStream(new FileInputStream(fpath));
			while(in.getNextEntry()!= null){
				in.closeEntry();
				num++;
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.v(TAG, "FileNotFoundException");
		} 
		catch (IOException e) {
			e.printStackTrace();
			Log.v(TAG, "IOException");
		}
		finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
		}
		
    	return num;
    }
    
    private boolean UnZip(String fname, long fsize, String outPath) {
	    // fsize is not read here. Entries are handled one after another, and files written before
	    // a failure stay on disk.
	    int 			buffsize = 16384;
	    int				len;
	    long			crcExpected;
	    long			crcCalc;
		String			fpath;
	    ZipInputStream	in = null;
	    ZipEntry		zipEntry;
		int				cur = 0;

		fpath = Helpers.generateSaveFileName(_context, fname);
		
		try{
			in = new ZipInputStream(new FileInputStream(fpath));
			// The trailing separator keeps the prefix test from accepting a sibling such as "out2"
			// when the target directory is "out".
			String outDir = new File(outPath).getCanonicalPath() + File.separator;
			while((zipEntry = in.getNextEntry())!= null){
				Thread.sleep(1L);
				// Progress is published before the increment, so the value shown is the number of
				// entries already finished, for example 0 while the first entry is being
				// extracted.
				publishProgress(cur);
				cur++;
				
				// 展開先フォルダの外を指すエントリ (".." を含む名前) があれば展開を止める
				if(!new File(outPath + zipEntry.getName()).getCanonicalPath().startsWith(outDir)){
					Log.v(TAG, "FileName=" + zipEntry.getName() + " : outside of " + outPath);
					return false;
				}
				if(zipEntry.isDirectory()){
					File newdir = new File(outPath + zipEntry.getName());
					newdir.mkdir();
					continue;
				}
				
				
				File outFile = new File(outPath + zipEntry.getName());
				// Creates any missing parent folders, because an archive may list a file without a
				// directory entry before it.
				outFile.getParentFile().mkdirs();
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
				byte[] buf = new byte[buffsize];
				CRC32	crc = new CRC32();
				try {
					// read returns -1 at the end of the current entry, not at the end of the
					// archive.
					while((len=in.read(buf))!=-1){
						crc.update(buf, 0, len);
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
				// getCrc is read only after the entry data is consumed, because for streamed
				// entries the CRC may come only from the data descriptor that follows the data.
				crcExpected = zipEntry.getCrc();
				crcCalc = crc.getValue();
				in.closeEntry();
				if (crcExpected != crcCalc){
					Log.v(TAG, "FileName=" +zipEntry.getName() +
							" : expected=" + Long.toString(crcExpected) +
							" : calc=" + Long.toString(crcCalc));
					return false;
				}
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.v(TAG, "FileNotFoundException");
			return false;
		} 
		catch (IOException e) {
			e.printStackTrace();
			Log.v(TAG, "IOException");
			return false;
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			Log.v(TAG, "InterruptedException");
			return false;
		}
		finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
		}
			
    	
    	return true;
    }
	
    // タスク始める時
    @Override
    protected void onPreExecute() {
        Log.v(TAG,"onPreExecute");

		_dialog = new ProgressDialog(_context);
		_dialog.setTitle("ファイル保存");
		_dialog.setMessage("データをインストールしています。");
        _dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _dialog.setCancelable(true);
        _dialog.setOnCancelListener(this);
        _dialog.setMax(_fnum);
        _dialog.setProgress(0);
        _dialog.show();
   }

     // 処理
    @Override
    protected Long doInBackground(String... params) {
        Log.v(TAG,"doInBackground");

        // The outcome is mirrored in _result so the UI thread can read it once _done is set.
        if (UnZip(_fname, _fsize, _outPath)){ 
        	_result = true;
        	return 1L;
        }
        _result = false;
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
        // The interrupt makes the sleep in UnZip throw, so extraction returns false and AsyncTask
        // then calls onCancelled.
        this.cancel(true);
    }
}

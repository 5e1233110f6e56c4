/*
 * Downloads a URL over HTTP into dir + fileName. It reports progress for each chunk to both a
 * Handler and UpdateChecker, and stops early when the static cancel flag is set. A complete
 * download calls UpdateChecker.onDownloadFinished and returns true; a non-200 status, a cancel or
 * any exception returns false.
 */
package com.cf.update.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cf.update.UpdateChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader{
	/**
	 * Shared by every call. Once set, the read loop stops before the next write, and downloadFile
	 * clears it on the way out.
	 */
	public static boolean cancelled = false;
	public static void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
	
	public static boolean downloadFile(final Handler handler, Context context, String downloadURL, final String dir, String fileName) {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection urlConn = null;
		
		try {
			URL url = new URL(downloadURL);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(30*1000);
			urlConn.setRequestProperty("Accept-Encoding", "identity");
			// True only for status 200; any other status returns false before the directory or
			// file is created.
			boolean error = urlConn.getResponseCode() == HttpURLConnection.HTTP_OK;
			if (!error) {
				return false;
			}
			is = urlConn.getInputStream();

			File dfile = new File(dir);
			if(!dfile.exists()){
				dfile.mkdirs(); 
			}
			
			// one percent of the content length
			int progressSize = urlConn.getContentLength()/100;
			// dir and fileName are joined by plain concatenation, so dir must end with a
			// separator.
			fos = new FileOutputStream(new File(dir + fileName));

			int fileSize = 0;
			byte[] buf = new byte[1024 * 10];
			int numRead = 0;
			while ((numRead = is.read(buf)) > 0 && !cancelled) {
				fileSize += numRead;
				// Example: a 250000-byte body gives progressSize 2500, so after 5000 bytes num is
				// 2.0 and the text shows 2%.
				float num = (float) fileSize / progressSize;
				Message msg = new Message();
				msg.obj = num;
				msg.what = 100;
				handler.sendMessage(msg);
				UpdateChecker.showProgress(context, "新版本下载中..." + (int)num + "%", false);
				
				fos.write(buf, 0, numRead);
			}
			if (cancelled) {
				cancelled = false;
				fos.close();
				is.close();
				return false;
			}
			cancelled = false;
			UpdateChecker.onDownloadFinished(context);
			fos.close();
			is.close();
		} catch (Exception e) {
			return false;
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}
		
		return true;
	}
}

/*
 * Runs network fetches on new background threads and reports the result through two optional
 * listeners held on the instance: downloadFile streams a URL's body into a file through
 * FileUtils.writeFileFromStream, and getBitmapFromUrl decodes a URL's body into a Bitmap. Both
 * kinds of request share the same completionListener and errorListener fields. Each field is read
 * only when a worker thread finishes, so whatever listener is set at that moment gets the outcome.
 * Callbacks run on the worker thread, not on the caller's thread.
 */
package com.gallano.djdriver.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpDownloader {
	private final String Tag = "HttpDownloader";

	/**
	 * Shared by both request kinds; when it is null, a finished request is dropped without notice.
	 */
	private OnCompletionListener completionListener;

	private OnErrorListener errorListener;

	public HttpDownloader() {
		super();
	}

	/**
	 * Returns false without starting anything when the target file, tarFileName in tarFilePath
	 * where writeFileFromStream saves it, already exists; true only means a download thread was
	 * started, not that it succeeded.
	 */
	public boolean downloadFile(final String fileUrl, final String tarFilePath,
			final String tarFileName) {
		File filePath = new File(tarFilePath, tarFileName);
		if (filePath.exists()) {
			return false;
		}

		// Logs the URL, folder and file name at error level before the thread starts.
		Log.e(Tag, fileUrl);
		Log.e(Tag, tarFilePath);
		Log.e(Tag, tarFileName);

		final String mFileUrl = fileUrl;
		final String mtarFilePath = tarFilePath;
		final String mtarFileName = tarFileName;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL mURL = new URL(mFileUrl);
					HttpURLConnection mHttpURLConnection = (HttpURLConnection) mURL
							.openConnection();
					InputStream mInputStream = mHttpURLConnection
							.getInputStream();
					// This call runs only after getInputStream returned, so an HTTP failure never
					// reaches the file writer.
					FileUtils.writeFileFromStream(mtarFilePath, mtarFileName,
							mInputStream);

					if (completionListener != null) {
						// File downloads carry no payload, so the listener gets null here, while
						// bitmap fetches pass the decoded image.
						completionListener.onCompletion(null);
					}
				} catch (IOException e) {
					if (errorListener != null) {
						errorListener.onError();
					}
				}
			}
		}).start();

		return true;
	}

	public void getBitmapFromUrl(final String imgUrl) {
		final String mImgUrl = imgUrl;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(mImgUrl);
					URLConnection conn = url.openConnection();
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					// BitmapFactory.decodeStream returns null when the bytes are not a decodable
					// image, so onCompletion can receive null even on this success path.
					Bitmap bitmap = BitmapFactory.decodeStream(bis);
					bis.close();

					if (completionListener != null) {
						completionListener.onCompletion(bitmap);
					}
				} catch (MalformedURLException e) {
					if (errorListener != null) {
						errorListener.onError();
					}
				} catch (IOException e) {
					if (errorListener != null) {
						errorListener.onError();
					}
				}
			}
		}).start();
	}

	/**
	 * data is null for downloadFile and the decoded Bitmap, possibly null, for getBitmapFromUrl.
	 */
	public interface OnCompletionListener {
		public void onCompletion(Object data);
	}

	public void setOnCompletionListener(OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	/**
	 * Receives no exception or request detail, so one listener cannot tell which call failed or
	 * why.
	 */
	public interface OnErrorListener {
		public void onError();
	}

	public void setOnErrorListener(OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}
}

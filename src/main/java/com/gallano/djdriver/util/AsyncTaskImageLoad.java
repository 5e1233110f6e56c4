/*
 * Loads a bitmap for the first URL passed to execute on a background thread and shows it in an
 * ImageView, optionally rounded. A static map shared by all instances caches results by URL, so a
 * repeated URL skips HttpClientC. The url field set in doInBackground is read back in
 * onPostExecute, which AsyncTask runs afterwards on the UI thread.
 */
package com.gallano.djdriver.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class AsyncTaskImageLoad extends AsyncTask<String, Integer, Bitmap> {
	final String TAG = getClass().getSimpleName(); 
	private ImageView Image = null;
	private boolean isDisRound = false;
	private String url;
	
	public AsyncTaskImageLoad(ImageView img)
	{
		Image = img;
	}
	
	public AsyncTaskImageLoad(ImageView img,boolean isDisRound)
	{
		Image = img;		
		this.isDisRound = isDisRound;
	}
	
	@Override
	protected Bitmap doInBackground(String... urls) {
		   
		    Bitmap bitmap = null;
			// Any exception leaves the result null, which onPostExecute treats as nothing to show
			// or cache.
			try {
				url = urls[0];
				if(bmpCache.containsKey(url))
				{
					bitmap = bmpCache.get(url);
				}
				else
				{
					Log.e(TAG, "net get img " + url);
					bitmap = HttpClientC.getBitMap(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			 
		    return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		 if (Image != null && result != null){
			 Image.setImageBitmap(result);
			 //放入缓存
			 bmpCache.put(url, result);
		 }
		 
		 // Runs even when result is null, so QrCodeUtil.toRoundBitmap must cope with a null bitmap.
		 if(this.isDisRound)
		 {
			 result = QrCodeUtil.toRoundBitmap(result);
			 Image.setImageBitmap(result);
		 }
		 
		 super.onPostExecute(result);
	}
	
	private static Map<String, Bitmap> bmpCache = new HashMap<String, Bitmap>();
}

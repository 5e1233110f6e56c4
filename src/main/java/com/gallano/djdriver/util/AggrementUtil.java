/*
 * Tracks, per phone number, which agreement URL was last accepted, and shows that agreement in a
 * dialog. isNeedShowAggrement compares a new URL with the stored one. showAggrement displays the
 * page and, on acceptance, stores the URL through setProtocol and sends message 311 to an optional
 * Handler. Values live in one private SharedPreferences file under the key phone plus "protocol",
 * for example "123protocol".
 */
package com.gallano.djdriver.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AggrementUtil {
	final private static String SP_NAME = "aggerment_sp";
	final private static String PROTOCOL = "protocol";
	private static SharedPreferences sp; 
	
	private static SharedPreferences getSP(Context context)
	{
		// The first Context passed in fixes the cached instance, and later calls reuse it whatever
		// context they pass.
		if(sp  == null)
		{
			sp = context.getSharedPreferences(SP_NAME, 0);
		}
		return sp;
	}
	
	public static boolean isNeedShowAggrement(Context ctx,String phone,String protocolUrl)
	{
		boolean isNeedShowAggrement = false;
		
		SharedPreferences sp = getSP(ctx);
		String oriProtocol = sp.getString(phone + PROTOCOL, "");
		// A null or empty URL never asks for display; otherwise any difference from the stored
		// URL, including nothing stored yet, does.
		if(!TextUtils.isEmpty(protocolUrl) && !oriProtocol.equals(protocolUrl))
		{
			isNeedShowAggrement = true;
		}
		
		return isNeedShowAggrement;
	}
	
	public static void setProtocol(Context ctx,String phone,String protocolUrl)
	{
		SharedPreferences sp = getSP(ctx);
		sp.edit().putString(phone + PROTOCOL, protocolUrl).commit();
	}
	
	public static String getProtocol(Context ctx,String phone)
	{
		SharedPreferences sp = getSP(ctx);
		return sp.getString(phone + PROTOCOL, "");
	}
	
	public static void showAggrement(final Context ctx,final String mobile,final String protocolUrl,final Handler handler)
	{
		final WebView wv;
		
		wv = new WebView(ctx);
		wv.loadUrl(protocolUrl);
	    // Loading each followed link in the same view keeps navigation inside the dialog.
	    wv.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	        }
	   });

		final Dialog dialog;
		final ContextThemeWrapper themedContext;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(ctx,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(ctx,
					android.R.style.Theme_Light_NoTitleBar);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext)
				.setTitle("微代驾服务协议")
				.setView(wv)
				.setNegativeButton("我已认真阅读，并同意该协议",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								//记住该协议地址
								setProtocol(ctx, mobile, protocolUrl);
								if(handler != null)
								{
									handler.sendEmptyMessage(311);
								}
								
							}
						});
		

		dialog = builder.create();
		// Back presses and outside taps don't close it, so the only exit is the accept button,
		// which records the URL first.
		dialog.setCancelable(false);
		dialog.show();
	}
}

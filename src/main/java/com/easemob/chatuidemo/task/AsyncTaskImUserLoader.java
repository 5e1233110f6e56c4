/*
 * Turns an IM user id into a CEImUser on a background thread and shows that user's name and avatar
 * in the given views. doInBackground reads the app-wide imUserInfoMap first. On a miss it calls
 * CoreLayer.doImUser, whose listener copies every returned user into that same map, and then reads
 * the map again. That second lookup finds the user only if the listener has already filled the map
 * when doImUser returns. onPostExecute runs on the UI thread: it sets the name and starts an
 * avatar image load.
 */
package com.easemob.chatuidemo.task;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreLayer;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.entity.CEImUser;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.util.AsyncTaskImageLoad;

import java.util.HashMap;
import java.util.Map;

public class AsyncTaskImUserLoader extends AsyncTask<String, Integer, CEImUser> {
	final String TAG = this.getClass().getSimpleName();
	
	MainApp mainApp;
	private TextView nameTv;
	private ImageView iconIv;

	public AsyncTaskImUserLoader(MainApp app,ImageView iconIv,TextView nameTv) {
		this.mainApp=app;
		this.iconIv=iconIv;
		this.nameTv=nameTv;
	}

    @Override
    protected CEImUser doInBackground(String... imUserIds) {
    	CEImUser imUser = null;
    	if(mainApp.getAppState().mImAppData.imUserInfoMap.containsKey(imUserIds[0])){
    		imUser=mainApp.getAppState().mImAppData.imUserInfoMap.get(imUserIds[0]);
    	}
    	else{
    		CoreLayer.getInstance().doImUser(mImUserListener,new CoreData(mainApp.appConfig),
        			AppUtils.getDoImUserParams(mainApp.getAppState().partner.mToken, imUserIds[0]));
    		imUser=mainApp.getAppState().mImAppData.imUserInfoMap.get(imUserIds[0]);
    	}
    	
        return imUser;
    }

    @Override
    protected void onPostExecute(CEImUser imUser) {
    	if(imUser!=null){
    		if(nameTv!=null){
    			nameTv.setText(imUser.mName);
  		   }
  		   
  		   if(iconIv!=null){
  			   new AsyncTaskImageLoad(iconIv,true).execute(imUser.mAvatar);
  		   }
    	}
    	
        super.onPostExecute(imUser);
    }
    
    
	/**
	 * Only event code 200 is handled. Its mEventObject is treated as a map from id to user and
	 * merged into the shared cache, overwriting existing ids. Other codes add nothing, so the
	 * lookup that follows returns null.
	 */
	private CoreMsgListener mImUserListener = new CoreMsgListener() {
		public void onCoreMsg(CoreMsg msg) {
			if(msg.mEventCode==200){
				@SuppressWarnings("unchecked")
				HashMap<String, CEImUser> imUserLst=(HashMap<String, CEImUser>) msg.mEventObject;
				for (Map.Entry<String, CEImUser> m:imUserLst.entrySet()) {
	    			mainApp.getAppState().mImAppData.imUserInfoMap.put(m.getKey(), m.getValue());
        		}
			}
		}
	};
}

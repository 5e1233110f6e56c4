/*
 * Sends a "pickup_partner_status" form request made of the base class's default fields, the type,
 * and the caller's non-empty parameters. It then turns the JSON reply into a CEDJDataBox holding a
 * driver status and a money value. excute builds and sends the request and hands the reply body to
 * parse. Both methods fill the shared m_cmsg. Transport errors, non-200 HTTP statuses and
 * unparseable replies each get their own event code. The finally block delivers exactly one
 * message to the listener on every path.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.CEDriverStatus;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandJSPickupStatus extends CommandBase{

	private final String TAG = this.getClass().getSimpleName();

	private final String COMMAND_TYPE = "pickup_partner_status";
	/**
	 * Copied into mEventType of every message this command produces.
	 */
	private final int COMMAND_EVT_TYPE = 502;

	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// Preset code; every path that completes with or without an Exception overwrites it, so
		// the listener only sees it if something other than an Exception stops the work.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		Log.e(TAG, "params: "+a_params);
		
		try{
			HttpPost httpRequest =new HttpPost("http://djservice.example/api/data.php"); 
			
			// 添加默认数据
			this.addDefaultData(a_coredata);
			
			// 添加业务数据
			m_params.add(new BasicNameValuePair("type",COMMAND_TYPE));
			
			// Pairs with an empty value are dropped, so a key mapped to "" is never sent; the
			// remaining pairs follow the map's iteration order after "type".
			if (a_params != null){
				Iterator keys = a_params.keySet().iterator();
				while (keys.hasNext()) {
					Object key = keys.next();
					Object val = a_params.get(key);
					String str_key = key.toString();
					String str_val = val.toString();
					if (str_val != null && str_val.length() > 0)
						m_params.add(new BasicNameValuePair(str_key, str_val));
				}
			}
			
			// UTF-8 keeps non-ASCII parameter values intact in the form body.
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params,"UTF-8")); 
			
			//取得默认的HttpClient 
			HttpClient httpclient = new DefaultHttpClient(); 
			//取得HttpResponse 
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Only HTTP 200 reaches parse; any other status becomes 7001 without the body being
			// read.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: "+strResult);
				try {
					// A body that is not JSON, or lacks "code" or "error", makes parse throw and
					// maps to 7003; fields parse set before throwing stay in m_cmsg.
					this.parse(strResult);
				} catch (Exception e) {
					m_cmsg.mEventMsg = "\u670d\u52a1\u5668\u5f02\u5e38,\u9519\u8bef\u7801:7003";
					m_cmsg.mEventCode = 7003;
				}
				
			}else{
				m_cmsg.mEventMsg = "\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5,\u9519\u8bef\u7801:7001";
				m_cmsg.mEventCode = 7001;
			}
		}
		catch(Exception e){
			// Reached by any exception while building or executing the request, so network
			// failures report 7002.
			m_cmsg.mEventMsg = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
			m_cmsg.mEventCode = 7002;
		}
		finally{
			// Runs on every path, so each call delivers one message, failures included.
			if (m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);
		}
	}
	

	@Override
	public void parse(String jsonString) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject jsonObject = new JSONObject(jsonString); 
	
		
		int code = 0;
		CEDJDataBox box_data = new CEDJDataBox();
		if(null!= jsonObject){
			// "error" is read even on success and becomes the message text; a missing key throws,
			// which excute reports as 7003.
			m_cmsg.mEventMsg = jsonObject.getString("error");
			code = jsonObject.getInt("code");
			if (code == 200){
				m_cmsg.mEventCode = 200;
				
				box_data.mDriverStatus = new CEDriverStatus();
				box_data.mDriverStatus.initWithJson(jsonObject);
				
				// An empty money string becomes -1.0 and a missing key leaves the box default,
				// e.g. "12.5" gives 12.5 and "" gives -1.0; a non-numeric string throws and ends
				// as 7003.
				if (jsonObject.has("money")){
					String str_val = jsonObject.getString("money");
					if (str_val != null && str_val.length() > 0)
						box_data.mMoney = Double.parseDouble(str_val);
					else
						box_data.mMoney = -1.0;
				}
				
				m_cmsg.mEventObject = box_data;
				
			}else{
				m_cmsg.mEventMsg = jsonObject.getString("error");
			}
			
		}
		
		if (code != 200){
			// Any server code other than 200 is passed through unchanged.
			m_cmsg.mEventCode = code;
			
			// 8009 still carries the driver status in the response
			if (m_cmsg.mEventCode == 8009){
				box_data.mDriverStatus = new CEDriverStatus();
				box_data.mDriverStatus.initWithJson(jsonObject);
				
				if (jsonObject.has("money")){
					String str_val = jsonObject.getString("money");
					if (str_val != null && str_val.length() > 0)
						box_data.mMoney = Double.parseDouble(str_val);
					else
						box_data.mMoney = -1.0;
				}
	
				m_cmsg.mEventObject = box_data;
			}
		}
		
	}

}

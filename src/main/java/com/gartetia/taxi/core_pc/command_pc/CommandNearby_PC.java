/*
 * Asks the server for nearby orders with a type=nearby POST and delivers the reply to the listener
 * as a CoreMsg. The message's CEDataBox_PC holds the parsed order list. excute merges the default
 * fields with the caller's non-empty parameters, sends them on the calling thread, and passes a
 * 200 body to parse. Transport, status and parse failures each map to their own event code. The
 * listener is notified from the finally block in every case.
 */
package com.gartetia.taxi.core_pc.command_pc;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core_pc.entity_pc.CEDataBox_PC;
import com.gartetia.taxi.core_pc.entity_pc.CEOrder_PC;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandNearby_PC extends CommandBase {

	private final String TAG = getClass().getSimpleName();
	

	private final String COMMAND_TYPE = "nearby";
	/**
	 * Event type stamped on each message from this command; it is public, so code outside the
	 * class can read it.
	 */
	public final int COMMAND_EVT_TYPE= 206;
	
	
	public void excute(
			CoreMsgListener a_delegate,
			CoreData a_coredata,
			HashMap<String, String> a_params) {
		
		m_delegate = a_delegate;
		
		// New message per call; 8001 is replaced by whichever outcome below applies.
		m_cmsg = new CoreMsg();
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;

		try {
			HttpPost httpRequest = new HttpPost("http://api.carpool.example/api/data.php");
			addDefaultData(a_coredata);
			
			m_params.add(new BasicNameValuePair("type", "nearby"));

			if (a_params != null) {

				Object kk, vv;
				String temp_k, temp_v;
				for (Iterator<String> it = a_params.keySet().iterator(); it
						.hasNext();) {
					kk = it.next();
					vv = a_params.get(kk);

					temp_k = kk.toString();
					temp_v = vv.toString();
					// Empty values are dropped before the list is logged and encoded.
					if (temp_v != null && temp_v.length() > 0) {
						m_params.add(new BasicNameValuePair(temp_k, temp_v));
					}
				}
			}
			
			Log.e(TAG, "all params: " + m_params.toString());
			
			 //发出请求 httpRequest 
          httpRequest.setEntity(new UrlEncodedFormEntity(m_params, HTTP.UTF_8));
          //取得默认的HttpClient
          HttpClient httpclient = new DefaultHttpClient();
          //取得HtpResponse
          HttpResponse httpResponse = httpclient.execute(httpRequest); 
          // Status 200 leads to parse, or to 7003 if parse throws. Other statuses give 7001, and
          // exceptions while sending give 7002.
          if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
          {
              //取得返回的字符串
        	  String result = EntityUtils.toString(httpResponse.getEntity());
        	  Log.e(TAG, "result: "+result);
        	  
        	  try{
        		  parse(result);
        	  }catch(Exception e){
     			m_cmsg.mEventMsg = "\u670d\u52a1\u5668\u5f02\u5e38,\u9519\u8bef\u7801:7003";
     			m_cmsg.mEventCode = 7003;
        	  }
          }else{
        	  m_cmsg.mEventMsg = "\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5,\u9519\u8bef\u7801:7001";
 			m_cmsg.mEventCode = 7001;
          }
		}catch(Exception e){
			m_cmsg.mEventMsg = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
 			m_cmsg.mEventCode = 7002;
		} finally {
			
			if (m_delegate != null){	
				m_delegate.onCoreMsg(m_cmsg);
			}
			
			
		}
	}
	
	
	public void parse(String a_json) throws JSONException,
			MalformedURLException, ParseException {

		int code = 0;
		JSONObject jObject = new JSONObject(a_json);
		CEDataBox_PC data_box = new CEDataBox_PC();
		if (jObject != null) {
			// The error text is optional in this reply; when it is absent, mEventMsg is left as it
			// was.
			if(jObject.has("error"))
				m_cmsg.mEventMsg = jObject.getString("error");
			code = jObject.getInt("code");
			// The server code is set before the order list is read, so if reading the list throws,
			// excute still replaces it with 7003.
			m_cmsg.mEventCode = code;
			if (code == 200) {
				
				// An orders value that is an empty string still yields an empty, non-null list:
				// "orders": "" gives mArrNearbyOrders of size 0. A missing key leaves the field
				// unset.
				if(jObject.has("orders")){
					ArrayList<CEOrder_PC> arrOrders = new ArrayList<CEOrder_PC>();
					
					String dataArrayString = jObject.getString("orders");
					if (dataArrayString.length() > 0) {
						JSONArray dataArray = new JSONArray(dataArrayString);
						
						CEOrder_PC data;
						int cnt = dataArray.length();
						if (cnt > 0) {
							// Orders keep the server's array order, one CEOrder_PC per element.
							for(int i = 0; i < cnt; i++){
								data = new CEOrder_PC();
								data.initWithJson(dataArray.getJSONObject(i));
								arrOrders.add(data);
							}
						}
					}
					
					data_box.mArrNearbyOrders = arrOrders;
				}
				
				// The box is attached only for code 200; other codes reach the listener without a
				// box from this call.
				m_cmsg.mEventObject = data_box;
				
			}
		}
		
		if(code != 200){
			m_cmsg.mEventCode = code;
		}

	}
	
	
	
	
	
}

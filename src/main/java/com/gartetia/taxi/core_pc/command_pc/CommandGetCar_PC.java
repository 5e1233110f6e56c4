/*
 * Fetches the list of car types as a URL-encoded form POST of type "car" and delivers it as a
 * CEDataBox_PC in a CoreMsg of event type 212. The result message is created in the constructor
 * rather than in excute, which lets exceteCache run the same parse on stored JSON without any
 * network call. Either path ends in one listener callback from its finally block. Because m_cmsg
 * is created only once, a second call on the same instance starts from the message left by the
 * first.
 */
package com.gartetia.taxi.core_pc.command_pc;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core_pc.entity_pc.CECar_PC;
import com.gartetia.taxi.core_pc.entity_pc.CEDataBox_PC;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandGetCar_PC extends CommandBase {
	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "car";
	private final int COMMAND_EVT_TYPE = 212;
	public CommandGetCar_PC() {
		m_cmsg = new CoreMsg();
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
	}

	/**
	 * Status codes follow the shared scheme: 7001 for a non-200 HTTP status, 7002 for a thrown
	 * exception, 7003 for an unparseable reply, otherwise the server's code.
	 */
	public void excute(final CoreMsgListener a_delegate, final CoreData a_coredata, final HashMap<String, String> a_params) {
		m_delegate  = a_delegate;
		Log.e(TAG, "params: " + a_params.toString());	
		try {
			HttpPost httpRequest = new HttpPost("http://carpool.example/api/data.php");
			addDefaultData(a_coredata);
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));				
			if(a_params != null) {
				for(Object obj:a_params.keySet()){
					Object value = a_params.get(obj);
					String str_key = obj.toString();
					String str_value = value.toString();
					if(str_value != null && str_value.length() > 0) {
						m_params.add(new BasicNameValuePair(str_key, str_value));
					}
				}
			}					
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params,"UTF-8"));			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {		
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: "+result);
				try {
					parse(result);
				}
				catch(Exception ex) {
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
				}
			} 
			else {
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode = 7001;
			}
		}
		catch(Exception ex) {
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
		}
		finally {
			if(m_delegate != null) {
				m_delegate.onCoreMsg(m_cmsg);
			}
		}
	}
	
	/**
	 * Only a server code of 200 produces a result object; other codes keep the server's "error"
	 * text and become mEventCode.
	 */
	public void parse(String a_json) throws JSONException, MalformedURLException, ParseException {
		JSONObject obj_json = new JSONObject(a_json);
		int code = 0;		
		CEDataBox_PC mDataBox = new CEDataBox_PC();
		if(obj_json != null) {			
			m_cmsg.mEventMsg = obj_json.getString("error");
			code = obj_json.getInt("code");
			if(code == 200) {
				if(obj_json.has("data")) {
					String fieldName = "data";
					// "data" is read as text and parsed again as an array, so an empty string
					// leaves mArrCars unassigned, while "[]" gives an empty list and each element
					// becomes one CECar_PC via initWithJson.
					String mString = obj_json.getString(fieldName);
					if(mString.length() > 0) {
						JSONArray mJSONArray = new JSONArray(mString);
						mDataBox.mArrCars = new ArrayList<CECar_PC>();
						int cnt = mJSONArray.length();
						if(cnt > 0) {
							for(int i = 0; i < cnt; i++) {
								CECar_PC mCar_PC = new CECar_PC();
								mCar_PC.initWithJson(mJSONArray.getJSONObject(i));
								mDataBox.mArrCars.add(mCar_PC);
							}
						}
					}
				}
				// The action is copied only on success, since this whole block runs just for code
				// 200.
				if(obj_json.has("action")) {
					mDataBox.mAction = obj_json.getString("action");
				}
				m_cmsg.mEventObject = mDataBox;
				m_cmsg.mEventCode = 200;
			}
			else {
				m_cmsg.mEventMsg = obj_json.getString("error");
			}
		}	
		if(code != 200) {
			m_cmsg.mEventCode = code;
		}
	}

	/**
	 * Replays a stored reply through parse and clears mJson on the resulting box; a cached reply
	 * with a non-200 code sets no box, so nothing is cleared.
	 */
	public void exceteCache(final CoreMsgListener a_delegate, final CoreData a_coredata, String a_json) {
		m_delegate  = a_delegate;	
		try {
			parse(a_json);
			if(m_cmsg.mEventObject != null) {
				((CEDataBox_PC)m_cmsg.mEventObject).mJson = "";
			}
		}
		catch(Exception ex) {
			m_cmsg.mEventMsg = "服务器异常,错误码:7003";
			m_cmsg.mEventCode = 7003;
		}
		finally {
			if(m_delegate != null) {
				m_delegate.onCoreMsg(m_cmsg);
			}
		}
	}
}

/*
 * Sends a "deal_order" request as a URL-encoded form POST and reports the result as a CoreMsg of
 * event type 210. The request parameters are kept in back_params so that, whatever happens, the
 * listener receives a CEDataBox_PC: the parsed one on a server code of 200, otherwise one built
 * from the request's own "action" value. Status codes follow the same scheme as the other
 * commands: 8001 initially, then 7001, 7002, 7003 or the server's code.
 */
package com.gartetia.taxi.core_pc.command_pc;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core_pc.entity_pc.CEDataBox_PC;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandDealOrder_PC extends CommandBase {
	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "deal_order";
	private final int COMMAND_EVT_TYPE = 210;
	/**
	 * Holds the caller's map for getObjectWithType; it is replaced on every excute call.
	 */
	private HashMap<String, String> back_params = new HashMap<String, String>();
	public CommandDealOrder_PC() {
	}

	public void excute(final CoreMsgListener a_delegate, final CoreData a_coredata, final HashMap<String, String> a_params) {
		m_delegate  = a_delegate;
		m_cmsg = new CoreMsg();
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		back_params = a_params;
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
				// The fallback only fills a missing object, so a successful parse keeps the
				// server's box.
				if(m_cmsg.mEventObject == null) {
					m_cmsg.mEventObject = getObjectWithType();
				}
				m_delegate.onCoreMsg(m_cmsg);
			}
		}
	}
	
	/**
	 * Reads "code" and "error" first, so a reply lacking either throws and ends as 7003. The box
	 * is filled from "action" and the nested "order" object's "id" and "match_num" before the code
	 * is checked, but it is attached only for code 200; for any other code the box is dropped and
	 * excute substitutes the request-based one.
	 */
	public void parse(String a_json) throws JSONException, MalformedURLException, ParseException {
		JSONObject obj_json = new JSONObject(a_json);
		int code = 0;
		CEDataBox_PC mBox = new CEDataBox_PC();
		if(obj_json != null) {
			code = obj_json.getInt("code");			
			m_cmsg.mEventMsg = obj_json.getString("error");
			if(obj_json.has("action")) {
				mBox.mAction = obj_json.getString("action");
			}
			if(obj_json.has("order")) {
				JSONObject mJSONObject = obj_json.getJSONObject("order");
				if(mJSONObject.has("id")){
					mBox.order_id = mJSONObject.getString("id");
				}
				if(mJSONObject.has("match_num")){
					mBox.match_num = mJSONObject.getInt("match_num");
				}
			}
			if(code == 200) {
				m_cmsg.mEventCode = 200;
				m_cmsg.mEventObject = mBox;
			}
		}
		if(code != 200) {
			m_cmsg.mEventCode = code;
		}
	}
	
	/**
	 * Copies only "action"; e.g. request {"action":"accept"} yields a box with mAction "accept"
	 * and no order fields.
	 */
	private CEDataBox_PC getObjectWithType() {
		CEDataBox_PC obj = new CEDataBox_PC();			
		if(back_params.containsKey("action")) {
			obj.mAction = back_params.get("action");				
		}
		return obj;
	}
}

/*
 * Posts a user request and reports the result to the listener as one CoreMsg of event type 419.
 * excute sends the default parameters, the type field and the caller's non-empty arguments as a
 * UTF-8 form body, then hands a 200 body to parse. parse records the server's code and optional
 * error text. When the code is 200 and a user key is present, it also attaches a CEDJUser inside a
 * data box.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJUser;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandDJUser  extends CommandBase {

	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "user";
	private final int COMMAND_EVT_TYPE = 419;
	
	public CommandDJUser() {
		super();
	}

	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {

		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// This is an interim code; the listener receives a server code or 7001, 7002 or 7003
		// instead.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;

		try {		
			
			HttpPost httpRequest = new HttpPost("https://api.taxi.example/api/data.php");
			
			// 默认参数
			addDefaultData(a_coredata);
			
			// type参数
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			
			// args参数
			if(a_params != null){
				Set<String> keySet = a_params.keySet();  
				for(Iterator<String> iter = keySet.iterator(); iter.hasNext();){  
	                Object key = iter.next();
	                Object value = a_params.get(key);
	                String str_key = key.toString();
	                String str_value = value == null ? null : value.toString();
	                // Only non-empty values are sent; an entry mapped to "" is left out of the
	                // body entirely.
	                if(str_value!=null && str_value.length()>0) 
	                	m_params.add(new BasicNameValuePair(str_key, str_value));
				}
			}
			
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params,"UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// A non-200 HTTP status, such as 500, skips parse and is reported as 7001 with the
			// retry message.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + result);
				try {
					parse(result); 
				} catch (Exception e) { 
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
				}
			} else {
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode = 7001;
			}
		} catch (Exception e) {
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
			// The return does not skip finally, so the listener still receives the 7002 message.
			return;
		}finally{

			if(m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);
			
		}
	
	}

	@Override
	public void parse(String a_result) throws JSONException,
			MalformedURLException, java.text.ParseException {
 
		JSONObject jsonObject = new JSONObject(a_result);
		
		int code = 0;
		
		CEDJDataBox data_box = new CEDJDataBox();
		
		if (jsonObject != null) {
			
			// error is optional here; when it is absent, this method does not set mEventMsg.
			if(jsonObject.has("error"))
				m_cmsg.mEventMsg = jsonObject.getString("error");

			code = jsonObject.getInt("code");
			m_cmsg.mEventCode = code;
			
			if(code == 200 && jsonObject.has("user")){
				
				data_box.mUser = new CEDJUser();
				
				// getJSONObject throws if user is not a JSON object, for example a string or null,
				// and excute then reports 7003. Only this nested object is passed to initWithJson.
				JSONObject verObject = jsonObject.getJSONObject("user");
				data_box.mUser.initWithJson(verObject);
				
				m_cmsg.mEventObject = data_box; 
			}
			
		}
		
		// A non-200 code leaves mEventObject unassigned and makes the event code the server's
		// value.
		if (code != 200) {
			m_cmsg.mEventCode = code;
		}
	
	}

}

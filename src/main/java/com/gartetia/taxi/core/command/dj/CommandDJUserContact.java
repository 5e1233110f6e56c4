/*
 * Posts a user_contact request and reports only a status to the listener, as one CoreMsg of event
 * type 437 with no event object. excute builds the form from the default parameters, the type
 * field and the caller's non-empty arguments, sends it, and passes a 200 body to parse. parse
 * copies the server's code and error text into the shared m_cmsg.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;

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

public class CommandDJUserContact  extends CommandBase {

	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "user_contact";
	private final int COMMAND_EVT_TYPE = 437;
	
	public CommandDJUserContact() {
		super();
	}

	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {

		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// This is an initial placeholder, replaced by the server code or by 7001, 7002 or 7003.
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
	                // Blank values are filtered out, and key order follows HashMap iteration,
	                // which is unspecified.
	                if(str_value!=null && str_value.length()>0) 
	                	m_params.add(new BasicNameValuePair(str_key, str_value));
				}
			}
			
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params,"UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			// Blocks until the response arrives; exceptions here become 7002.
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + result);
				try {
					// A malformed body, or a missing code or error key, throws, and this catch
					// reports 7003.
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
			// finally still runs and delivers the 7002 message to the listener.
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
		if (jsonObject != null) {
			
			code = jsonObject.getInt("code");
			// error is mandatory: {"code":200} on its own throws and is reported as 7003, not 200.
			m_cmsg.mEventMsg = jsonObject.getString("error");
			if(code == 200){
				m_cmsg.mEventCode = 200;
			}
			
		}
		
		// Any non-200 code, such as 404, is passed through unchanged as the event code.
		if (code != 200) {
			m_cmsg.mEventCode = code;
		}
	
	}

}

/*
 * Posts a user_cancel_order request and reports the result to the listener as one CoreMsg of event
 * type 438. excute forms the body from the default parameters, the type field and the caller's
 * non-empty arguments, sends it, and passes a 200 body to parse. parse copies code and error into
 * the shared m_cmsg. On code 200 it also attaches a driver status built from the whole response.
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

public class CommandDJUserCancelOrder  extends CommandBase {

	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "user_cancel_order";
	private final int COMMAND_EVT_TYPE = 438;
	
	public CommandDJUserCancelOrder() {
		super();
	}

	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {

		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// This value is overwritten before the listener is called, on every path that ends with a
		// result or an Exception.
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
	                if(str_value!=null && str_value.length()>0) 
	                	m_params.add(new BasicNameValuePair(str_key, str_value));
				}
			}
			
			// The form holds everything in m_params, including the type field and the caller's
			// arguments in HashMap iteration order.
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params,"UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + result);
				try {
					// Parse failures map to 7003. Request and transport failures are handled by
					// the outer catch and reported as 7002.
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
			return;
		}finally{

			// This is reached after success, 7001, 7002 and 7003 alike; a null listener simply
			// discards the result.
			if(m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);
			
		}
	
	}

	@Override
	public void parse(String a_result) throws JSONException,
			MalformedURLException, java.text.ParseException {
 
		JSONObject jsonObject = new JSONObject(a_result);
		int code = 0;
		CEDJDataBox box_data = new CEDJDataBox();
		if (jsonObject != null) {
			
			code = jsonObject.getInt("code");
			// The code is stored before error is read, but a missing error key still throws, and
			// excute then replaces the code with 7003.
			m_cmsg.mEventCode = code;
			
			m_cmsg.mEventMsg = jsonObject.getString("error");
			if(code == 200){
				box_data.mDriverStatus =  new CEDriverStatus();
				// The driver status is parsed from the full response. For example,
				// {"code":200,"error":"ok"} yields event code 200, message ok and a data box.
				box_data.mDriverStatus.initWithJson(jsonObject);
				
				m_cmsg.mEventObject = box_data;  
				m_cmsg.mEventCode = 200;
			}else{
				// Non-200 responses carry no event object, and the message is the server's error
				// text.
				m_cmsg.mEventMsg = jsonObject.getString("error");
			}
			
		}
		
		if (code != 200) {
			m_cmsg.mEventCode = code;
		}
	
	}

}

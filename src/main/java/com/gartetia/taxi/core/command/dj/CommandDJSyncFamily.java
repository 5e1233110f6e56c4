/*
 * Posts a sync_family request as a form-encoded body and reports the outcome to the listener as
 * one CoreMsg of event type 426. excute combines the default parameters, the type field and the
 * caller's non-empty arguments, sends them, and passes a 200 body to parse. parse fills the shared
 * m_cmsg with the server's code, the optional error text and, on success, a partner inside a data
 * box.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartner;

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

public class CommandDJSyncFamily extends CommandBase {

	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "sync_family";
	private final int COMMAND_EVT_TYPE = 426;
	public CommandDJSyncFamily() {
		super();
	}

	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// This is only a starting value. On every path that ends normally or with an Exception, a
		// parsed server code or 7001, 7002 or 7003 replaces it.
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
				// HashMap order is unspecified, so the order of fields in the body can vary
				// between calls. Null or empty values are dropped.
				for(Iterator<String> iter = keySet.iterator(); iter.hasNext();){  
	                Object key = iter.next();
	                Object value = a_params.get(key);
	                String str_key = key.toString();
	                String str_value = value == null ? null : value.toString();
	                if(str_value!=null && str_value.length()>0) 
	                	m_params.add(new BasicNameValuePair(str_key, str_value));
				}
			}
			
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params,"UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + result);
				try {
					// Any exception from parse, such as malformed JSON or a missing code, becomes
					// 7003. It overwrites whatever code or message parse had already set.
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
			// finally still runs after this return, so the listener also hears about failures,
			// once per call.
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
			if(jsonObject.has("error"))
				m_cmsg.mEventMsg = jsonObject.getString("error");

			// code is required. {"code":500,"error":"x"} ends as 500 with message x, while a body
			// without code makes getInt throw and ends as 7003.
			code = jsonObject.getInt("code");
			m_cmsg.mEventCode = code;
			
			if(code == 200 && jsonObject.has("family")){
				
				data_box.mPartner = new CEDJPartner();
				// The partner is built from the whole response object, not from the family value
				// alone. Without code 200 and a family key, mEventObject is left unassigned.
				data_box.mPartner.initWithJson(jsonObject);
				
				m_cmsg.mEventObject = data_box; 
			}
		}
		
		if (code != 200) {
			m_cmsg.mEventCode = code;
		}
	
	}

}

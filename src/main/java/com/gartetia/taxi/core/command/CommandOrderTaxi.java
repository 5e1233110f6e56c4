/*
 * Places a taxi order with an order_taxi request sent as a multipart POST, so a recorded voice
 * file can travel with the text fields. excute first collects defaults, the type field and
 * non-empty caller values into m_params, then copies every pair into a multipart entity, sending
 * the pair named voice as a file. The reply goes through parse, which on code 200 builds a
 * CEOrderInfo from the order, info, partner and user sub-objects. Failures map to 7002, 7001 or
 * 7003 as in the other commands, and the listener always gets one onCoreMsg call.
 */
package com.gartetia.taxi.core.command;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.entity.CEOrderInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandOrderTaxi extends CommandBase {
	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "order_taxi";
	/**
	 * Assigned to mEventType so the listener knows the reply is an order result.
	 */
	private final int    COMMAND_EVT_TYPE = 205;
	
	public CommandOrderTaxi() {
	}

	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		m_cmsg.mEventCode = 8001;	
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		String URL = "http://www.ride-service.example/api/data.php";		
		try {
			HttpPost httpRequest = new HttpPost(URL);
			// Defaults are in m_params before the type and caller pairs, and all of them become
			// multipart parts below.
			this.addDefaultData(a_coredata);
									
			// 设置请求命令
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			
			if (a_params != null) {
				// 设置其它命令参数
				Object tmp_key, tmp_value;
				String str_key, str_value;
				for (Iterator iterator = a_params.keySet().iterator(); iterator.hasNext();) {
					tmp_key = iterator.next();
					tmp_value = a_params.get(tmp_key);
					str_key = tmp_key.toString();
					str_value = tmp_value.toString();
					// Empty values are dropped here, so an empty voice path never reaches the file
					// branch.
					if (str_value != null && str_value.length() > 0)  {
						m_params.add(new BasicNameValuePair(str_key, str_value));
					}
				}//end for
			}
			
			// "voice" 参数作为音频文件上传, 其余作为文本字段
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			String value;
			// Every collected pair becomes one part, in m_params order.
			for (int index=0; index<m_params.size(); index++) {
				value =  new String(m_params.get(index).getValue().getBytes(), HTTP.UTF_8);
				// The name test ignores case, so "Voice" is also sent as a file.
				if (m_params.get(index).getName().equalsIgnoreCase("voice")) {
					// The value is treated as a local file path; FileBody reads the file when the
					// body is written during execute, so a missing file there ends as 7002.
					File file = new File(value);
					ContentBody cbFile = new FileBody(file, "audio/amr");
					entity.addPart("voice", cbFile);
				} else {
					// Other values go as UTF-8 text parts, keeping non-ASCII input readable.
					entity.addPart(m_params.get(index).getName(), new StringBody(value, Charset.forName(HTTP.UTF_8)));
				}
			}			
			httpRequest.setEntity(entity);
			
			HttpClient httpclient = new DefaultHttpClient();			
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				// Logs only the reply length.
				Log.e(TAG, "result length: " + result.length()); 
				try {
					this.parse(result);
				} catch (Exception e) {
					m_cmsg.mEventMsg    = "服务器异常,错误码:7003";
					m_cmsg.mEventCode   = 7003;
				}								
			}else{
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode = 7001;
			}	
		} catch (Exception e) {			
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
		} finally {
			if (m_delegate != null) {
				m_delegate.onCoreMsg(m_cmsg);
			}
		}
	}

	@Override
	public void parse(String jsonString)  throws JSONException,MalformedURLException,ParseException {
		JSONObject jsonObject  = new JSONObject(jsonString);
		int errorcode = 0;
		if (jsonObject != null) {			
			// A reply without "error" throws here and ends as 7003.
			m_cmsg.mEventMsg = jsonObject.getString("error");
			errorcode = jsonObject.getInt("code");
			if (errorcode == 200) {
				// Set before the order check, so a code 200 reply without "order" reports 200
				// while parse assigns no event object.
				m_cmsg.mEventCode = 200;
				
				if (jsonObject.has("order")) {
					JSONObject subObject;
										
					// Sub-objects absent from the reply leave their parts as constructed.
					CEOrderInfo orderinfo_data = new CEOrderInfo();
					if (jsonObject.has("order")) {
						subObject = jsonObject.getJSONObject("order");					
						orderinfo_data.mOrder.initWithJson(subObject);
					}
					if (jsonObject.has("info")) {
						subObject = jsonObject.getJSONObject("info");					
						orderinfo_data.mInfo.initWithJson(subObject);
					}
					if (jsonObject.has("partner")) {
						subObject = jsonObject.getJSONObject("partner");					
						orderinfo_data.mPartner.initWithJson(subObject);
					}
					if (jsonObject.has("user")) {
						subObject = jsonObject.getJSONObject("user");					
						orderinfo_data.mUser.initWithJson(subObject);
					}
					
					m_cmsg.mEventObject = orderinfo_data;
				}				
			} else {
				m_cmsg.mEventMsg = jsonObject.getString("error");
			}
		}
		if (errorcode != 200) {
			// Any server code other than 200 becomes the event code, e.g. 500 stays 500.
			m_cmsg.mEventCode = errorcode;
		}
	}

}

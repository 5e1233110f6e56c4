/*
 * Uploads a client log to the server as a multipart POST and reports the outcome to a listener as
 * a CoreMsg of event type 207. Default fields, the "client_log" type and every non-empty caller
 * parameter are gathered into m_params, then turned into form parts, with the "log" parameter sent
 * as a file. The listener is called exactly once from the finally block. The code starts at 8001
 * and becomes 7001 for a non-200 HTTP status, 7002 for any failure while building or sending, 7003
 * when the reply cannot be parsed, or the server's own code otherwise.
 */
package com.gartetia.taxi.core_pc.command_pc;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandClientLog_PC extends CommandBase {
	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "client_log";
	private final int COMMAND_EVT_TYPE = 207;
	public CommandClientLog_PC() {
		
	}

	public void excute(final CoreMsgListener a_delegate, final CoreData a_coredata, final HashMap<String, String> a_params) {
		m_delegate  = a_delegate;
		m_cmsg = new CoreMsg();
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;

		try {
			HttpPost httpRequest = new HttpPost("http://carpool.example/api/data.php");
			addDefaultData(a_coredata);
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			
			//解析参数
			if(a_params != null) {
				// Empty values are skipped, so a parameter mapped to "" never reaches the server.
				for(Object obj:a_params.keySet()){
					Object value = a_params.get(obj);	
					String str_key = obj.toString();
					String str_value = value.toString();
					//过滤空值参数
					if(str_value != null && str_value.length() > 0) {
						m_params.add(new BasicNameValuePair(str_key, str_value));
					}
				}
			}
			Log.e(TAG, "params: " + m_params.toString());
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			for(int i = 0; i < m_params.size(); i++) {
				// The value is turned to bytes in the platform default charset and read back as
				// UTF-8 before becoming a part.
				String temp = new String(m_params.get(i).getValue().getBytes(), "UTF-8");
				// log 参数的值是日志文件路径
				if(m_params.get(i).getName().equalsIgnoreCase("log")) {
					File file = new File(temp);
					ContentBody cbFile = new FileBody(file, "text/plain");
					entity.addPart("log", cbFile);
				}
				else {
					entity.addPart(m_params.get(i).getName(), new StringBody(temp,Charset.forName("UTF-8")));
				}
			}
			
			httpRequest.setEntity(entity);			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			
			// 如果返回状态为200,则读取返回过来的数据  
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + result);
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
	 * Expects "error" and "code" keys; a missing one throws, which excute reports as 7003. A
	 * server code of 200 leaves no result object; any other code, e.g. 403, becomes mEventCode
	 * with the server's error text as the message.
	 */
	public void parse(String a_json) throws JSONException, MalformedURLException, ParseException {
		JSONObject obj_json = new JSONObject(a_json);
		int code = 0;
		if(obj_json != null) {			
			m_cmsg.mEventMsg = obj_json.getString("error");
			code = obj_json.getInt("code");
			if(code == 200) {
				m_cmsg.mEventObject = null;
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
}

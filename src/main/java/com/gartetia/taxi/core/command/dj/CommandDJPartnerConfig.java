/*
 * Requests the partner_config settings with a URL-encoded form POST and reports them to a listener
 * through one CoreMsg. excute builds m_params from the shared parameters, the command type and the
 * caller's non-empty values, posts them, and passes an HTTP 200 body to parse. Network errors,
 * other statuses and parse failures become codes 7002, 7001 and 7003. parse takes the message from
 * the server's error field and, on code 200, attaches a CEDJDataBox whose mPartnerConfig is filled
 * from the whole response. The finally block calls the listener whatever happened.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartnerConfig;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandDJPartnerConfig extends CommandBase {

	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "partner_config";
	private final int COMMAND_EVT_TYPE = 424;

	public CommandDJPartnerConfig() {

	}

	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// Starting code only; each outcome below replaces it.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		try {
			HttpPost httpRequest = new HttpPost("https://www.service.example/api/data.php");
			// 添加公共参数
			addDefaultData(a_coredata);
			// 根据接口添加专用参数
			// 注意这里的参数名
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			// Blank values are skipped; a caller key named type becomes a second type pair instead
			// of overriding the one above.
			if (a_params != null) {
				Iterator iter = a_params.keySet().iterator();
				while (iter.hasNext()) {
					Object key = iter.next();
					Object val = a_params.get(key);
					String key_s = key.toString();
					String val_s = val.toString();
					if (val_s == null || val_s.length() <= 0) {
						continue;
					}
					m_params.add(new BasicNameValuePair(key_s, val_s));
				}
			}
			// 注意此处使用NameValuePair作为参数对象
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params,
					HTTP.UTF_8));

			HttpClient httpclient = new DefaultHttpClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// HttpStatus.SC_OK表示连接成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得返回的字符串
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + strResult);
				try {
					// Only a 200 status gets here; any exception from parse, such as a missing
					// code or error key, becomes 7003.
					parse(strResult);
				} catch (Exception e) {
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
				}

			} else {
				// Other statuses give 7001 and the body is never read.
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode = 7001;
			}
		} catch (Exception e) {
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
		} finally {
			// Runs on every path, giving the listener one callback on the calling thread.
			if (m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);
		}
	}

	@Override
	public void parse(String responsBody) throws JSONException,
			MalformedURLException, ParseException {

		JSONObject jsonMainobject = new JSONObject(responsBody);
		// getInt either sets resp_code or throws, so the check below always leaves the server's
		// own code in place when it isn't 200, e.g. 403 stays 403 with no data box.
		int resp_code = 0;
		CEDJDataBox box_data = new CEDJDataBox();
		if (jsonMainobject != null) {
			m_cmsg.mEventMsg = jsonMainobject.getString("error");
			resp_code = jsonMainobject.getInt("code");
			if(resp_code == 200) {
				box_data.mPartnerConfig = new CEDJPartnerConfig();
				// The top-level object itself is passed, not a nested one, so CEDJPartnerConfig
				// reads its fields beside code and error.
				box_data.mPartnerConfig.initWithJson(jsonMainobject);
				m_cmsg.mEventObject = box_data;
				m_cmsg.mEventCode = 200;
			} else {
				m_cmsg.mEventMsg = jsonMainobject.getString("error");
			}
		}
		if(resp_code != 200) {
			m_cmsg.mEventCode = resp_code;
		}
	}
}

/*
 * Posts a "register" form request and reports the result as a CoreMsg whose payload, on success,
 * is a CETYDataBox holding the returned user. excute sets up m_cmsg and m_params, sends the
 * request on the calling thread, and hands a 200 body to parse. parse writes code, message and
 * user into the same m_cmsg, which the finally block passes to the listener in every case.
 */
package com.gartetia.taxi.core.command.ty;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.tyentity.CETYDataBox;
import com.gartetia.taxi.core.tyentity.CETYUser;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandTYUserRegister extends CommandBase {
	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "register";
	/**
	 * Event type 602 marks replies from this command in mEventType.
	 */
	private final int COMMAND_EVT_TYPE = 602;

	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;

		try {
			HttpPost httpRequest = new HttpPost("http://api.service.example/api/data.php");
			addDefaultData(a_coredata);
			// The type field follows whatever addDefaultData placed in m_params, and caller
			// entries come after it.
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			if (a_params != null) {
				Iterator it = a_params.keySet().iterator();
				while (it.hasNext()) {
					Object key = (Object) it.next();
					Object value = a_params.get(key);
					String str_key = key.toString();
					String str_value = value.toString();
					// Blank values are left out, so an entry like "memo" -> "" never reaches the
					// server.
					if (str_value != null && str_value.length() > 0) {
						m_params.add(new BasicNameValuePair(str_key, str_value));
					}
				}
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params, "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + result);
				try {
					this.parse(result);
				} catch (Exception e1) {
					// 7003 means the server answered 200 but the body could not be parsed.
					m_cmsg.mEventMsg = "\u670d\u52a1\u5668\u5f02\u5e38,\u9519\u8bef\u7801:7003";
					m_cmsg.mEventCode = 7003;
				}
			} else {
				m_cmsg.mEventMsg = "\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5,\u9519\u8bef\u7801:7001";
				m_cmsg.mEventCode = 7001;
			}

		} catch (Exception e1) {
			// 7002 covers exceptions from building, sending or reading; the finally block still
			// notifies the listener despite the return.
			m_cmsg.mEventMsg = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
			m_cmsg.mEventCode = 7002;
			return;
		} finally {
			if (m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);
		}

	}

	@Override
	public void parse(String a_result) throws JSONException, MalformedURLException, ParseException {
		JSONObject jobject = new JSONObject(a_result);
		int code = 0;
		CETYDataBox data_box = new CETYDataBox();
		if (jobject != null) {
			// Unlike "code", "error" is optional here, and mEventMsg keeps its previous value when
			// it is absent.
			if (jobject.has("error")) {
				m_cmsg.mEventMsg = jobject.getString("error");
			}
			code = jobject.getInt("code");
			m_cmsg.mEventCode = code;
			// The user payload is built only when both conditions hold. {"code":200} alone yields
			// code 200 with no mEventObject set, and a non-200 code never attaches a user even if
			// one is sent.
			if (code == 200 && jobject.has("user")) {
				data_box.mUser = new CETYUser();
				JSONObject verObject = jobject.getJSONObject("user");
				data_box.mUser.initWithJson(verObject);
				m_cmsg.mEventObject = data_box;
			}
		}
		if (code != 200) {
			m_cmsg.mEventCode = code;
		}
	}
}

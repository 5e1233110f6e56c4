/*
 * Sends a cash_coupon request and reports whether the server accepted it, through one CoreMsg
 * passed to a listener. excute assembles a form-encoded POST from addDefaultData, the type field
 * and the caller's non-empty parameters, posts it and waits for the reply, then passes an HTTP 200
 * body to parse. A thrown exception, another status and a parse failure are reported as 7002, 7001
 * and 7003. parse copies the server's code and error text into m_cmsg and attaches an empty
 * CEDJDataBox on success.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;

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

public class CommandDJCashCoupon extends CommandBase {

	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "cash_coupon";
	private final int COMMAND_EVT_TYPE = 418;

	public CommandDJCashCoupon() {

	}

	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		CoreMsg cmsg = new CoreMsg();
		m_cmsg = cmsg;
		m_cmsg.mEventCode = 7001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;

		try {

			String sRequestUrl = "https://api.service.example/api/data.php";
			HttpPost httpRequest = new HttpPost(sRequestUrl);
			addDefaultData(a_coredata);
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			if (a_params != null) {
				Iterator<String> itr = a_params.keySet().iterator();
				while (itr.hasNext()) {
					Object key = itr.next();
					Object value = a_params.get(key);
					String str_key = key.toString();
					String str_value = value.toString();
					// Empty values are skipped, so a key mapped to "" is not sent at all; a null
					// value makes toString throw, giving 7002.
					if (str_value != null && str_value.length() > 0) {
						m_params.add(new BasicNameValuePair(str_key, str_value));
					}
				}
			}
			httpRequest
					.setEntity(new UrlEncodedFormEntity(m_params, "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				// The raw body is logged before parsing, so it is visible even when parsing then
				// fails with 7003.
				Log.e(TAG, "result: " + strResult);
				try {
					parse(strResult);
				} catch (Exception ex) {
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
				}
			} else {
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode = 7001;
			}
		} catch (Exception ex) {
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
		} finally {
			if (m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);
		}
	}

	public void parse(String jsonString) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = 0;
		CEDJDataBox box_data = new CEDJDataBox();
		if (jsonObject != null) {
			// A reply without "code" or "error" throws here and reaches the listener as 7003.
			code = jsonObject.getInt("code");
			m_cmsg.mEventCode = code;
			m_cmsg.mEventMsg = jsonObject.getString("error");
			// No reply data is copied into the box, so a 200 tells the caller only that the
			// request succeeded; on other codes the server's code stays and no event object is set
			// here.
			if (code == 200) {
				m_cmsg.mEventObject = box_data;
			} else {
				m_cmsg.mEventMsg = jsonObject.getString("error");
			}
		}
	}

}

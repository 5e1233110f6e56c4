/*
 * Logs a partner in with a URL-encoded form POST and reports the partner record and its token to a
 * listener through one CoreMsg. excute gathers the shared parameters, the command type and the
 * caller's non-empty values into m_params, posts them, and gives an HTTP 200 body to parse.
 * Network errors, other statuses and parse failures become 7002, 7001 and 7003. parse builds a
 * CEDJPartner from the partner object and the uid field when the server's code is 200 or 8009. The
 * listener is called from the finally block whatever happened.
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

public class CommandDJPartnerLogin extends CommandBase {

	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "partner_login";
	private final int COMMAND_EVT_TYPE = 401;

	public CommandDJPartnerLogin() {

	}

	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// Starting code only; each outcome below overwrites it.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		try {
			HttpPost httpRequest = new HttpPost("https://www.service.example/api/data.php");
			// 添加公共参数
			addDefaultData(a_coredata);
			// 根据接口添加专用参数
			// 注意这里的参数名
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			// Blank values are skipped; a caller key named type is sent as a second type pair
			// beside the one above.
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
				// the response carries the login token, so only its size is logged
				Log.e(TAG, "result length: " + strResult.length());
				try {
					parse(strResult);
				} catch (Exception e) {
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
				}

			} else {
				// Any status other than 200 gives 7001 without reading the body.
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode = 7001;
			}
		} catch (Exception e) {
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
		} finally {
			// Runs on every path, so the listener gets one callback on the calling thread.
			if (m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);
		}
	}

	@Override
	public void parse(String responsBody) throws JSONException,
			MalformedURLException, ParseException {
		// 驾驶员信息: { "code" : 200, "error" : "", "partner" : %json partner,
		// "uid" : token}
		JSONObject jsonMainobject = new JSONObject(responsBody);
		int resp_code = 0;
		CEDJDataBox box_data = new CEDJDataBox();
		if (jsonMainobject != null) {
			m_cmsg.mEventMsg = jsonMainobject.getString("error");
			resp_code = jsonMainobject.getInt("code");
			// Code 8009 is handled like 200: the partner and token are attached, and the event
			// code is set to 200 here but then reset to 8009 by the check below, so the listener
			// sees 8009 together with the data box.
			if (resp_code == 200 || resp_code == 8009) {
				CEDJPartner partner_data = new CEDJPartner();
				// On these codes partner and uid must both be present; a missing one throws, and
				// excute reports 7003.
				JSONObject dataObject = jsonMainobject.getJSONObject("partner");
				partner_data.initWithJson(dataObject);
				partner_data.mToken = jsonMainobject.getString("uid");
				box_data.mPartner = partner_data;
				m_cmsg.mEventObject = box_data;
				m_cmsg.mEventCode = 200;
			} else {
				m_cmsg.mEventMsg = jsonMainobject.getString("error");
			}
		}
		if (resp_code != 200) {
			m_cmsg.mEventCode = resp_code;
		}

	}
}

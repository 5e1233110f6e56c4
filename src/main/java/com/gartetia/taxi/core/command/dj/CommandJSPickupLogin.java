/*
 * Logs a pickup partner in through the "pickup_login" request: excute posts the default fields
 * plus the caller's non-empty parameters, and parse builds a CEDJPartner from the reply's
 * "partner" object, with its token taken from the reply's "uid". The result goes into one CoreMsg
 * with event type 501, which is handed to the listener in the finally block on success and failure
 * alike. Codes 200 and 8009 both put a partner in the message; any other server code yields only
 * the code and the error text.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandJSPickupLogin extends CommandBase {
	
	private final String TAG = this.getClass().getSimpleName();
	
	private final String COMMAND_TYPE = "pickup_login";
	private final int COMMAND_EVT_TYPE = 501;
	
	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// 8001 is only the starting code; the parse result and each caught failure below replace
		// it.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;

		try {
			HttpPost httpRequest = new HttpPost("https://api.service.example/api/data.php");
			addDefaultData(a_coredata);
			
			m_params.add(new BasicNameValuePair("type", "pickup_login"));
			// Empty-valued entries are dropped before encoding, so a blank field is absent from
			// the form rather than sent empty.
			if (a_params!=null) {
				Iterator it = a_params.keySet().iterator();
				while (it.hasNext()) {
					Object key = it.next();
					Object value =a_params.get(key);
					String str_key=key.toString();
					String str_value=value.toString();
					if (str_value==null || str_value.length()<=0) {
						continue;
					}
					m_params.add(new BasicNameValuePair(str_key, str_value));
				}

			}
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params,
					"UTF-8"));

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest); // 取得HttpResponse
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				// 响应中含登录 uid, 不输出原文
				Log.e(TAG, "result length: " + result.length());
				// 取得返回的字符串
				try { 
					parse(result);
				} catch (Exception e) {
					// Reached when the reply is not JSON, or lacks "error" or "code", or for a
					// 200/8009 reply lacks "partner" or "uid"; the message then carries 7003 and
					// no partner.
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
				}
			} else {
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
				// Any HTTP status but 200 is reported as 7001 without the body being read.
				m_cmsg.mEventCode = 7001;
			}
		} catch (Exception e) {
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
		} finally {
			
			if (m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);
		}
	}
	
	public void parse(String jsonString) throws JSONException, MalformedURLException, ParseException {


		JSONObject jsonObject = new JSONObject(jsonString);

		int code = 0;
		CEDJDataBox box_data = new CEDJDataBox();
		if(jsonObject != null) {
			
			m_cmsg.mEventMsg = jsonObject.getString("error");
			
			code = jsonObject.getInt("code");
			// 8009 (a frozen account) is parsed like 200; the code is set back to 8009 below, so
			// listeners see 8009 with the partner.
			if(code == 200 || code == 8009) {

				CEDJPartner partner_data = new CEDJPartner();

				// For both accepted codes "partner" must be a JSON object at the top level of the
				// reply.
				JSONObject dataObject = jsonObject.getJSONObject("partner");
				partner_data.initWithJson(dataObject);

				// The token comes from the reply's top-level "uid", not from the partner object,
				// and is set after initWithJson has run.
				partner_data.mToken = jsonObject.getString("uid");

				box_data.mPartner = partner_data;
				
				m_cmsg.mEventObject = box_data;
				m_cmsg.mEventCode = 200;
			} else {
					m_cmsg.mEventMsg = jsonObject.getString("error");
			}
		}

		// Any code but 200 is passed on; mEventObject stays null except for 8009.
		if (code != 200) {
			m_cmsg.mEventCode = code;
		}
	}

}

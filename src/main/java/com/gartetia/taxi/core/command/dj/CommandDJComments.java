/*
 * Requests comments with a comments command and delivers them in a CEDJDataBox to a listener.
 * excute posts the default, type and caller's non-empty parameters as a UTF-8 form and passes an
 * HTTP 200 body to parse. It reports a failed parse as 7003, another status as 7001 and a thrown
 * exception as 7002. parse reads the server's code and error text into the shared m_cmsg and, on
 * success, builds one CEDJComment per element of the comments array. The finally block hands
 * m_cmsg to the listener once when one is set.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJComment;
import com.gartetia.taxi.core.djentity.CEDJDataBox;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandDJComments extends CommandBase {

	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "comments";
	private final int COMMAND_EVT_TYPE = 417;

	public CommandDJComments() {

	}

	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		CoreMsg cmsg = new CoreMsg();
		m_cmsg = cmsg;
		m_cmsg.mEventCode = 8001;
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
					// Empty values are not sent; a null value makes toString throw and ends as
					// 7002.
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
				// The raw body is logged before parsing, so it shows even when parse then fails.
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
		CEDJDataBox data_box = new CEDJDataBox();
		if (jsonObject != null) {
			// "error" is required and read before "code", so a reply lacking it is reported as
			// 7003.
			m_cmsg.mEventMsg = jsonObject.getString("error");
			
			code = jsonObject.getInt("code");
			if (code == 200) {
				// On success the comments key is optional: without it mCommentList is not assigned
				// here. With it the list is created first, so an empty string or an empty array
				// yields an empty list.
				if (jsonObject.has("comments")) {
					data_box.mCommentList = new ArrayList<CEDJComment>();
					String dataArrayString = jsonObject.getString("comments");
					if (dataArrayString.length() > 0) {
						JSONArray dataArray = new JSONArray(dataArrayString);
						int cnt = dataArray.length();
						if (cnt > 0) {
							for (int i = 0; i < cnt; i++) {
								CEDJComment comment_data = new CEDJComment();
								// Each element must be a JSON object; getJSONObject throws
								// otherwise, the whole parse fails and the listener gets 7003 with
								// no comments.
								comment_data.initWithJson(dataArray.getJSONObject(i));
								data_box.mCommentList.add(comment_data);
							}
						}
					}
				}
				// The box is attached on every 200 reply, so a reply with two comment objects
				// delivers a list of two entries.
				m_cmsg.mEventObject = data_box;
				m_cmsg.mEventCode = 200;
			} else {
				// On other codes the server's code and error text are kept and no event object is
				// set.
				m_cmsg.mEventMsg = jsonObject.getString("error");
			}
		}
		if (code != 200) {
			m_cmsg.mEventCode = code;
		}
	}

}

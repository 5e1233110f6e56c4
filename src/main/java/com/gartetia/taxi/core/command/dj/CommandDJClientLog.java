/*
 * Uploads a client log file to the server as a client_log request and reports the reply to a
 * listener. excute gathers the default, type and caller parameters into m_params like the other
 * commands. It then sends them as a multipart body instead of a form, so the entry named log can
 * be attached as a file. An HTTP 200 reply goes to parse, which records the server's code and
 * error text and, when the reply has a bridge object, attaches it as a CEDJBridge. When a listener
 * is set, the finally block hands it m_cmsg on every path.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJBridge;
import com.gartetia.taxi.core.entity.CEPartner;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;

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

public class CommandDJClientLog extends CommandBase {

	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "client_log";
	private final int COMMAND_EVT_TYPE = 421;

	public CommandDJClientLog() {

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

			// 添加请求参数
			addDefaultData(a_coredata);
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));

			// 添加其他参数
			if (a_params != null) {
				Iterator<String> itr = a_params.keySet().iterator();
				while (itr.hasNext()) {
					Object key = itr.next();
					Object value = a_params.get(key);
					String str_key = key.toString();
					String str_value = value.toString();
					// Empty values are skipped, so an empty log path adds no file part; a null
					// value throws and ends as 7002.
					if (str_value != null && str_value.length() > 0) {
						m_params.add(new BasicNameValuePair(str_key, str_value));
					}
				}
			}

			// Logs every parameter, including the defaults, before the multipart body is built.
			Log.e(TAG, "params: " + m_params.toString());
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// Each pair becomes one part named after its key. The log check ignores case, so a key
			// "LOG" is also sent as a file, but under the part name log.
			for (int index = 0; index < m_params.size(); index++) {

				String value = new String(m_params.get(index).getValue()
						.getBytes(), "UTF-8");
						// the "log" parameter holds a file path and is uploaded as a file part
						if (m_params.get(index).getName()
								.equalsIgnoreCase("log")) {
							// FileBody reads the file only when the request is written, so a
							// failure to read it surfaces from execute and is reported as 7002.
							File file = new File(value);
							ContentBody cbFile = new FileBody(file, "text/plain");
							reqEntity.addPart("log", cbFile);

						} else {
							// Every other value is sent as a UTF-8 text part.
							reqEntity.addPart(m_params.get(index).getName(),
									new StringBody(value, Charset
											.forName("UTF-8")));
						}
			}
			
			httpRequest.setEntity(reqEntity);

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Only HTTP 200 reaches parse; any other status is reported as 7001.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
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
		CEPartner ce_partner = new CEPartner();
		if (jsonObject != null) {

			// The error text is read before the code, so a reply without "error" fails to parse
			// and is reported as 7003 even when its code is 200.
			m_cmsg.mEventMsg = jsonObject.getString("error");
			code = jsonObject.getInt("code");
			if (code == 200) {
				// A success without a bridge key delivers a null event object; with one, the
				// nested object is parsed into a CEDJBridge, and a bridge value that is not an
				// object fails as 7003.
				m_cmsg.mEventObject = null;
				m_cmsg.mEventCode = 200;

				if (jsonObject.has("bridge")) {
					CEDJBridge ce_bridge = new CEDJBridge();
					JSONObject bridge_object = jsonObject.getJSONObject("bridge");
					ce_bridge.initWithJson(bridge_object);
					m_cmsg.mEventObject = ce_bridge;
				}

			} else {
				m_cmsg.mEventMsg = jsonObject.getString("error");
			}
		}

		// For any code but 200 the server's value is what the listener receives, together with its
		// error text.
		if (code != 200) {
			m_cmsg.mEventCode = code;
		}

	}

}

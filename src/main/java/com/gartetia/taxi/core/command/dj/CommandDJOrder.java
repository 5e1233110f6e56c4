/*
 * Sends an order_taxi request as a multipart POST and reports the outcome to a listener through a
 * single CoreMsg. excute fills m_params with the shared parameters, the command type and the
 * caller's non-empty values, and turns a parameter named voice into an AMR file upload. It then
 * posts the form and hands an HTTP 200 body to parse. parse copies the server's code and error
 * text into the same CoreMsg and, on code 200, attaches a CEDJDataBox holding the order details.
 * The listener is called from the finally block whatever happened.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;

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

public class CommandDJOrder extends CommandBase {

	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "order_taxi";
	/**
	 * Stamped on the CoreMsg in excute so listeners can tell this command's results from other
	 * commands'.
	 */
	private final int COMMAND_EVT_TYPE = 414;

	public CommandDJOrder() {

	}

	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// 8001 is only a starting code; the success, HTTP-error, parse-error and network-error
		// paths each overwrite it.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		try {
			HttpPost httpRequest = new HttpPost("https://www.service.example/api/data.php");
			// 添加公共参数
			addDefaultData(a_coredata);
			// 根据接口添加专用参数
			// 注意这里的参数名
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			// Empty values are dropped, so blank fields are never sent; a caller key named type is
			// added as a second type pair next to the one above rather than replacing it.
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

			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			for (int loop = 0; loop < m_params.size(); loop++) {
				// 重新编码
				String val = new String(m_params.get(loop).getValue()
						.getBytes(), "UTF-8");
				// A voice parameter, matched ignoring case, holds a local file path rather than
				// text, and the file is sent as an audio/amr part named voice; every other pair
				// becomes a UTF-8 text part under its own name.
				if (m_params.get(loop).getName().equalsIgnoreCase("voice")) {
					File file = new File(val);
					ContentBody cbFile = new FileBody(file, "audio/amr");
					entity.addPart("voice", cbFile);

				} else {
					entity.addPart(
							m_params.get(loop).getName(),
							new StringBody(val, Charset.forName(HTTP.UTF_8))
							);
				}
			}
			httpRequest.setEntity(entity);
			HttpClient httpclient = new DefaultHttpClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// HttpStatus.SC_OK表示连接成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得返回的字符串
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + strResult);
				// Only a 200 status reaches here; parse throwing, for a non-JSON body or a missing
				// code or error key, turns the result into 7003.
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
			// Failures while building or sending the request, including network errors, end here
			// as 7002.
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
		} finally {
			// Runs on every path, so the listener gets one callback on the calling thread; with a
			// null listener the result is dropped.
			if (m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);
		}
	}

	@Override
	public void parse(String responsBody) throws JSONException,
			MalformedURLException, ParseException {
//		code=200
//		order : % 订单详情
//		info : % 超时信息等
//		partner : % 司机资料
//		user : % 乘车人资料

		JSONObject jsonMainobject = new JSONObject(responsBody);
		// The server's code is copied at once, so {"code":8009,"error":"busy"} yields event code
		// 8009, message busy and no data box.
		int resp_code = 0;
		if (jsonMainobject != null) {
			resp_code = jsonMainobject.getInt("code");
			m_cmsg.mEventCode = resp_code;
			m_cmsg.mEventMsg = jsonMainobject.getString("error");
			CEDJDataBox data_box = new CEDJDataBox();
			// On success each of the four sections order, info, partner and user is optional; a
			// missing one leaves the matching member of the new CEDJOrderInfo as it was
			// constructed.
			if (resp_code == 200) {
				data_box.mUserOrder = new CEDJOrderInfo();
				JSONObject object = null;
				if (jsonMainobject.has("order")) {
					object = jsonMainobject.getJSONObject("order");
					data_box.mUserOrder.mOrder.initWithJson(object);
				}
				if (jsonMainobject.has("info")) {
					object = jsonMainobject.getJSONObject("info");
					data_box.mUserOrder.mInfo.initWithJson(object);
				}
				if (jsonMainobject.has("partner")) {
					object = jsonMainobject.getJSONObject("partner");
					data_box.mUserOrder.mPartner.initWithJson(object);
				}
				if (jsonMainobject.has("user")) {
					object = jsonMainobject.getJSONObject("user");
					data_box.mUserOrder.mUser.initWithJson(object);
				}
				
				// The server's error text also travels inside the data box, so a consumer holding
				// only the box still sees it.
				data_box.mMessage = m_cmsg.mEventMsg;
				m_cmsg.mEventObject = data_box;
			} else {
				m_cmsg.mEventMsg = jsonMainobject.getString("error");
			}
		}
		if (resp_code != 200) {
			m_cmsg.mEventCode = resp_code;
		}

	}
}

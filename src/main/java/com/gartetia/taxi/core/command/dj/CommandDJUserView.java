/*
 * Runs the "user_view" request synchronously: excute posts the default fields plus the caller's
 * non-empty parameters as a UTF-8 form to the data endpoint, then parse turns the JSON reply into
 * a CEDJDataBox of paging totals, an order list and an optional single order. Every outcome is
 * written into one CoreMsg with event type 428, and the finally block hands that message to the
 * listener once, if a listener is set, whether the call succeeded or failed. Failure messages
 * carry a box from getObjectWithType that holds only the caller's "action".
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;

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

public class CommandDJUserView extends CommandBase {
	
	private final String TAG = this.getClass().getSimpleName();
	
	private final String COMMAND_TYPE = "user_view";
	private final int COMMAND_EVT_TYPE = 428;
	
	/**
	 * Holds the caller's parameter map from the latest excute call; getObjectWithType reads its
	 * "action" entry when it builds failure replies.
	 */
	private HashMap<String, String> back_params = new HashMap<String, String>();
	
	
	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// 8001 is only the starting code: the success path and each caught failure below replace
		// it.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		
		back_params = a_params;
		try {
			HttpPost httpRequest = new HttpPost("https://api.service.example/api/data.php");
			addDefaultData(a_coredata);

			m_params.add(new BasicNameValuePair("type", "user_view"));    //该处修改对应的 type
			
			// Entries with an empty value are skipped, so a blank field is absent from the form
			// rather than sent empty; a caller key named "type" is appended as a second field, not
			// in place of the one above.
			if (a_params != null) {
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
			// Connect and read waits are each capped at 10000 ms; a timeout throws and lands in
			// the outer catch as code 7002.
			httpclient.getParams().setParameter("http.connection.timeout", 10000);	//10s
			httpclient.getParams().setParameter("http.socket.timeout", 10000);    //10s
			HttpResponse httpResponse = httpclient.execute(httpRequest); // 取得HttpResponse
			// Only an HTTP 200 body is parsed; any other status becomes 7001 without the body
			// being read.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + result);
				// 取得返回的字符串
				try { 
					parse(result);
				} catch (Exception e) {
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
					m_cmsg.mEventObject = getObjectWithType();
				}
			} else {
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode = 7001;
				m_cmsg.mEventObject = getObjectWithType();
			}
		} catch (Exception e) {
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
			m_cmsg.mEventObject = getObjectWithType();
		} finally {
			
			// Runs on every path, so the listener is called once per excute, on the calling
			// thread, after the HTTP request has finished.
			if (m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);
		}
	}
	
	/**
	 * Builds the failure payload: an empty box whose mAction is the caller's "action" value when
	 * one was given, otherwise left at the box's default.
	 */
	private CEDJDataBox getObjectWithType() {
		CEDJDataBox data_back = new CEDJDataBox();

		//将为处理完的数据进行包装返回
		if (back_params != null && back_params.containsKey("action")) {
			data_back.mAction = back_params.get("action");
		}

		return data_back;
	}
	
	/**
	 * Needs top-level "error" and "code", or it throws and excute reports 7003. On 200 it fills
	 * the box and sets code 200; on any other code, e.g. 401, mEventCode becomes 401, the server's
	 * "error" text stays as the message, and the object is the getObjectWithType box.
	 */
	public void parse(String jsonString) throws JSONException, MalformedURLException, ParseException {


		JSONObject jsonObject = new JSONObject(jsonString);

		int code = 0;
		CEDJDataBox data_box = new CEDJDataBox();		//达家返回数据盒子
		if(jsonObject != null) {

			m_cmsg.mEventMsg = jsonObject.getString("error");
			
			code = jsonObject.getInt("code");

			if(code == 200) {

				//服务端返回的数据集合
				ArrayList<CEDJOrderInfo> arrOrder = null;

				if (jsonObject.has("page")) {
					data_box.mPage = jsonObject.getLong("page");
				}
				if (jsonObject.has("total")) {
					data_box.mTotal = jsonObject.getLong("total");
				}
				if (jsonObject.has("total_page")) {
					data_box.mPageTotal = jsonObject.getLong("total_page");
				}
				if (jsonObject.has("money")) {
					data_box.mMoney = jsonObject.getDouble("money");
				}

				// "orders" is read as a string and reparsed as an array: an empty string leaves
				// mUserOrderList null, "[]" gives an empty list, and each element needs "order",
				// "info" and "partner" objects or the whole reply fails as 7003.
				if(jsonObject.has("orders")) {

					String dataArrayString = jsonObject.getString("orders");
					if(dataArrayString.length() > 0) {

						JSONArray dataArray = new JSONArray(dataArrayString);
						arrOrder = new ArrayList<CEDJOrderInfo>();

						int cnt = dataArray.length();
						if(cnt > 0) {

							for(int i =0; i<cnt; i++) {

								CEDJOrderInfo data = new CEDJOrderInfo();
								data.mOrder.initWithJson(dataArray.getJSONObject(i).getJSONObject("order"));
								data.mInfo.initWithJson(dataArray.getJSONObject(i).getJSONObject("info"));
								data.mPartner.initWithJson(dataArray.getJSONObject(i).getJSONObject("partner"));

								arrOrder.add(data);
							}
						}
					}
				}

				data_box.mUserOrderList = arrOrder;

				// On success the action comes from the reply, not from the caller's parameters as
				// it does on failure.
				if(jsonObject.has("action")) {
					String str_action = jsonObject.getString("action");
					data_box.mAction = str_action;
				}

				// A top-level "order" means a single-order reply, so "info" and "partner" must
				// then also be top-level objects, or getJSONObject throws.
				if(jsonObject.has("order")) {
					CEDJOrderInfo data = new CEDJOrderInfo();
					data.mOrder.initWithJson(jsonObject.getJSONObject("order"));
					data.mInfo.initWithJson(jsonObject.getJSONObject("info"));
					data.mPartner.initWithJson(jsonObject.getJSONObject("partner"));

					data_box.mOrderDetail = data;
				}


				m_cmsg.mEventObject = data_box;
				m_cmsg.mEventCode = 200;

			} else {
				
					m_cmsg.mEventMsg = jsonObject.getString("error");
			}
		}

		if (code != 200) {
			m_cmsg.mEventCode = code;
			m_cmsg.mEventObject = getObjectWithType();
		}
	}

}

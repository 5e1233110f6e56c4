/*
 * Fetches the order list with a check_order request and delivers it to a listener inside a
 * CEDJDataBox. excute posts the default, type and caller parameters as a UTF-8 form, and only an
 * HTTP 200 body is passed to parse. The shared m_cmsg carries the event type, code and message,
 * and the finally block hands it to the listener when one is set. parse turns each element of the
 * reply's orders array into a CEDJOrderInfo and stores the list in the box.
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

public class CommandDJCheckOrder extends CommandBase {

	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "check_order";
	private final int COMMAND_EVT_TYPE = 407;

	public CommandDJCheckOrder() {

	}
	
    
	@Override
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
					// Empty values are not sent; a null value makes toString throw, which the
					// outer catch reports as 7002.
					if (str_value != null && str_value.length() > 0) {
						m_params.add(new BasicNameValuePair(str_key, str_value));
					}
				}
			}	
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params, "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// A status other than 200 gives 7001 without parsing; any exception while building,
			// sending or reading gives 7002.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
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

	@Override
	public void parse(String jsonString) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = 0;
		CEDJDataBox box_data = new CEDJDataBox();
		if (jsonObject != null) {
			// Both "code" and "error" must be present, or the JSONException becomes 7003 in
			// excute.
			code = jsonObject.getInt("code");
			m_cmsg.mEventMsg = jsonObject.getString("error");
            m_cmsg.mEventCode = code;
			// On a non-200 code the server's code and error text are kept and no event object is
			// set here.
			if (code == 200) {
				ArrayList<CEDJOrderInfo> arrOrder = new ArrayList<CEDJOrderInfo>();
				// On success "orders" must be present, otherwise getString throws and the listener
				// gets 7003; its text is parsed again as a JSON array.
				String dataArrayString = jsonObject.getString("orders");
				// An empty orders string skips parsing and leaves the list empty, so every success
				// carries a non-null mOrderList.
				if (dataArrayString.length() > 0) {
					JSONArray dataArray = new JSONArray(dataArrayString);
					int cnt = dataArray.length();
					if (cnt > 0) {
						for (int i = 0; i < cnt; i++) {
							CEDJOrderInfo data = new CEDJOrderInfo();
							// The same array element is passed to all four parts of the
							// CEDJOrderInfo; an element that is not a JSON object throws and fails
							// the whole parse as 7003. For orders holding two objects, the list
							// ends with two entries.
							data.mOrder.initWithJson(dataArray.getJSONObject(i));
							data.mInfo.initWithJson(dataArray.getJSONObject(i));
							data.mPartner.initWithJson(dataArray.getJSONObject(i));
							data.mUser.initWithJson(dataArray.getJSONObject(i));
							arrOrder.add(data);
						}
					}
				}
				
				box_data.mOrderList = arrOrder;
				
				m_cmsg.mEventObject = box_data;
			}
		}
	}

}

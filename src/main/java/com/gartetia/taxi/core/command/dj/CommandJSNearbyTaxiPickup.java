/*
 * Fetches nearby taxi partners through the "nearby_taxi_pickup" request: excute posts the default
 * fields plus the caller's non-empty parameters as a UTF-8 form, and parse turns the reply's
 * "partner" array into CEDJPartner objects in a CEDJDataBox. All results go into one CoreMsg with
 * event type 504, which the finally block delivers to the listener if one is set. Unlike the
 * user-view command, no timeouts are set on the client, and failure paths do not set mEventObject.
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

public class CommandJSNearbyTaxiPickup extends CommandBase {
	
	private final String TAG = this.getClass().getSimpleName();
	
	private final String COMMAND_TYPE = "nearby_taxi_pickup";
	private final int COMMAND_EVT_TYPE = 504;
	
	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,
			HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		
		try {
			HttpPost httpRequest = new HttpPost("https://api.service.example/api/data.php");
			addDefaultData(a_coredata);
			
			m_params.add(new BasicNameValuePair("type", "nearby_taxi_pickup"));		    //该处修改对应的 type
			// Empty values are left out, and fields are added in the HashMap's iteration order,
			// which is unspecified.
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

			// With no timeouts set here the client's defaults apply; a network exception still
			// ends in the outer catch as 7002.
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest); // 取得HttpResponse
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + result);
				// 取得返回的字符串
				try { 
					parse(result);
				} catch (Exception e) {
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
				}
			} else {
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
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
	
	/**
	 * Needs top-level "code" and "error"; the server code goes straight into mEventCode, so a
	 * non-200 code reaches the listener unchanged, with the server's error text.
	 */
	public void parse(String jsonString) throws JSONException, MalformedURLException, ParseException {
		JSONObject jsonObject = new JSONObject(jsonString);

		int code = 0;
		CEDJDataBox data_box = new CEDJDataBox();
		if(jsonObject != null) {
			
			code = jsonObject.getInt("code");
			m_cmsg.mEventCode = code;
			m_cmsg.mEventMsg = jsonObject.getString("error");
			
			
			if(code == 200) {
				
				// The list exists for every 200 reply, so listeners get an empty list, not null,
				// when "partner" is an empty string or "[]"; a missing "partner" key throws
				// instead and becomes 7003.
				ArrayList<CEDJPartner> arrTaxi = new ArrayList<CEDJPartner>();
				
				String dataArrayString = jsonObject.getString("partner");
				if(dataArrayString.length() > 0) {
					
					JSONArray dataArray = new JSONArray(dataArrayString);

					int cnt = dataArray.length();
					if(cnt > 0) {

						for(int i =0; i<cnt; i++) {

							CEDJPartner data = new CEDJPartner();
							// Each array element must be a JSON object; one that is not makes the
							// whole reply fail as 7003, and the partners already read are dropped.
							data.initWithJson(dataArray.getJSONObject(i));

							arrTaxi.add(data);
						}
						
					}
				}
				
				data_box.mTaxiPickupPartnerList = arrTaxi;
				m_cmsg.mEventObject = data_box;
			} else {
				
					m_cmsg.mEventMsg = jsonObject.getString("error");
			}
		}

		if (code != 200)
			m_cmsg.mEventCode = code;
	}

}

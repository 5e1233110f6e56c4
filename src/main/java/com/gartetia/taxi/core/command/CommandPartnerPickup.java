/*
 * Sends a partner_pickup request and reports the reply to a CoreMsgListener as one CoreMsg. excute
 * follows the same fixed sequence as the other commands: fill m_params, post synchronously, pass
 * an HTTP 200 body to parse, then notify the listener in finally. parse assembles a CEOrderInfo
 * from whichever order-related blocks the reply contains.
 */
package com.gartetia.taxi.core.command;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.entity.CEOrderInfo;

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

public class CommandPartnerPickup extends CommandBase
{
	private final String TAG = getClass().getSimpleName();
	private final String COMMAND_TYPE = "partner_pickup";
	private final int COMMAND_EVT_TYPE = 306;
	
	/**
	 * The outcome codes are 7001 when the HTTP status is not 200, 7002 when building, sending or
	 * reading throws, and 7003 when parse throws. Otherwise the listener gets whatever parse
	 * leaves in mEventCode.
	 */
	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
	{
		m_delegate = a_delegate;

		m_cmsg = new CoreMsg();
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;


		try
		{
			// 参数
			HttpPost httpRequest = new HttpPost("http://www.taxi-service.example/api/data.php");

			addDefaultData(a_coredata);

			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));

			if (a_params != null)
			{
				Iterator iter = a_params.keySet().iterator();
				while (iter.hasNext())
				{
					Object k = iter.next();
					Object v = a_params.get(k);
					String str_key = k.toString();
					String str_value = v.toString();

					// Only non-empty caller values are added, so empty ones never reach the server
					// as blank form fields.
					if (str_value != null && str_value.length() > 0)
					{
						m_params.add(new BasicNameValuePair(str_key, str_value));
					}
				}
			}

			// 请求HttpPost对象
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params,
					HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result length: " + result.length());
				try {
					parse(result);
				}
				catch(Exception e)
				{
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
				}
			}
			else
			{
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode = 7001;
			}

		}
		catch (Exception e)
		{
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
		}
		finally
		{
			if (m_delegate != null)
			{
				m_delegate.onCoreMsg(m_cmsg);
			}
		}
	}

	@Override
	public void parse(String a_data) throws JSONException,
			MalformedURLException, ParseException
	{
		JSONObject json = new JSONObject(a_data);
		int error_code = 0;

		if (json != null)
		{
			m_cmsg.mEventMsg = json.getString("error");
			error_code = json.getInt("code");

			// When code is 200 but the reply has no order block, nothing is set and mEventCode
			// keeps its starting 8001, because the final check below only copies codes other than
			// 200.
			if (error_code == 200)
			{
				if(json.has("order"))
				{
					CEOrderInfo orderinfo_data = new CEOrderInfo();
	
					JSONObject dataObj;
					
					if (json.has("order"))
					{
						dataObj = json.getJSONObject("order");
						orderinfo_data.mOrder.initWithJson(dataObj);
					}
					
					// The info, partner and user blocks are each optional, and an absent one
					// leaves the matching CEOrderInfo member as the constructor made it.
					if (json.has("info"))
					{
						dataObj = json.getJSONObject("info");
						orderinfo_data.mInfo.initWithJson(dataObj);
					}
	
					if (json.has("partner"))
					{
						dataObj = json.getJSONObject("partner");
						orderinfo_data.mPartner.initWithJson(dataObj);
					}
					
					if (json.has("user"))
					{
						dataObj = json.getJSONObject("user");
						orderinfo_data.mUser.initWithJson(dataObj);
					}
					
					// Code 200 is set only after every present block has parsed. A malformed block
					// throws first, so the listener gets 7003 and this object is not attached.
					m_cmsg.mEventObject = orderinfo_data;
					m_cmsg.mEventCode = 200; 
				}
			}
			else
			{
				m_cmsg.mEventMsg = json.getString("error");
			}
		}

		if (error_code != 200)
		{
			m_cmsg.mEventCode = error_code;
		}
	}
}

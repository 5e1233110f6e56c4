/*
 * Sends app_setup as a form POST to ServerUrls.apiDataUrl and reports the outcome to the delegate
 * in one CoreMsg. excute fills m_params with the default fields, the type and the caller's
 * non-empty values, then posts synchronously with DefaultHttpClient. A 200 body is handed to
 * parse. mEventCode ends as the server's code or a local 7001, 7002 or 7003, and the delegate is
 * called once from finally.
 */
package org.push.core.command;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.command.CommandBase;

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

/**
 * 初始化 (CoreLayer.doAppSetup): tells the server the app has started, with the client identity
 * and the caller's parameters, and reports the server's answer as event KJC_EVT_TYPE_APP_SETUP.
 */
public class CommandAppSetup extends CommandBase
{
	private final String TAG = getClass().getSimpleName();
	private final String COMMAND_TYPE = "app_setup";
	private final int COMMAND_EVT_TYPE = CoreMsg.KJC_EVT_TYPE_APP_SETUP;

	public CommandAppSetup()
	{
		m_cmsg		= new CoreMsg();
		// Starting code, replaced on every path that reaches the delegate.
		m_cmsg.mEventCode	= 8001;
		m_cmsg.mEventType	= COMMAND_EVT_TYPE;
	}

	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
	{
		m_delegate	= a_delegate;

		try
		{
			HttpPost httpRequest = new HttpPost(ServerUrls.apiDataUrl);

			addDefaultData(a_coredata);

			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));

			if(a_params	!= null)
			{
				Iterator<String> it = a_params.keySet().iterator();

				while (it.hasNext())
				{
					String str_key 		= it.next();
					String str_value 	= a_params.get(str_key);

					// Null and empty values are skipped, so the caller's map never adds an empty
					// field.
					if(str_value != null && str_value.length() > 0)
					{
						m_params.add(new BasicNameValuePair(str_key, str_value));
					}
				}
			}

			// Encoded as UTF-8, so non-ASCII values survive the form encoding.
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params, "UTF-8"));

			HttpClient httpclient	= new DefaultHttpClient();
			HttpResponse httpResponse	= httpclient.execute(httpRequest);

			// Any HTTP status but 200 is 7001, and the body is not read.
			if(httpResponse.getStatusLine().getStatusCode() == 200)
			{
				String result = EntityUtils.toString(httpResponse.getEntity());

				Log.e(TAG, "result: " + result);

				try
				{
					parse(result);
				}
				catch (Exception ex)
				{
					m_cmsg.mEventMsg	= "服务器异常,错误码:7003";
					m_cmsg.mEventCode	= 7003;
				}
			}
			else
			{
				m_cmsg.mEventMsg  = "连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode = 7001;
			}
		}
		catch (Exception e)
		{
			m_cmsg.mEventMsg  = "网络连接失败";
			m_cmsg.mEventCode = 7002;
		}
		finally
		{
			if(m_delegate != null)
			{
				m_delegate.onCoreMsg(m_cmsg);
			}
		}
	}

	@Override
	public void parse(String a_json)
			throws JSONException, MalformedURLException, ParseException
	{
		JSONObject jsonObject = new JSONObject(a_json);

		m_cmsg.mEventMsg	= jsonObject.optString("error");
		// optString gives "" when "error" is missing, but getInt throws without "code", which
		// excute reports as 7003. Example: {"code":200} gives code 200 and an empty message.
		m_cmsg.mEventCode	= jsonObject.getInt("code");
	}
}

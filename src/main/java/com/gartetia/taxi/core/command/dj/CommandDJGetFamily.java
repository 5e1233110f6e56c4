/*
 * Sends a "get_family" request to the data endpoint and, when the reply reports success and
 * contains "family", builds a CEDJPartner inside a CEDJDataBox for the listener. excute posts the
 * form and calls parse, mapping transport failure to 7002, a non-200 HTTP status to 7001 and a
 * parse failure to 7003. Each call uses a fresh CoreMsg that is delivered once in the finally
 * block.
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

public class CommandDJGetFamily extends CommandBase
{
	private final String TAG = getClass().getSimpleName();
	private final String COMMAND_TYPE = "get_family";
	private final int COMMAND_EVT_TYPE = 425;
	
	/**
	 * Blocks until the reply is read and parsed, then calls the listener on the same thread.
	 */
	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
	{
		m_delegate	= a_delegate;
		m_cmsg		= new CoreMsg();
		
		m_cmsg.mEventCode	= 8001;
		m_cmsg.mEventType	= COMMAND_EVT_TYPE;
		
		try
		{
			HttpPost httpRequest = new HttpPost("http://www.api-host.example/api/data.php");
			
			addDefaultData(a_coredata);
			
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			
			if(a_params	!= null)
			{
				Iterator it = a_params.keySet().iterator();
				
				while (it.hasNext()) 
				{
					Object key = it.next();
					Object value = a_params.get(key);
					
					String str_key 		= key.toString();
					String str_value 	= value.toString();
					
					if(str_value != null && str_value.length() > 0)
					{
						m_params.add(new BasicNameValuePair(str_key, str_value));
					}
				}
			}
			
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params, "UTF-8")); 
			
			HttpClient httpclient	= new DefaultHttpClient();
			HttpResponse httpResponse	= httpclient.execute(httpRequest);
			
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
	
	public void parse(String a_json)
			throws JSONException, MalformedURLException, ParseException
	{
		JSONObject jsonObject = new JSONObject(a_json);
		int code	= 0;
		
		CEDJDataBox data_box = new CEDJDataBox();
		
		if(jsonObject != null)
		{
			// Unlike the other commands here, "error" is optional, so a reply without it keeps
			// whatever mEventMsg already holds instead of failing.
			if(jsonObject.has("error"))
			{
				m_cmsg.mEventMsg	= jsonObject.getString("error");
			}
			
			code				= jsonObject.getInt("code");
			// The server's code is stored at once, so a code of 200 with no "family" key still
			// reports 200 but attaches no data object.
			m_cmsg.mEventCode	= code;
			
			if(code == 200)
			{
				if(jsonObject.has("family"))
				{
					data_box.mPartner	= new CEDJPartner();
					
					// The partner is initialised from the whole top-level reply, not from the
					// "family" member. "family" only decides whether a partner is built.
					data_box.mPartner.initWithJson(jsonObject);
					
					// mEventObject is set only on this path. For any other reply this call leaves
					// it unset.
					m_cmsg.mEventObject = data_box;
				}
			}
		}

		if(code != 200)
		{
			m_cmsg.mEventCode = code;
		}
	}
}

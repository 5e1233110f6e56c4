/*
 * Posts a partner_status request and delivers one CoreMsg to the listener carrying the server's
 * code and message. On code 200, and also on code 8009, parse builds a CEDriverStatus from the
 * whole reply and wraps it in a CEDJDataBox as the event object. HTTP failures, transport
 * exceptions and unparseable replies become codes 7001, 7002 and 7003 in excute, and the finally
 * block sends the message in every case.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.CEDriverStatus;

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
 * 
 * @brief 司机状态指令
 */
public class CommandDJPartnerStatus extends CommandBase
{
	/**
	 * @fn CommandDJPartnerStatus constructor
	 */
	public CommandDJPartnerStatus()
	{
		super();
	}
	
	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "partner_status";
	private final int COMMAND_EVT_TYPE = 402;
	
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
	{
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// Starting code; each normally ending path overwrites it with 200, a server code or a 700x
		// code.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		Log.e(TAG, "params: " + String.valueOf(a_params));
		try
		{
			HttpPost httpRequest = new HttpPost("http://service.example/api/data.php");
			addDefaultData(a_coredata);
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			// Only non-empty values are sent, so {"id":"5","note":""} posts id=5 only. A null
			// value throws in toString and ends as 7002.
			if (a_params != null)
			{
				Iterator<String> iterator = a_params.keySet().iterator();
				while (iterator.hasNext())
				{
					Object key = iterator.next();
					Object value = a_params.get(key);
					String str_key = key.toString();
					String str_value = value.toString();
					if (str_value != null && str_value.length() > 0)
						m_params.add(new BasicNameValuePair(str_key, str_value));
				}
			}	
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params, "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			//传递错误信息及成功信息
			if(httpResponse.getStatusLine().getStatusCode() == 200)
			{
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + result);
				try
				{
					parse(result);
				}
				catch(Exception e)
				{
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
				}
			}
			else {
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
			// Because it sits in finally, the listener gets the message after success, a non-200
			// status, a parse failure or a network exception alike.
			if(m_delegate!=null)
				m_delegate.onCoreMsg(m_cmsg);
		}
    }
	
	/**
	 * @fn parses the server's json response
	 * @param json
	 * @throws JSONException
	 * @throws MalformedURLException
	 * @throws ParseException
	 */
    public void parse(String json)
    throws 
    JSONException,
    MalformedURLException,
    ParseException
    {
    	int server_code = 0;
    	JSONObject root = new JSONObject(json);
    	CEDJDataBox box_data = new CEDJDataBox();
    	if(root != null)
    	{
    	    // A reply missing either error or code throws here, which excute reports as 7003 even
    	    // if the HTTP call succeeded.
    	    m_cmsg.mEventMsg = root.getString("error");
    	    server_code = root.getInt("code");
            if(server_code == 200){
            	m_cmsg.mEventCode = server_code;
            	box_data.mDriverStatus = new CEDriverStatus();
            	// The status is read from the root object itself, so its fields are expected at
            	// the top level of the reply, next to code and error.
            	box_data.mDriverStatus.initWithJson(root);
            	m_cmsg.mEventObject = box_data;
            }
            else{
            	m_cmsg.mEventMsg = root.getString("error");
            }
    	}
    	
        if(server_code != 200)
        {
        	// Any non-200 code replaces the event code, and mEventMsg keeps the server's error
        	// text.
        	m_cmsg.mEventCode = server_code;
        	// 8009 still carries the driver status
        	if(m_cmsg.mEventCode == 8009)
        	{
            	// Built the same way as on success, so for 8009 the listener gets both a status
            	// object and code 8009, while every other failure code has no event object.
            	box_data.mDriverStatus = new CEDriverStatus();
            	box_data.mDriverStatus.initWithJson(root);
            	m_cmsg.mEventObject = box_data;
        	}
        }
    }
}

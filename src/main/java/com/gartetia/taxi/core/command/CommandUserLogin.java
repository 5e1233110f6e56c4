/*
 * Logs a user in through a user_login POST and reports the result as a CoreMsg with event type
 * 202. When the server accepts, it attaches a CEUser built from the reply. excute assembles and
 * sends the form and maps transport failures to 7001 or 7002. parse maps the JSON reply, and any
 * exception it throws becomes 7003. The listener is called once at the end with the finished
 * message.
 */
package com.gartetia.taxi.core.command;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.entity.CEUser;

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

public class CommandUserLogin extends CommandBase
{
	private final String TAG = getClass().getSimpleName();
	
	private final String COMMAND_TYPE = "user_login";
	private final int COMMAND_EVT_TYPE = 202;
	
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
	{
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		
        try 
        {   
        	
        	HttpPost httpRequest = new HttpPost("http://www.mobileapp.example/api/data.php"); 
        	
        	addDefaultData(a_coredata);

        	m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
        	
        	
        	// Caller parameters are appended after the type entry; values that are empty strings
        	// are not sent.
        	if(a_params != null)
        	{
        		Iterator iter = a_params.keySet().iterator();  
        		while (iter.hasNext())  
        		{  
           		     Object key = iter.next();  
           		     Object val = a_params.get(key);  
           		     String str_key = key.toString();  
           		     String str_val = val.toString();
           		     if(str_val != null && str_val.length() > 0)
           		     {
           		    	m_params.add(new BasicNameValuePair(str_key, str_val));
           		     }
           		     
        		}  
        	}
        	
            httpRequest.setEntity(new UrlEncodedFormEntity(m_params,"UTF-8"));
            HttpClient httpclient = new DefaultHttpClient();  
            HttpResponse httpResponse = httpclient.execute(httpRequest);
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
            else
            {
            	m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
            	m_cmsg.mEventCode = 7001;
            }
            
        }
        catch(Exception e)    
        {
        	m_cmsg.mEventMsg = "网络连接失败";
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
	
	public void parse(String strResult) throws JSONException, MalformedURLException, ParseException
	{
		JSONObject json_root = new JSONObject(strResult);
		int icode = 0;
		if(json_root != null)
		{
			if(json_root.has("error"))
			{
				m_cmsg.mEventMsg = json_root.getString("error");
			}
			
			icode = json_root.getInt("code");
			// Only a 200 reply attaches user data; any other code leaves mEventObject untouched
			// and is copied into mEventCode below.
			if(icode == 200)
			{
				m_cmsg.mEventCode = 200;
				// user is optional. A 200 reply without it still reports 200, but mEventObject is
				// never set, so listeners cannot assume a CEUser is present.
				if(json_root.has("user"))
				{
					CEUser user_data = new CEUser();
					// getJSONObject throws if user is not a JSON object, which also ends as 7003.
					JSONObject verObject = json_root.getJSONObject("user");
					user_data.initWithJson(verObject);
					m_cmsg.mEventObject = user_data;
				}
			}
		}
		if(icode != 200)
		{
			m_cmsg.mEventCode = icode;
		}
	}
}

/*
 * Places a new order through an add_order POST and reports the outcome as a CoreMsg with event
 * type 406. On a 200 reply, parse assembles a CEDJOrderInfo from the order, info, partner and user
 * sections, wraps it in a CEDJDataBox and attaches the box as the event object. Transport failures
 * become 7001 or 7002, and any exception while parsing becomes 7003; the listener gets one
 * callback at the end.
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

public class CommandDJAddOrder extends CommandBase
{
	private final String TAG = getClass().getSimpleName();
	
	private final String COMMAND_TYPE = "add_order";
	private final int COMMAND_EVT_TYPE = 406;
	
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
	{
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		
        try 
        {
        	HttpPost httpRequest = new HttpPost("http://www.driverhire.example/api/data.php");

        	addDefaultData(a_coredata);
        	
        	m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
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
            	// Only the body length is logged, not its content.
            	Log.e(TAG, "result length: " + result.length());
            	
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
		
		// The box is created up front but attached only when a 200 reply carries an order.
		CEDJDataBox box_data = new CEDJDataBox();
		if(json_root != null)
		{
			// getString throws when error is missing, so every reply, successful or not, needs an
			// error field or it ends as 7003.
			m_cmsg.mEventMsg = json_root.getString("error");
			
			icode = json_root.getInt("code");
			if(icode == 200)
			{
				// A 200 reply without order sets neither the event object nor the code, so the
				// listener gets the starting 8001 along with the server's error text.
				if(json_root.has("order"))
				{
					box_data.mNewOrder = new CEDJOrderInfo();
					JSONObject verObject = null;
					if(json_root.has("order"))
					{
						verObject = json_root.getJSONObject("order");
						// A sub-object that fails to parse throws out of parse, so the catch in
						// excute reports 7003 and the partly built order is never attached.
						box_data.mNewOrder.mOrder.initWithJson(verObject);
					}
					if(json_root.has("info"))
					{
						verObject = json_root.getJSONObject("info");
						box_data.mNewOrder.mInfo.initWithJson(verObject);
					}
					// info and partner are optional; when absent, mInfo and mPartner stay as the
					// new CEDJOrderInfo holds them.
					if(json_root.has("partner"))
					{
						verObject = json_root.getJSONObject("partner");
						box_data.mNewOrder.mPartner.initWithJson(verObject);
					}
					if(json_root.has("user"))
					{
						verObject = json_root.getJSONObject("user");
						box_data.mNewOrder.mUser.initWithJson(verObject);
					}
					else
					{
						// Without a user section, the user's mobile is copied from the order, so
						// the order section must already have been read by this point.
						box_data.mNewOrder.mUser.mMobile = box_data.mNewOrder.mOrder.mMobile;
					}
					m_cmsg.mEventObject = box_data;
					// 200 is written last, after every section has parsed, so a listener seeing
					// 200 from this branch always finds the box in mEventObject.
					m_cmsg.mEventCode = 200;
				}
				
			}
			else
			{
				m_cmsg.mEventMsg = json_root.getString("error");
			}
		}
		if(icode != 200)
		{
			m_cmsg.mEventCode = icode;
		}
	}
}

/*
 * Queries the remote data service for nearby partners with a form POST of type nearby_taxi and
 * turns the reply into a list of CEDJPartner objects. excute does the transport, maps failures to
 * 7001, 7002 or 7003, and hands an HTTP 200 body to parse. On code 200, parse attaches a
 * CEDJDataBox whose mPartnerList is always non-null, though possibly empty. On any other code no
 * box is attached, and the listener gets only the code and error text.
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandDJNearby extends CommandBase
{
	private final String     TAG = this.getClass().getSimpleName();
	
	private final String     COMMAND_TYPE ="nearby_taxi";
	private final int        COMMAND_EVT_TYPE = 412;
	
	public CommandDJNearby()
	{
	
	}

	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,HashMap<String, String> a_params) 
	{
		m_delegate=a_delegate;
		
		m_cmsg = new CoreMsg();
		// 8001 is only the starting value; each outcome of excute below overwrites it.
		m_cmsg.mEventCode=8001;
		m_cmsg.mEventType=COMMAND_EVT_TYPE;
		
		HttpClient httpclient;
		HttpPost httpRequest;
		HttpResponse httpResponse;
		
		String     responseString;
		
		try 
		{			
			httpRequest = new HttpPost("http://service.example/api/data.php");
			addDefaultData(a_coredata);
			
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			
			if(a_params!=null)
			{
				Iterator iter = a_params.keySet().iterator();
				for(;iter.hasNext();)
				{
					Object key = iter.next();
					Object value = a_params.get(key);
					
					String str_key=key.toString();
					String str_value=value.toString();
					
					if(str_value!=null && str_value.length()>0)
					{
						m_params.add(new BasicNameValuePair(str_key, str_value));	
					}			
			    }
			}
			
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params, HTTP.UTF_8));
			httpclient = new DefaultHttpClient();
			// This blocks until the server answers or the client throws; a timeout or an
			// unreachable host surfaces as 7002 through the outer catch.
			httpResponse = httpclient.execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{		
				responseString = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + responseString);
				
				try
				{
					parse(responseString);
				}
				
				catch(Exception ex)
				{
					m_cmsg.mEventMsg ="服务器异常,错误码:7003";
					m_cmsg.mEventCode=7003;
				}
			} 
			else 
			{
				// 链接失败
				m_cmsg.mEventMsg ="连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode=7001;
			}
		} 
		catch (Exception ex) 
		{
			// 网络连接失败
			m_cmsg.mEventMsg ="网络连接失败";
			m_cmsg.mEventCode=7002;
		}
		
		finally
		{
			if(m_delegate!=null)
			{
				m_delegate.onCoreMsg(m_cmsg);
			}
		}
	}
	
	@Override
	public void parse(String jsonString) throws JSONException,MalformedURLException, ParseException 
	{
		JSONObject jsonObject = new JSONObject(jsonString);
		CEDJDataBox data_box = new CEDJDataBox();
		
		ArrayList<CEDJPartner>       arrTaxi;
		CEDJPartner        data;
		JSONArray  dataArray;
		String     dataArrayString;
		int i,cnt;
		
		int code=0;
		if(jsonObject!=null)
		{
            code=jsonObject.getInt("code");
			m_cmsg.mEventCode=code;
			m_cmsg.mEventMsg=jsonObject.getString("error");
			
			if(code==200)
			{
				arrTaxi = new ArrayList<CEDJPartner>();
				
				// partner is read as a string so that an empty value can be tested; getString on
				// an array value returns its JSON text, which is parsed again below. A missing
				// partner key throws, which excute reports as 7003.
				dataArrayString = jsonObject.getString("partner");
				// An empty partner string yields an empty list rather than null.
				if (dataArrayString.length() > 0) 
				{
					dataArray = new JSONArray(dataArrayString);

					cnt = dataArray.length();
					// A count of 0 skips the loop. For example, partner [{...},{...}] gives cnt 2
					// and two CEDJPartner entries in server order.
					if (cnt > 0) 
					{
						for (i = 0; i < cnt; i++) 
						{
							data = new CEDJPartner();
							// If getJSONObject or initWithJson throws, the whole parse aborts
							// before the box is attached, so no partial list is ever delivered.
							data.initWithJson(dataArray.getJSONObject(i));
							arrTaxi.add(data);
						}
					}
				}
				
				data_box.mPartnerList = arrTaxi;
				m_cmsg.mEventObject=data_box;
			}
			
			else
			{
				m_cmsg.mEventMsg=jsonObject.getString("error");
			}
		}

		if(code!=200)
		{
			m_cmsg.mEventCode=code;
		}	
	}
}

/*
 * Sends a "user_view" form POST and turns the JSON reply into a CEDataBox_PC that reaches the
 * listener inside a CoreMsg with event type 205. excute builds the request from the shared default
 * data plus the caller's non-empty params, then hands a 200 reply body to parse, which fills the
 * inherited m_cmsg. Each failure on the way sets code 7001, 7002 or 7003 instead. The finally
 * block reports to the delegate once per call, after making sure the event object is at least a
 * fallback box. back_params is kept between the two steps so the fallback box can echo the
 * request's "action".
 */
package com.gartetia.taxi.core_pc.command_pc;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core_pc.entity_pc.CEDataBox_PC;
import com.gartetia.taxi.core_pc.entity_pc.CEMatch_PC;
import com.gartetia.taxi.core_pc.entity_pc.CEOrder_PC;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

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

public class CommandUserView_PC extends CommandBase 
{
	private final String TAG = getClass().getSimpleName();
	private final String COMMAND_TYPE = "user_view";
	private final int COMMAND_EVT_TYPE = 205;
	/**
	 * Replaced on each excute call; getObjectWithType reads it to copy the request's "action" into
	 * fallback boxes.
	 */
	private HashMap<String, String> back_params = new HashMap<String, String>();

	
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
	{
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// Provisional code: parse replaces it with 200 or with the server's own code, and each
		// failure path replaces it with its own 7xxx code.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		back_params = a_params;
		
		try 
		{
			HttpPost httpRequest = new HttpPost("https://carpool.example/api/data.php");
			// Default data goes in first, so the "type" pair and the caller's params follow it in
			// the form body.
			addDefaultData(a_coredata);
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			
			// add params
			if(a_params != null)
			{
				Set<String> keSet = a_params.keySet();
				for (Iterator<String> itr = keSet.iterator(); itr.hasNext();)
				{  
					Object obj_param_name = itr.next(), obj_param_value = a_params.get(obj_param_name);
					String key = obj_param_name.toString(), value = obj_param_value.toString();
					
					// A param with an empty value is left out of the form entirely rather than
					// sent as an empty field.
					if(value != null && value.length() > 0)
					{
						m_params.add(new BasicNameValuePair(key, value));
					}
				}
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params, "UTF-8"));
			
			HttpClient httpclient = new DefaultHttpClient();
			// Any exception while building or sending the request, including encoding, reaches the
			// outer catch and becomes code 7002.
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) 
			{
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + result);

				try
				{
					// A reply that is not valid JSON, or that lacks "code" or "error", throws here
					// and is reported as code 7003.
					parse(result);
				}
				catch(Exception ex)
				{
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
					m_cmsg.mEventObject = getObjectWithType();
				}
			}
			else
			{
				// net connection failed 
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001"; 
				m_cmsg.mEventCode = 7001;
				m_cmsg.mEventObject = getObjectWithType();
			}
		}
		catch (Exception e)
		{ 
			// net exception 
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
			m_cmsg.mEventObject = getObjectWithType();
		}
		finally
		{
			// With no delegate the result is built but never delivered. Otherwise any path that
			// left the object null gets a fallback box, so listeners always receive a
			// CEDataBox_PC.
			if(m_delegate != null)
			{
				if(m_cmsg.mEventObject == null)
				{
					m_cmsg.mEventObject = getObjectWithType();
				}
				m_delegate.onCoreMsg(m_cmsg);
			}
		}
	}

	/**
	 * parse the json message, get the data box and msg object
	 */
	public void parse(String jsonString) throws JSONException, MalformedURLException, ParseException
	{
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONArray dataArray = null;
		int cnt = 0, code = 0;
		CEDataBox_PC data_box = new CEDataBox_PC();

		if(jsonObject != null)
		{
			m_cmsg.mEventMsg = jsonObject.getString("error");
			// This "code" comes from the JSON body and is separate from the HTTP status, which was
			// already checked to be 200.
			code = jsonObject.getInt("code");
			
			if(code == 200)
			{
				// success
				// get user order list
				String str_key =  "orders"; 
				if(jsonObject.has(str_key))
				{
					// The value is read as text and parsed again, so both a JSON array and a
					// string holding array text work. An empty string leaves mArrUserOrders unset,
					// while "[]" gives an empty list.
					String dataArrayString = jsonObject.getString(str_key);
					if(dataArrayString.length() > 0)
					{
						dataArray = new JSONArray(dataArrayString);
						ArrayList<CEOrder_PC> arrOrder = new ArrayList<CEOrder_PC>();
						
						cnt = dataArray.length();
						if(cnt > 0)
						{
							for(int i = 0; i < cnt; i++)
							{
								CEOrder_PC data = new CEOrder_PC();
								data.initWithJson(dataArray.getJSONObject(i));
								arrOrder.add(data);
							}
						}
						data_box.mArrUserOrders = arrOrder;
					}
				}
				
				//get action
				str_key = "action";
				if(jsonObject.has(str_key))
				{
					data_box.mAction = jsonObject.getString(str_key);
				}
				// get order
				str_key = "order";
				if(jsonObject.has(str_key))
				{
					data_box.mPushOrder = new CEOrder_PC();
					data_box.mPushOrder.initWithJson(jsonObject.getJSONObject(str_key));
				}
				// get match for order
				str_key = "match";
				// Matches are attached only to a pushed order, so a "match" key without an "order"
				// key is ignored.
				if(jsonObject.has(str_key) && data_box.mPushOrder != null)
				{
					String dataArrayString = jsonObject.getString(str_key);
					if(dataArrayString.length() > 0)
					{
						dataArray = new JSONArray(dataArrayString);
						data_box.mPushOrder.mMatchList = new ArrayList<CEMatch_PC>();
						
						cnt = dataArray.length();
						if(cnt > 0)
						{
							for(int i = 0; i < cnt; i++)
							{
								CEMatch_PC data = new CEMatch_PC();
								data.initWithJson(dataArray.getJSONObject(i));
								data_box.mPushOrder.mMatchList.add(data);
							}
						} 
					}
				}
				// assemble the event-message:
				// get data succeed
				m_cmsg.mEventObject = data_box;
				m_cmsg.mEventCode = 200;
			}
			else
			{
				// error
				m_cmsg.mEventMsg = jsonObject.getString("error");
			}
		}
		
		// Example: the body {"code":403,"error":"x"} gives mEventCode 403, message "x", and a
		// fallback box carrying the request's action.
		if(code != 200)
		{
			m_cmsg.mEventCode = code;
			m_cmsg.mEventObject = getObjectWithType();
		}
	}
	
	
	/**
	 *  get the default object for the failed event
	 */
	private CEDataBox_PC getObjectWithType()
	{
		CEDataBox_PC data_box = new CEDataBox_PC();
		
		// Example: params {"action":"cancel"} give a new box whose mAction is "cancel"; nothing
		// else is copied from the request.
		if(back_params != null && back_params.containsKey("action")) data_box.mAction = back_params.get("action");
	
		return data_box;
	}
}

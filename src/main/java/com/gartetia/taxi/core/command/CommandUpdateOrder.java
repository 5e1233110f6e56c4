/*
 * Sends an update_order request and returns the server's verdict as a CoreMsg of event type 207,
 * plus the refreshed order when one is sent back. excute builds and posts the form
 * (addDefaultData, type, then non-empty caller params) and, on HTTP 200, passes the body to parse.
 * parse fills the shared m_cmsg with the code and error text. When the reply is a success
 * containing an order key, it also attaches a CEOrderInfo built from the order, info, partner and
 * user objects. The finally block delivers m_cmsg to the listener.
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
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandUpdateOrder extends CommandBase
{
	
	private final String TAG = getClass().getSimpleName();
	
	private final String 			COMMAND_TYPE = "update_order";
	private final int				COMMAND_EVT_TYPE = 207;

	//构造函数
	public CommandUpdateOrder()
	{
		
	}
	
	//执行命令
	public void excute(CoreMsgListener a_delegate,CoreData a_coredata,HashMap<String,String> a_params)
	{
		this.m_delegate 				= a_delegate;
		
		//发送的消息
		m_cmsg = new CoreMsg();
		// Every handled outcome replaces this preset: 200 or the server code from parse, 7001,
		// 7002 or 7003.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;

		
		try
		{
			HttpPost httpRequest = new HttpPost("https://www.taxi-core.example/api/data.php");
			//添加默认数据
			addDefaultData(a_coredata);
			//定义command_type
			m_params.add( new BasicNameValuePair("type",COMMAND_TYPE));
			
			if (a_params != null)
			{
				Set<String> keys = a_params.keySet();
				for (Iterator<String> it = keys.iterator();it.hasNext();)
				{
					Object key	= it.next();
					Object value = a_params.get(key);
					String str_key = key.toString();
					String str_value = value.toString();
					// Only non-empty values are posted; the order of fields follows HashMap
					// iteration and is not fixed.
					if (str_value != null && str_value.length() > 0)
						m_params.add( new BasicNameValuePair(str_key, str_value) );
				}
			}
			//给请求设定编码的参数
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params,HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			//get到回应
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			//如果返回的状态吗为ok
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				//得到返回的结果
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result length: " + result.length());
				//解析出数据
				try
				{
					parse(result);
				}
				catch(Exception e)
				{
					m_cmsg.mEventMsg						= "服务器异常,错误码:7003";
					m_cmsg.mEventCode						= 7003;
				}
			}
			else
			{
				m_cmsg.mEventMsg						= "连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode						= 7001;
			}
		}
		//如果连接服务器失败
		catch(Exception e)
		{
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
		}
		finally
		{
			if (m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);
		}
	}
	
	//解析返回的JSON
	public void parse(String a_jsonstring)throws JSONException,MalformedURLException,ParseException
	{
		JSONObject jsonObject = new JSONObject(a_jsonstring);//最外层的
		int result = 0;
		
		if (jsonObject != null)
		{
			
			//消息内容
			m_cmsg.mEventMsg = jsonObject.getString("error");
			//消息结果
			result = jsonObject.getInt("code");
			//如果成功,则有更多的消息需要解析
			if (result == 200)
			{
				//有结果一切就绪
				m_cmsg.mEventCode = 200;
				//有order信息
				if (jsonObject.has("order"))
				{
					//新建消息
					CEOrderInfo orderinfo_data = new CEOrderInfo();
					// One variable is reused for each sub-object. Info, partner and user are each
					// optional, and a missing one leaves its CEOrderInfo member as the constructor
					// left it.
					JSONObject subObject = null;
					//order信息
					if (jsonObject.has("order"))
					{
						// If order is present but not a JSON object, getJSONObject throws after
						// mEventCode was set to 200, so excute overwrites it with 7003 and no
						// CEOrderInfo is attached.
						subObject = jsonObject.getJSONObject("order");
						orderinfo_data.mOrder.initWithJson(subObject);
					}
					//info信息
					if (jsonObject.has("info"))
					{
						subObject = jsonObject.getJSONObject("info");
						orderinfo_data.mInfo.initWithJson(subObject);
					}
					if (jsonObject.has("partner"))
					{
						subObject = jsonObject.getJSONObject("partner");
						orderinfo_data.mPartner.initWithJson(subObject);
					}
					if (jsonObject.has("user"))
					{
						subObject = jsonObject.getJSONObject("user");
						orderinfo_data.mUser.initWithJson(subObject);
					}
					//赋值
					m_cmsg.mEventObject = orderinfo_data;
				}
				
			}
			else
			{
				m_cmsg.mEventMsg 	= jsonObject.getString("error");
			}
			
		}
		
		//如果失败
		if (result != 200)
		{
			// A success reply without an order key still reports 200 but leaves mEventObject
			// unset, so listeners must check it.
			m_cmsg.mEventCode		= result;
		}	
	}
}

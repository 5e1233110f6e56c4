/*
 * Sends a query_order request as a form POST and turns the JSON reply into a CoreMsg of event type
 * 206 for the listener. excute builds the form from addDefaultData, the type field and the
 * caller's non-empty params, posts it, and on HTTP 200 hands the body to parse. parse fills
 * m_cmsg, the message both methods share, with the server's code and error text. On success it
 * also attaches a CEOrderInfo built from the order, info, partner and user objects. The finally
 * block then delivers m_cmsg to the listener.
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

public class CommandQueryOrder extends CommandBase
{
	
	private final String TAG = getClass().getSimpleName();
	
	private final String 			COMMAND_TYPE = "query_order";
	private final int				COMMAND_EVT_TYPE = 206;


	//构造函数
	public CommandQueryOrder()
	{
	}
	
	//执行命令
	public void excute(CoreMsgListener a_delegate,CoreData a_coredata,HashMap<String,String> a_params)
	{
		this.m_delegate 				= a_delegate;
		
		//发送的消息
		m_cmsg = new CoreMsg();
		// Preset code that each handled outcome below replaces, so the listener sees 8001 only if
		// something other than an Exception escapes the try.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;

		try
		{
			HttpPost httpRequest = new HttpPost("https://www.taxi-core.example/api/data.php");
			//添加默认数据
			addDefaultData(a_coredata);
			//定义command_type
			m_params.add( new BasicNameValuePair("type", COMMAND_TYPE));
			
			//编码
			if (a_params != null)
			{
				Set<String> keys = a_params.keySet();
				for (Iterator<String> it = keys.iterator();it.hasNext();)
				{
					Object key	= it.next();
					Object value = a_params.get(key);
					String str_key = key.toString();
					String str_value = value.toString();
					// Empty values are dropped, so {order_id=12, note=} adds only order_id=12.
					// HashMap gives no fixed order, so the order of fields in the body can vary
					// between calls.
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
				// Any HTTP status other than 200 skips parsing and reports 7001, leaving
				// mEventObject unset.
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
			// Runs on every path, so when a listener was given it gets one callback per excute, on
			// the calling thread, after the blocking request has finished.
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
					// The code is already 200 here, so if any of the four keys holds a non-object,
					// getJSONObject throws. excute's inner catch then turns the code into 7003,
					// and mEventObject is never set.
					JSONObject subObject = null;
					//order信息
					if (jsonObject.has("order"))
					{
						subObject = jsonObject.getJSONObject("order");
						orderinfo_data.mOrder.initWithJson(subObject);
					}
					//info信息
					if (jsonObject.has("info"))
					{
						subObject = jsonObject.getJSONObject("info");
						orderinfo_data.mInfo.initWithJson(subObject);
					}
					//司机消息
					if (jsonObject.has("partner"))
					{
						subObject = jsonObject.getJSONObject("partner");
						orderinfo_data.mPartner.initWithJson(subObject);
					}
					//用户消息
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
			// A non-200 reply passes the server's own code through, so {"code":404,"error":"x"}
			// yields code 404 with message x. A missing error or code key throws instead, giving
			// 7003.
			m_cmsg.mEventCode		= result;
		}	
	}
	
}

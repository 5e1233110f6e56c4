/*
 * Posts a ready_go command and reports the outcome to the listener as a CoreMsg of event type
 * 200004, carrying no result object. excute assembles the form (addDefaultData, then type, then
 * the caller's non-empty params), sends it, and passes an HTTP 200 body to parse. parse copies the
 * server's error text and code into m_cmsg, which both methods share. The finally block then hands
 * that message to the listener.
 */
package com.gartetia.taxi.core.command;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;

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

public class CommandReadyGo extends CommandBase
{
	
	private final String TAG = getClass().getSimpleName();
	
	private final String 			COMMAND_TYPE = "ready_go";
	private final int				COMMAND_EVT_TYPE = 200004;
	
	//构造函数
	public CommandReadyGo()
	{
		
	}
	
	
	
	//执行命令
	public void excute(CoreMsgListener a_delegate,CoreData a_coredata,HashMap<String,String> a_params)
	{
		this.m_delegate 				= a_delegate;
		
		//发送的消息
		m_cmsg = new CoreMsg();
		// Placeholder code replaced on every path that catches an Exception; the handled branches
		// set 200, the server code, 7001, 7002 or 7003.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;

		try
		{
			HttpPost httpRequest = new HttpPost("https://www.ride-backend.example/api/data.php");
			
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
					// Skips blank values, so a key mapped to "" is not sent at all rather than
					// sent empty.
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
				Log.e(TAG, "result: " + result);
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
				// Only the status is checked here; a non-200 reply is reported as 7001 without
				// reading the body.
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
		// A body that is not a JSON object makes this throw, which excute reports as 7003.
		JSONObject jsonObject = new JSONObject(a_jsonstring);//最外层的
		int result = 0;
		
		if (jsonObject != null)
		{
			
			//消息内容
			m_cmsg.mEventMsg = jsonObject.getString("error");
			//消息结果
			result = jsonObject.getInt("code");
			//如果成功
			if (result == 200)
			{
				//有结果一切就绪
				m_cmsg.mEventCode = 200;
			}
			else
			{
				m_cmsg.mEventMsg 	= jsonObject.getString("error");
			}
			
		}
		
		//如果失败
		if (result != 200)
		{
			// Success needs a code of exactly 200. Any other value, for example 500, becomes
			// mEventCode, with the server's error text as the message.
			m_cmsg.mEventCode		= result;
		}	
	}
}

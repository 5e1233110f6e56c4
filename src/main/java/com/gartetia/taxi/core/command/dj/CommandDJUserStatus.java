/*
 * Posts a "user_status" request and returns the system messages from the reply, as CEDJMessage
 * objects inside a CEDJDataBox, to a CoreMsgListener. excute logs the caller's parameters, builds
 * the form from the inherited defaults, the type field and the non-empty caller values, and passes
 * an HTTP 200 body to parse. parse requires both "error" and "code"; on 200 it turns the
 * "messages" value into a list, and on any other code it passes the server code and error text
 * through. Transport and parsing failures map to 7001, 7002 and 7003, and the finally block
 * delivers the message once.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJMessage;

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

/**
 * 更新用户状态
 * 类名: CommandDJUserStatus 
 */
public class CommandDJUserStatus extends CommandBase
{
    private final String TAG = getClass().getSimpleName();
    
    private final String COMMAND_TYPE = "user_status";
    
    /**
     * Event type carried in mEventType of every message this command sends.
     */
    private final int COMMAND_EVT_TYPE = 430;

    /**
     * 启动
     * 方法名: excute  
     */
    public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
    {
        m_delegate = a_delegate;
        m_cmsg = new CoreMsg();
        // Placeholder code; parse or one of the 7001, 7002 or 7003 failure branches overwrites it.
        m_cmsg.mEventCode = 8001;
        m_cmsg.mEventType = COMMAND_EVT_TYPE;
        
        // Logs the caller's map as given, before defaults and the type field are added.
        Log.e(TAG, "params: " + a_params);
        
        try
        {
            // 定义HttpPost方法
            HttpPost httpRequest = new HttpPost("https://www.taxi-app.example/api/data.php");
            
            // 添加默认参数
            addDefaultData(a_coredata);
            
            // 指定类型编号
            m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
            
            // 添加参数
            if (a_params != null)
            {
                // Empty-string values are not sent; a null value throws in toString and ends as
                // 7002.
                for (Iterator<String> it = a_params.keySet().iterator(); it.hasNext();)
                {
                    Object key = it.next();
                    Object value = a_params.get(key);
                    String str_key = key.toString();
                    String str_value = value.toString();
                    
                    if (str_value != null && str_value.length() > 0)
                    {
                        m_params.add(new BasicNameValuePair(str_key, str_value));                        
                    }
                }
            }
            
            // 设置编码方式
            httpRequest.setEntity(new UrlEncodedFormEntity(m_params, HTTP.UTF_8));
            // 获取HttpClient对象
            HttpClient httpclient = new DefaultHttpClient();
            // 获取HttpResponse实例
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // 判断是否请求成功
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                // 获取返回的数据
                String result = EntityUtils.toString(httpResponse.getEntity());
                Log.e(TAG, "result: " + result);
                
                // 解析
                try
                {
                    // Any exception from parse, including a reply missing "error", is reported as
                    // 7003.
                    parse(result);
                }
                catch (Exception e)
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
        catch (Exception e)
        {
            m_cmsg.mEventMsg = "网络连接失败";
            m_cmsg.mEventCode = 7002;
        }
        finally
        {
            // One callback per call, after success or any caught failure.
            if (m_delegate != null)
            {
                m_delegate.onCoreMsg(m_cmsg);
            }
        }
    }

    /**
     * Example: {"code":200,"error":"","messages":"[{...}]"} gives code 200 and one CEDJMessage;
     * {"code":500,"error":"x"} gives code 500 and message "x".
     */
    @Override
    public void parse(String a_jsondata) throws JSONException,
            MalformedURLException, ParseException
    {
        JSONObject jsonObject = new JSONObject(a_jsondata);
        int code = 0;
        CEDJDataBox data_box = new CEDJDataBox();
        
        // Inside this block "error" is read with no has() check, so a reply without it throws and
        // is reported as 7003 even when its code is 200; when present it becomes the message on
        // success too.
        if (jsonObject != null)
        {
            // 更新异常字段
            m_cmsg.mEventMsg = jsonObject.getString("error");

            code = jsonObject.getInt("code");
            
            if (code == 200)
            {
                 // 系统消息
                 ArrayList<CEDJMessage> arrMessage = null;
                 // The list stays null when "messages" is missing or an empty string, while "[]"
                 // gives an empty list.
                 if (jsonObject.has("messages"))
                 {
                     // Android's getString returns an array value as its JSON text, which is
                     // parsed back into a JSONArray; non-array text throws and ends as 7003.
                     String dataArrayString = jsonObject.getString("messages");
                     if (dataArrayString.length() > 0)
                     {
                         JSONArray dataArray = new JSONArray(dataArrayString);
                         arrMessage = new ArrayList<>();
                         int cnt = dataArray.length();
                         if (cnt > 0)
                         {
                             for (int i = 0; i < cnt; i++)
                             {
                                 CEDJMessage data = new CEDJMessage();
                                 // An element that is not a JSON object throws, so the whole reply
                                 // becomes 7003 rather than a partial list.
                                 data.initWithJson(dataArray.getJSONObject(i));
                                 arrMessage.add(data);
                             }
                         }
                     }
                 }
                 data_box.mArrMessage = arrMessage;
                 
                 // 返回更新数据
                 m_cmsg.mEventObject = data_box;
                 // Set here because this parse does not copy the code into m_cmsg before
                 // branching.
                 m_cmsg.mEventCode = 200;
            }
            else
            {
                // Reads the same "error" value already stored above, so the message is unchanged.
                m_cmsg.mEventMsg = jsonObject.getString("error");
            }
            
        }
        
        // 产生错误
        if (code != 200)
        {
            // The only place where a failing server code reaches the message.
            m_cmsg.mEventCode = code;
        }
    }

}

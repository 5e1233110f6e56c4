/*
 * Fetches the list of common questions with type "user_faq" and delivers it to the listener inside
 * a CEDJDataBox. excute builds and posts the form the same way as the other commands here, then
 * parse reads "code" and, on 200, turns the "faq" value into a list with one CEDJFaq per array
 * element. On any other code the server's "error" text is required and becomes the message. HTTP,
 * parse and other failures map to 7001, 7003 and 7002, and the finally block sends the message to
 * the listener if one is set.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJFaq;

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
 * 获取常见问题
 * 类名: CommandDJUserFaq 
 */
public class CommandDJUserFaq extends CommandBase
{
    private final String TAG = getClass().getSimpleName();
    
    private final String COMMAND_TYPE = "user_faq";
    
    private final int COMMAND_EVT_TYPE = 430;

    /**
     * 启动
     * 方法名: excute  
     */
    public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
    {
        m_delegate = a_delegate;
        m_cmsg = new CoreMsg();
        // Starting code only; parse, or a failure branch setting 7001, 7002 or 7003, replaces it.
        m_cmsg.mEventCode = 8001;
        m_cmsg.mEventType = COMMAND_EVT_TYPE;
        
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
                // Skips empty-string values. A null value throws in toString and is reported as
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
                    // Any exception from parse, including a malformed faq element, discards the
                    // partial result's code and reports 7003.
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
            // Delivers exactly one message per call, whichever branch ran.
            if (m_delegate != null)
            {
                m_delegate.onCoreMsg(m_cmsg);
            }
        }
    }

    /**
     * Example: {"code":200,"faq":"[{...},{...}]"} yields a box with two CEDJFaq entries and code
     * 200; {"code":403,"error":"x"} yields code 403 and message "x" with no event object.
     */
    @Override
    public void parse(String a_jsondata) throws JSONException,
            MalformedURLException, ParseException
    {
        JSONObject jsonObject = new JSONObject(a_jsondata);
        int code = 0;
        CEDJDataBox data_box = new CEDJDataBox();
        
        if (jsonObject != null)
        {
            // 更新异常字段
            if (jsonObject.has("error"))
            {
                m_cmsg.mEventMsg = jsonObject.getString("error");
            }

            // Like Edit and Login, "error" is read only when the key is present.
            code = jsonObject.getInt("code");
            
            if (code == 200)
            {
                 // FAQ
                 ArrayList<CEDJFaq> arrFaq = null;
                 if (jsonObject.has("faq"))
                 {
                     // Android's getString returns a non-string value, such as an array, as its
                     // JSON text, which the next step parses back into a JSONArray; text that is
                     // not an array throws and ends as 7003.
                     String dataArrayString = jsonObject.getString("faq");
                     if (dataArrayString.length() > 0)
                     {
                         JSONArray dataArray = new JSONArray(dataArrayString);
                         arrFaq = new ArrayList<>();
                         int cnt = dataArray.length();
                         if (cnt > 0)
                         {
                             for (int i = 0; i < cnt; i++)
                             {
                                 CEDJFaq data = new CEDJFaq();
                                 // getJSONObject throws if an element is not an object, so one bad
                                 // element turns the whole reply into 7003 rather than a shorter
                                 // list.
                                 data.initWithJson(dataArray.getJSONObject(i));
                                 arrFaq.add(data);
                             }
                         }
                     }
                 }
                 data_box.mArrFaq = arrFaq;
                 
                 // 返回更新数据
                 m_cmsg.mEventObject = data_box;
                 // Set explicitly because, unlike the edit and login commands, this parse does not
                 // copy the code into m_cmsg before branching.
                 m_cmsg.mEventCode = 200;
            }
            else
            {
                // This read has no has() check: a failing reply without "error" throws here and is
                // reported as 7003 instead of its own code.
                m_cmsg.mEventMsg = jsonObject.getString("error");
            }
            
        }
        
        // 产生错误
        if (code != 200)
        {
            // Only reached for non-200 codes, and is where the server's failing code gets into the
            // message.
            m_cmsg.mEventCode = code;
        }
    }

}

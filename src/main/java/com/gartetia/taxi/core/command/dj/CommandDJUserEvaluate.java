/*
 * Posts a rating submission with type "evaluate" and reports the outcome to a CoreMsgListener as a
 * CoreMsg. excute assembles the form from the inherited default parameters, the type field and the
 * caller's non-empty values, sends it, and passes an HTTP 200 body to parse. parse reads only
 * "code" and "error": on code 200 it replaces the message with a fixed success text, and otherwise
 * it keeps the server's code and error text. No data object is attached in either case. Transport
 * and parsing failures become 7001, 7002 or 7003, and the finally block delivers the message to
 * the listener once.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;

import java.net.MalformedURLException;
import java.text.ParseException;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代驾单评价
 * 类名: CommandDJUserEvaluate 
 */
public class CommandDJUserEvaluate extends CommandBase
{
    private final String TAG = getClass().getSimpleName();
    
    private final String COMMAND_TYPE = "evaluate";
    
    private final int COMMAND_EVT_TYPE = 433;

    /**
     * 启动
     * 方法名: excute  
     */
    public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
    {
        m_delegate = a_delegate;
        m_cmsg = new CoreMsg();
        // Placeholder code; every branch below that completes, normally or through an Exception,
        // replaces it.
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
                // Empty-string values are skipped. A null value throws in toString and ends as
                // 7002 through the outer catch.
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
                    // Bad JSON or a missing or non-integer "code" throws here and is reported as
                    // 7003 with its fixed message.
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
            // The callback fires on success and on every caught failure; callers must not expect a
            // second message for the same call.
            if (m_delegate != null)
            {
                m_delegate.onCoreMsg(m_cmsg);
            }
        }
    }

    /**
     * Example: {"code":200,"error":"x"} ends with code 200 and message "提交成功", because the fixed
     * text is written after the error field; {"code":500,"error":"busy"} ends with code 500 and
     * message "busy".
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
                // Optional: without this key on a failing reply, the message stays unset.
                m_cmsg.mEventMsg = jsonObject.getString("error");
            }
            
            // 更新代码
            code = jsonObject.getInt("code");
            m_cmsg.mEventCode = code;
            
            if (code == 200)
            {
                // Overwrites any server error text, so a successful evaluation always reports this
                // message.
                m_cmsg.mEventMsg = "提交成功";
            }
        }
        
        // 产生错误
        if (code != 200)
        {
            m_cmsg.mEventCode = code;
        }
    }

}

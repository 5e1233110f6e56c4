/*
 * Sends a profile-edit request as a form POST and turns the JSON reply into a CoreMsg for the
 * listener. excute builds the form from the inherited parameter list, the fixed type "user_edit"
 * and the caller's non-empty values, then posts it and hands an HTTP 200 body to parse. parse
 * copies the server's code and error text and, for code 200, attaches the returned user. Failures
 * are mapped onto codes in the same message: 7001 for a non-200 HTTP status, 7003 when parse
 * throws, 7002 for other exceptions. The finally block delivers the message once to the listener,
 * if one is set.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJUser;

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
 * 编辑用户资料
 * 类名: CommandDJUserEdit 
 */
public class CommandDJUserEdit extends CommandBase
{
    private final String TAG = getClass().getSimpleName();
    
    /**
     * Sent as the "type" form field; all the commands shown post to the same URL and differ in
     * this value.
     */
    private final String COMMAND_TYPE = "user_edit";
    
    private final int COMMAND_EVT_TYPE = 439;

    /**
     * 启动
     * 方法名: excute  
     */
    public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
    {
        m_delegate = a_delegate;
        m_cmsg = new CoreMsg();
        // 8001 is only the starting code: parse, or one of the failure branches setting 7001, 7002
        // or 7003, overwrites it.
        m_cmsg.mEventCode = 8001;
        m_cmsg.mEventType = COMMAND_EVT_TYPE;
        
        // addDefaultData runs first, so the "type" pair and the caller's pairs are appended after
        // whatever it puts into m_params.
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
                // Entries whose value is an empty string are not sent. A null value makes toString
                // throw, which the outer catch reports as 7002. HashMap order is unspecified, so
                // the caller's pairs follow the type field in no fixed order.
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
                    // A body that is not JSON, has no integer "code", or has a "user" that is not
                    // an object throws out of parse; both message and code are then replaced with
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
            // Runs after success and after every caught exception, so each call produces one
            // callback; with no delegate the result stays only in m_cmsg.
            if (m_delegate != null)
            {
                m_delegate.onCoreMsg(m_cmsg);
            }
        }
    }

    /**
     * Example: {"code":200,"user":{...}} gives code 200 and a CEDJDataBox holding the parsed user,
     * while {"code":401,"error":"x"} gives code 401, message "x" and no event object.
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
                // Read only when the key is present, so a reply without "error" leaves mEventMsg
                // untouched.
                m_cmsg.mEventMsg = jsonObject.getString("error");
            }
            
            // 更新代码
            code = jsonObject.getInt("code");
            m_cmsg.mEventCode = code;
            
            if (code == 200)
            {
                // 用户资料
                if (jsonObject.has("user"))
                {
                    data_box.mUser = new CEDJUser();
                    JSONObject verObject = jsonObject.getJSONObject("user");
                    // mEventObject is assigned only after initWithJson returns, so a user that
                    // fails to parse is never attached.
                    data_box.mUser.initWithJson(verObject);
                    
                    m_cmsg.mEventObject = data_box;
                }
            }
        }
        
        // 产生错误
        if (code != 200)
        {
            m_cmsg.mEventCode = code;
        }
    }

}

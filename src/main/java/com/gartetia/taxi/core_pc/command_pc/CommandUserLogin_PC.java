/*
 * Sends a user_login request as a URL-encoded POST and reports the result to a listener as a
 * CoreMsg with event type 202. excute builds the form from the defaults, the type and the caller's
 * non-empty parameters, then passes a 200 body to parse. parse records the server's code and
 * optional error text and, on code 200, attaches the returned user as a CEUser_PC in a
 * CEDataBox_PC. The listener is called once per excute, from the finally block.
 */
package com.gartetia.taxi.core_pc.command_pc;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core_pc.entity_pc.CEDataBox_PC;
import com.gartetia.taxi.core_pc.entity_pc.CEUser_PC;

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

public class CommandUserLogin_PC extends CommandBase {

    private final String TAG = this.getClass().getSimpleName();
    private final String COMMAND_TYPE = "user_login";
    private final int COMMAND_EVT_TYPE = 202;


    @Override
    public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params) {
        m_delegate = a_delegate;

        // A new message is made on each call, starting at code 8001 until an outcome replaces it.
        m_cmsg = new CoreMsg();
        m_cmsg.mEventCode = 8001;
        m_cmsg.mEventType = COMMAND_EVT_TYPE;

        try {
            HttpPost httpRequest = new HttpPost("http://api.example/api/data.php");
            addDefaultData(a_coredata);
            m_params.add(new BasicNameValuePair("type",COMMAND_TYPE));

            // Empty values are not sent. With {"mobile":"138","code":""}, only mobile=138 follows
            // the defaults and the type.
            if(a_params!=null){
                Iterator iter=a_params.keySet().iterator();
                while (iter.hasNext()){
                    Object key=iter.next();
                    Object val=a_params.get(key);
                    String key_str=key.toString();
                    String val_str=val.toString();
                    if(val_str!=null&&val_str.length()>0){
                        m_params.add(new BasicNameValuePair(key_str,val_str));
                    }
                }
            }
            // The defaults, the type and the caller's pairs all go out together as one UTF-8
            // form-encoded body.
            httpRequest.setEntity(new UrlEncodedFormEntity(m_params, "UTF-8"));
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                Log.e(TAG,"result: "+strResult);
                // Parse errors are caught here so a bad reply becomes 7003 rather than the 7002
                // used for network failures.
                try {
                    parse(strResult);
                } catch (Exception e) {
                    m_cmsg.mEventMsg = "服务器异常,错误码:7003";
                    m_cmsg.mEventCode = 7003;
                }
            } else {
                m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
                m_cmsg.mEventCode = 7001;
            }
        } catch (Exception e) {
            m_cmsg.mEventMsg = "网络连接失败";
            m_cmsg.mEventCode = 7002;
        } finally {
            // The listener is notified exactly once per call, whether the request succeeded or
            // failed.
            if (m_delegate != null) {
                m_delegate.onCoreMsg(m_cmsg);
            }
        }

    }


    @Override
    public void parse(String a_str) throws JSONException, MalformedURLException, ParseException {
        JSONObject jsonObject = new JSONObject(a_str);
        int code = 0;
        CEDataBox_PC data_box = new CEDataBox_PC();
        if (jsonObject != null) {
            // The error key is optional. Without it mEventMsg keeps its previous value instead of
            // the parse failing.
            if (jsonObject.has("error")) {
                m_cmsg.mEventMsg = jsonObject.getString("error");
            }
            // A reply with no numeric code throws here and ends as 7003.
            code = jsonObject.getInt("code");
            m_cmsg.mEventCode = code;
            // 判断逻辑
            if (code == 200) {
                // The data box is attached only when a user object is present, so a 200 reply
                // without one carries no event object.
                if (jsonObject.has("user")) {
                    data_box.mUser = new CEUser_PC();
                    JSONObject jsonData = jsonObject.getJSONObject("user");
                    data_box.mUser.initWithJson(jsonData);
                    m_cmsg.mEventObject = data_box;
                }
            }
        }
        if (code != 200) {
            m_cmsg.mEventCode = code;
        }
    }
}

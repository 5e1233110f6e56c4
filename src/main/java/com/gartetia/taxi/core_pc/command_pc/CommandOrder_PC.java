/*
 * Sends an order request to the server as a multipart POST and reports the result to a listener as
 * a CoreMsg with event type 204. excute builds the form from three sources: the defaults added by
 * addDefaultData, a fixed type of order, and the caller's non-empty parameters. It uploads a voice
 * parameter as an audio file and hands a 200 response body to parse. parse copies the server's
 * code and error text into m_cmsg and, on code 200, wraps any order object in a CEDataBox_PC. The
 * listener is called once per excute, from the finally block, whatever the outcome.
 */
package com.gartetia.taxi.core_pc.command_pc;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core_pc.entity_pc.CEDataBox_PC;
import com.gartetia.taxi.core_pc.entity_pc.CEOrder_PC;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandOrder_PC extends CommandBase {

    private final String TAG = this.getClass().getSimpleName();
    private final String COMMAND_TYPE = "order";
    /**
     * Copied into mEventType of every message built here, so the listener can tell which command
     * produced it.
     */
    private final int COMMAND_EVT_TYPE = 204;


    @Override
    public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params) {
        m_delegate = a_delegate;

        // A fresh CoreMsg is made on every call. 8001 is only the starting code: every path below
        // replaces it with 7001, 7002, 7003 or the server's own code.
        m_cmsg = new CoreMsg();
        m_cmsg.mEventCode = 8001;
        m_cmsg.mEventType = COMMAND_EVT_TYPE;

        try {
            HttpPost httpRequest = new HttpPost("http://api.example/api/data.php");
            addDefaultData(a_coredata);

            m_params.add(new BasicNameValuePair("type",COMMAND_TYPE));

            // Only non-empty values are sent. With {"phone":"123","note":""}, only phone=123 is
            // added after the defaults and the type.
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
            // Every pair in m_params becomes one part of this multipart body, including the
            // defaults and the type.
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); // 文件传输
            for (int i = 0; i < m_params.size(); i++) {
                String value = new String(m_params.get(i).getValue().getBytes(), "UTF-8");
                // The name check ignores case, so a pair named VOICE or Voice is also sent as a
                // file. Its value is taken as a file path, and the part is always named lower-case
                // voice.
                if (m_params.get(i).getName().equalsIgnoreCase("voice")) {
                    File file = new File(value);
                    ContentBody cbFile = new FileBody(file, "audio/amr");
                    entity.addPart("voice", cbFile);
                } else {
                    entity.addPart(m_params.get(i).getName(), new StringBody(value, Charset.forName("UTF-8")));// 解决中文乱码问题
                }
            }
            httpRequest.setEntity(entity);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // Only a 200 body is read and parsed. Any other HTTP status is reported as 7001
            // without looking at the body.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                Log.e(TAG, "result: " + strResult);
                // The inner catch keeps parse failures at 7003, such as bad JSON or a missing code
                // or error key. Without it they would reach the outer catch and be reported as
                // 7002.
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
            // This runs on every path, so the listener hears exactly once per call. With a null
            // delegate the result is simply dropped.
            if (m_delegate != null) {
                m_delegate.onCoreMsg(m_cmsg);
            }
        }

    }


    @Override
    public void parse(String a_str) throws JSONException, MalformedURLException, ParseException {
        // A body that is not valid JSON throws here, and excute turns that into 7003.
        JSONObject jsonObject = new JSONObject(a_str);
        int code = 0;
        if (jsonObject != null) {
            code = jsonObject.getInt("code");
            m_cmsg.mEventCode = code;
            // getString throws if the reply has no error key, so such a reply becomes 7003 even
            // when its code is 200.
            m_cmsg.mEventMsg = jsonObject.getString("error");

            CEDataBox_PC data_box = new CEDataBox_PC();
            // 判断逻辑
            if (code == 200) {
                // A 200 reply without an order object still delivers a data box, with mPushOrder
                // left unset.
                if (jsonObject.has("order")) {
                    data_box.mPushOrder = new CEOrder_PC();
                    data_box.mPushOrder.initWithJson(jsonObject.getJSONObject("order"));
                }
                m_cmsg.mEventObject = data_box;
            } else {
                m_cmsg.mEventMsg = jsonObject.getString("error");
            }
        }
        if (code != 200) {
            m_cmsg.mEventCode = code;
        }
    }
}

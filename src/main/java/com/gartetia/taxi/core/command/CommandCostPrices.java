/*
 * Requests a "count_prices" calculation and, on success, reports a CECostPrice built from the
 * reply's "prices" object as event type 100001. excute adds a random query suffix and 5-second
 * timeouts, posts the form and calls parse on a 200 reply. Status, network and parse failures map
 * to 7001, 7002 and 7003, and the listener is called once from the finally block.
 */
package com.gartetia.taxi.core.command;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.djentity.CECostPrice;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Random;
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

public class CommandCostPrices extends CommandBase {
    private final String TAG = getClass().getSimpleName();
    private final String COMMAND_TYPE = "count_prices";
    private final int COMMAND_EVT_TYPE = 100001;

    public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params) {
        this.m_delegate = a_delegate;
        m_cmsg = new CoreMsg();
        m_cmsg.mEventCode = 8001;
        m_cmsg.mEventType = COMMAND_EVT_TYPE;

        try {
            // 随机查询串,避免缓存
            Random random = new Random();
            // The suffix is a decimal integer that is normally non-negative, but Math.abs leaves
            // Integer.MIN_VALUE negative, so "-2147483648" is possible; it only varies the URL.
            HttpPost httpRequest = new HttpPost("http://www.drive-service.example/api/data.php" + "?" + String.valueOf(Math.abs(random.nextInt())));
            addDefaultData(a_coredata);

            // 添加前端传来的信息
            m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
            // Empty values are skipped; a null value throws in toString and reaches the outer
            // catch as 7002.
            if (a_params != null) {
                Set<String> set = a_params.keySet();
                for (Object key : set) {
                    Object value = a_params.get(key);
                    String str_key = key.toString();
                    String str_value = value.toString();
                    if (str_value != null && str_value.length() > 0) {
                        m_params.add(new BasicNameValuePair(str_key, str_value));
                    }
                }
            }

            httpRequest.setEntity(new UrlEncodedFormEntity(m_params, HTTP.UTF_8));
            HttpClient httpclient = new DefaultHttpClient();
            // Both timeouts are 5000 ms, so a slow connect or a stalled read throws and is
            // reported as 7002.
            httpclient.getParams().setParameter("http.connection.timeout", 5000);
            httpclient.getParams().setParameter("http.socket.timeout", 5000);
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // Statuses other than 200 give 7001 without reading the body.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                Log.e(TAG, "result: " + result);
                try {
                    parse(result);
                } catch (Exception e) {
                    m_cmsg.mEventMsg = "\u670d\u52a1\u5668\u5f02\u5e38,\u9519\u8bef\u7801:7003";
                    m_cmsg.mEventCode = 7003;
                }
            } else {
                m_cmsg.mEventMsg = "\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5,\u9519\u8bef\u7801:7001";
                m_cmsg.mEventCode = 7001;
            }
        } catch (Exception e) {
            m_cmsg.mEventMsg = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
            m_cmsg.mEventCode = 7002;
        } finally {
            // 最后发消息
            if (this.m_delegate != null)
                this.m_delegate.onCoreMsg(m_cmsg);
        }
    }

    /**
     * Example: {"code":200,"error":"","prices":{...}} gives code 200 with a CECostPrice;
     * {"code":400,"error":"x"} gives message "x" and code 400 with no object attached.
     */
    public void parse(String jsonString) throws JSONException, MalformedURLException, ParseException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int code = 0;

        // Built before the code is known, but attached to m_cmsg only on success.
        CECostPrice cost = new CECostPrice();

        if (jsonObject != null) {
            m_cmsg.mEventMsg = jsonObject.getString("error");
            code = jsonObject.getInt("code");
            if (code == HttpURLConnection.HTTP_OK) {
                // A successful reply without "prices" throws JSONException, which excute reports
                // as 7003.
                JSONObject prices = jsonObject.getJSONObject("prices");
                cost.initWithJson(prices);
                m_cmsg.mEventObject = cost;
                m_cmsg.mEventCode = HttpURLConnection.HTTP_OK;
            } else {
                m_cmsg.mEventMsg = jsonObject.getString("error");
            }
        }

        // Non-200 reply codes are passed through as the event code.
        if (code != HttpURLConnection.HTTP_OK) {
            m_cmsg.mEventCode = code;
        }
    }
}

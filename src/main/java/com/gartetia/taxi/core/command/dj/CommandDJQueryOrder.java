/*
 * Queries the current order state with a "query_order" UTF-8 form POST and delivers a CoreMsg of
 * event type 416 to the delegate. excute assembles default data and caller parameters, sends them
 * with the client's default timeouts, and maps transport failures to 7001, 7002 or 7003. On HTTP
 * 200, parse fills a CEDJDataBox from the "orders" list, the optional "id" and "status", and the
 * server's error text. It attaches the box only when the JSON code is 200. The delegate gets the
 * message at most once, in finally.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMisc;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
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
 * 当前订单状态
 * 
 */
public class CommandDJQueryOrder extends CommandBase{
	private final String TAG = getClass().getSimpleName();
	
	final private String COMMAND_TYPE = "query_order";
	final private int COMMAND_EVT_TYPE = 416;
	
	public CommandDJQueryOrder(){
	}
	
	@Override
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata,HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// Replaced on every path that finishes or throws an Exception.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;		
		try{
			// 1.创建HttpPost对象
			HttpPost httpRequest = new HttpPost("http://www.driverapp.example/api/data.php");
			// 2.使用NameValuePair来保存要传递的Post参数
			addDefaultData(a_coredata);
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));

			// Empty-valued caller entries are skipped; their order follows the HashMap and is
			// unspecified.
			if(a_params!=null){
				Iterator iter = a_params.keySet().iterator();
				while(iter.hasNext())
				{
					Object o_key = iter.next();
					Object o_val = a_params.get(o_key);
					String key = o_key.toString();
					String val = o_val.toString();
					if(val!=null && val.length()>0){
						m_params.add(new BasicNameValuePair(key, val));
					}
				}
			}
			
			// 3.设置字符集
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params, HTTP.UTF_8));
			// 4.发送请求并等待响应
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 5.取出响应字符串
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result: " + strResult);
				// 6.解析返回的JSON数据
				try {
					// Any throw in parse, including a bad order entry or a non-numeric id, ends
					// here as 7003. The code parse already set is overwritten and mEventObject
					// stays unassigned.
					parse(strResult);
				} catch (Exception e) {
					// 如果是一个异常.说明无法解析.则表示通信失败.
					m_cmsg.mEventMsg = "\u670d\u52a1\u5668\u5f02\u5e38,\u9519\u8bef\u7801:7003";
					m_cmsg.mEventCode = 7003;
				}
			}else {	
				m_cmsg.mEventMsg = "\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5,\u9519\u8bef\u7801:7001";
				m_cmsg.mEventCode = 7001;
			}
		}catch(Exception e){
			m_cmsg.mEventMsg = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
			m_cmsg.mEventCode = 7002;
		}
		finally{
			if(m_delegate!=null){
				m_delegate.onCoreMsg(m_cmsg);
			}
		}
	}
	@Override
	public void parse(String jsonString) throws JSONException,MalformedURLException,ParseException {
		JSONObject jsonObject = new JSONObject(jsonString);
		int rescode = 0;
		if(jsonObject != null) {
			rescode = jsonObject.getInt("code");
			// Set early so the listener sees the server code; the check at the end repeats this
			// for non-200 codes.
			m_cmsg.mEventCode = rescode;
			m_cmsg.mEventMsg = jsonObject.getString("error");			
			CEDJDataBox ceResult = new CEDJDataBox();
			if(rescode == 200) {				
				// orders
				ceResult.mPrimeOrderList = new ArrayList<CEDJOrderInfo>();
				// "orders" is required on code 200. Its value is taken as text and re-parsed as a
				// JSONArray, and an empty text means no orders.
				String strOrders = jsonObject.getString("orders");
				if(strOrders.length()>0){
					JSONArray jsonArray = new JSONArray(strOrders);
					int count = jsonArray.length();
					if(count>0){
						for(int i=0;i<count;++i){
							CEDJOrderInfo data = new CEDJOrderInfo();
							// Orders are added in array order; one entry that fails initWithJson
							// aborts the whole parse.
							data.initWithJson(jsonArray.getJSONObject(i));
							ceResult.mPrimeOrderList.add(data);
						}
					}
				}
				// orderid
				String key = "id";
				// "id" is optional. An empty value leaves mPrimeOrderID as constructed, while a
				// non-numeric one such as "12a" throws NumberFormatException.
				if(jsonObject.has(key)){
					String val = jsonObject.getString(key);
					if(val!=null && val.length()>0){
						ceResult.mPrimeOrderID = Integer.parseInt(val);
					}
				}
				// orderstatus
				key = "status";
				if(jsonObject.has(key)){
					String val = jsonObject.getString(key);
					// The mapping of the status text belongs to CoreMisc.parseOrderStatus; without
					// a "status" key the field is left untouched.
					ceResult.mPrimeOrderStatus = CoreMisc.parseOrderStatus(val);
				}
				
				// The error text is copied into the box so it travels with the payload.
				ceResult.mMessage = m_cmsg.mEventMsg;
				m_cmsg.mEventObject = ceResult;				
			}else{
				m_cmsg.mEventMsg = jsonObject.getString("error");
			}
		}	
		if(rescode != 200){
			m_cmsg.mEventCode = rescode;
		}
	}
}

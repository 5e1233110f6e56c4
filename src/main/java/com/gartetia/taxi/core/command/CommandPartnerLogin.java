/*
 * Logs a partner in with a "partner_login" form POST and, on success, hands the listener a
 * CEPartner built from the reply. excute gathers the defaults, the type and the caller's non-empty
 * values, posts them URL-encoded and sends an HTTP 200 body to parse. parse fills the inherited
 * m_cmsg with the server's code and message. For code 200 it also attaches the partner, whose
 * mToken comes from "uid". The listener always receives the same m_cmsg instance that excute
 * created.
 */
package com.gartetia.taxi.core.command;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.entity.CEPartner;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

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

public class CommandPartnerLogin extends CommandBase {
	
	private final String	TAG						=	getClass().getSimpleName();
	private final String	COMMAND_TYPE			=	"partner_login";
	private final int		COMMAND_EVT_TYPE		=	301;
	
	public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params) {
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		// Initial code that every normal path overwrites before the listener is called.
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		
		try{
	        
  	        //创建一个http请求对象,接口地址
		HttpPost httpRequest =new HttpPost("http://www.taxi-service.example/api/data.php");
			addDefaultData(a_coredata);
  	        m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));

			if(a_params!=null){
				Set<String> keys = a_params.keySet();
				for (Iterator it = keys.iterator(); it.hasNext();) {
				    String key = (String) it.next();
				    String value = a_params.get(key);
					String str_key = key.toString();
					String str_value = value.toString();
					if(str_value!=null && str_value.length()>0){
						m_params.add(new BasicNameValuePair(str_key, str_value));
					}
				}
			}
  			
  	        httpRequest.setEntity(new UrlEncodedFormEntity(m_params, HTTP.UTF_8));  
  	        
  	        //取得默认的HttpClient
  	        HttpClient httpclient = new DefaultHttpClient();             
  	        HttpResponse httpResponse = httpclient.execute(httpRequest); 
	    	if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	String result = EntityUtils.toString(httpResponse.getEntity());			          
            	// Only the reply's length is logged, not its contents.
            	Log.e(TAG,"result length: "+result.length());
  	        	
            	try{
            		parse (result);
            	}catch(Exception e){
	            	m_cmsg.mEventMsg = "服务器异常,错误码:7003";
	            	m_cmsg.mEventCode = 7003;
            	}
          }else {
  	        	m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
  	        	m_cmsg.mEventCode = 7001;
  	        }     
	  	        
        }catch(Exception e) {
        	m_cmsg.mEventMsg = "网络连接失败";
        	m_cmsg.mEventCode = 7002 ;
        }
        finally{
			// A non-null listener gets exactly one callback per excute, on success and on every
			// caught failure.
			if (m_delegate != null)
				m_delegate.onCoreMsg(m_cmsg);  	        
        }
	}

	public void parse(String jsonString) 
			throws JSONException, MalformedURLException, ParseException {		
		
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = 0;
		// Created up front but attached to the message only when the reply's code is 200.
		CEPartner partner_data = new CEPartner();

	    if (jsonObject != null) {
	        m_cmsg.mEventMsg = jsonObject.getString("error");       
	        code = jsonObject.getInt("code"); 	    
	        
	        if (code == 200) {
	        	// A code-200 reply must carry a "partner" object and a top-level "uid"; if either
	        	// is missing, the read throws before mEventObject is assigned, and excute reports
	        	// 7003.
	        	JSONObject partnerDataObject = jsonObject.getJSONObject("partner");
				partner_data.initWithJson(partnerDataObject);
				// The token comes from the top level of the reply, not from inside "partner", and
				// replaces whatever initWithJson may have set.
				partner_data.mToken = jsonObject.getString("uid");
				m_cmsg.mEventObject	= partner_data;				
				m_cmsg.mEventCode = 200;
			} else {				
				m_cmsg.mEventMsg = jsonObject.getString("error");				
			}        	    	   
	    }
	    
		// Server codes other than 200 pass straight through: {"code":1001,"error":"..."} yields
		// mEventCode 1001 with the error text as the message.
		if (code != 200)
			m_cmsg.mEventCode = code;
	}	
}

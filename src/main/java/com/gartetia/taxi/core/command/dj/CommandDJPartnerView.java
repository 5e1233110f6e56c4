/*
 * Posts a partner_view request and turns the reply into a CEDJDataBox for the listener. The box
 * can carry paging totals, money, an order list, the user, and comments. The reply's action
 * decides whether orders go to the pending list or the normal list. The caller's params are kept
 * in back_params so that every failure path can still return a box that carries the requested
 * action. Exactly one CoreMsg is delivered per excute, from the finally block.
 */
package com.gartetia.taxi.core.command.dj;

import android.util.Log;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core.command.CommandBase;
import com.gartetia.taxi.core.djentity.CEDJComment;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gartetia.taxi.core.djentity.CEDJPartner;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandDJPartnerView extends CommandBase
{
	/**
	 * @fn CommandDJPartnerView constructor
	 */
	public CommandDJPartnerView()
	{
		super();
		// Gives getObjectWithType an empty map to test before excute replaces it.
		back_params = new HashMap<String, String>();
	}
	
	private final String TAG = this.getClass().getSimpleName();
	private final String COMMAND_TYPE = "partner_view";
	private final int COMMAND_EVT_TYPE = 408;
	private HashMap<String, String> back_params = null;

	public void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params)
	{
		m_delegate = a_delegate;
		m_cmsg = new CoreMsg();
		m_cmsg.mEventCode = 8001;
		m_cmsg.mEventType = COMMAND_EVT_TYPE;
		// May become null here; getObjectWithType checks for that before reading the action.
		back_params = a_params;
		try
		{
			HttpPost httpRequest = new HttpPost("http://service.example/api/data.php");
			addDefaultData(a_coredata);
			m_params.add(new BasicNameValuePair("type", COMMAND_TYPE));
			if (a_params != null)
			{
				Iterator<String> iterator = a_params.keySet().iterator();
				while (iterator.hasNext())
				{
					Object key = iterator.next();
					Object value = a_params.get(key);
					String str_key = key.toString();
					String str_value = value.toString();
					if (str_value != null && str_value.length() > 0)
						m_params.add(new BasicNameValuePair(str_key, str_value));
				}
			}	
			httpRequest.setEntity(new UrlEncodedFormEntity(m_params, "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			//传递错误信息及成功信息
			if(httpResponse.getStatusLine().getStatusCode() == 200)	
			{
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "result length: " + result.length());
				try
				{
					parse(result);
				}
				catch(Exception e)
				{
					m_cmsg.mEventMsg = "服务器异常,错误码:7003";
					m_cmsg.mEventCode = 7003;
					// On every failure path the listener still receives a box, holding only the
					// request's action, so it can tell which view the error belongs to.
					m_cmsg.mEventObject = getObjectWithType();
				}
			}
			else{
				m_cmsg.mEventMsg = "连接失败,请重试,错误码:7001";
				m_cmsg.mEventCode = 7001;
				m_cmsg.mEventObject = getObjectWithType();
			}
		}
		catch (Exception e)
		{
			m_cmsg.mEventMsg = "网络连接失败";
			m_cmsg.mEventCode = 7002;
			m_cmsg.mEventObject = getObjectWithType();
		}
		finally
		{
			// Delivered once on every outcome; with a null listener the result is only kept in
			// m_cmsg.
			if(m_delegate!=null)
				m_delegate.onCoreMsg(m_cmsg);
		}
    }
	
	// empty box that only carries the requested action back to the caller
	private CEDJDataBox getObjectWithType()
	{
		CEDJDataBox data_box = new CEDJDataBox();
		// Example: a request with action=pending_order gives a box whose mAction is pending_order.
		// Without that key, mAction is left as CEDJDataBox's constructor set it.
		if(back_params != null && back_params.containsKey("action"))
    		data_box.mAction = back_params.get("action");
		return data_box;
	}
	
	/**
	 * @fn parses the server's json response
	 * @param json
	 * @throws JSONException
	 * @throws MalformedURLException
	 * @throws ParseException
	 */
    public void parse(String json) 
    throws 
    JSONException,
    MalformedURLException,
    ParseException {
    	int server_code = 0;
    	JSONObject root = new JSONObject(json);
    	CEDJDataBox data_box = new CEDJDataBox();
    	if(root != null)
    	{
    	    // The error and code keys are required even on success; if either is missing, this
    	    // throws and excute reports 7003 with the action-only box.
    	    m_cmsg.mEventMsg = root.getString("error");
    	    server_code = root.getInt("code");
            if(server_code == 200){
            	ArrayList<CEDJOrderInfo> arrOrder = null;
            	// Each paging and money field is optional and is copied only when the key is
            	// present, so absent ones keep the box's defaults.
            	if(root.has("page"))
            		data_box.mPage = root.getLong("page");
            	if(root.has("total"))
            		data_box.mTotal = root.getLong("total");
            	if(root.has("total_page"))
            		data_box.mPageTotal = root.getLong("total_page");
            	if(root.has("money"))
            		data_box.mMoney = root.getDouble("money");
				if(root.has("orders"))
				{
					// The value is read as text and parsed again as an array. An empty string
					// leaves arrOrder null, while an empty array gives an empty list.
					String arrayString = root.getString("orders");
					if(arrayString.length() > 0)
					{
						JSONArray arrData = new JSONArray(arrayString);
				        arrOrder = new ArrayList<CEDJOrderInfo>();
				    	int cnt = arrData.length();
				    	if(cnt > 0){
					    	for(int i = 0; i < cnt; i++)
					    	{
					    		CEDJOrderInfo data = new CEDJOrderInfo();
					    		// The same JSON element feeds all four parts of the order info, so
					    		// order, info, partner and user fields share one flat object per
					    		// order.
					    		data.mOrder.initWithJson(arrData.getJSONObject(i));
					    		data.mInfo.initWithJson(arrData.getJSONObject(i));
					    		data.mPartner.initWithJson(arrData.getJSONObject(i));
					    		data.mUser.initWithJson(arrData.getJSONObject(i));
					    		arrOrder.add(data);
					    	}
				    	}
					}
				}
				String str_action = null;
				if(root.has("action"))
				{
					str_action = root.getString("action");
				}
            	// The action comes from the reply, not the request. Only pending_order, in any
            	// letter case, fills mPendingOrderList. Any other value, or none, fills mOrderList
            	// and labels the box view_order.
            	if(str_action != null && str_action.equalsIgnoreCase("pending_order"))
            	{
            		data_box.mPendingOrderList = arrOrder;
            		data_box.mAction = "pending_order";
            	}
            	else
            	{
            		data_box.mOrderList = arrOrder;
            		data_box.mAction = "view_order";
            	}	
				if(root.has("user"))
				{
					data_box.mPartner = new CEDJPartner();
	    			JSONObject objData = root.getJSONObject("user");
					data_box.mPartner.initWithJson(objData);
				}
				if(root.has("comments"))
				{
					// The list is created as soon as the key exists, so an empty comments string
					// gives an empty list rather than null.
					data_box.mCommentList = new ArrayList<CEDJComment>();
					String arrayString = root.getString("comments");
					if(arrayString.length() > 0)
					{
						JSONArray arrData = new JSONArray(arrayString);
				    	int cnt = arrData.length();
				    	if(cnt > 0){
					    	for(int i = 0; i < cnt; i++)
					    	{
					    		CEDJComment comment_data = new CEDJComment();
					    		comment_data.initWithJson(arrData.getJSONObject(i));
					    		data_box.mCommentList.add(comment_data);
					    	}
				    	}
					}
				}
            	m_cmsg.mEventObject = data_box;
            	m_cmsg.mEventCode = server_code;
            }
            else
        	{
            	m_cmsg.mEventMsg = root.getString("error");
        	}
        }
        // On a non-200 code, no parsed data is returned; the box only echoes the request's action,
        // matching the other failure paths.
        if(server_code != 200)
        {
        	m_cmsg.mEventCode = server_code;
        	m_cmsg.mEventObject = getObjectWithType();
        }

    }
}

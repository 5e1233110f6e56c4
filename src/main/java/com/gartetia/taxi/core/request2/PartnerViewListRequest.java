/*
 * Posts to "partner_view" and gathers an order listing, with paging, money, partner and comment
 * data, into one CEDJDataBox. execute sends the signed parameters, passes a non-empty body to
 * parseViewList and reports through the callback in the finally block. parseViewList fills the box
 * only for code 200 and then makes it the payload. For any other code it uses a default box from
 * buildDefaultBox, so a successful parse always leaves a box as payload. The reply's "action" key
 * decides which list field receives the orders.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJComment;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 浏览订单列表
 */
public class PartnerViewListRequest extends BaseRequest {

	private final String TAG = PartnerViewListRequest.class.getSimpleName();
	
	private final String action = "partner_view";
	
	@SuppressWarnings("unused")
	private final int requestCode = 408;
	
	/**
	 * Source of the action value that buildDefaultBox copies into a failure payload.
	 */
	private HashMap<String, String> extraParams = new HashMap<String, String>();

	public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> params){
		this.listener = listener;
		this.response = new ApiResult();
		this.response.resultType = 8001;
        this.response.resultCode = requestCode;

		try {
			this.params = HttpUtil.copyNonEmpty(params, this.params);
			String url = buildUrl(action, requestParams);
			String result = HttpUtil.postForm(signParams(this.params), url);
			if (!TextUtils.isEmpty(result)) {
				try {
					parseViewList(result);
				} catch (Exception e) { 
					response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017003";
					response.resultType = 7003;
				}
			} else {
				response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017001!";
				response.resultType = 7001;
			}
		} catch (Exception e) { 
			// Only this outer catch appends the exception's message to the fixed text, so
			// transport failures carry the exception detail.
			response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017002"+e.getMessage();
			response.resultType = 7002;
		} finally {
			// 调用方不为空的话通知调用方
			if (this.listener != null) {
				this.listener.onResult(response);
			}
		}
	}

	public void parseViewList(String jsonString) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject object = new JSONObject(jsonString);
		CEDJDataBox dataBox = new CEDJDataBox();
		response.message = object.getString("error");
		int code = object.getInt("code");
		if (code==200) {
			// Each paging or money field is copied only when its key exists, so missing keys leave
			// the box's own defaults.
			if (object.has("page")) {
				dataBox.mPage = object.getLong("page");
			}
			
			if (object.has("total")) {
				dataBox.mTotal = object.getLong("total");
			}
			
			if (object.has("total_page")) {
				dataBox.mPageTotal = object.getLong("total_page");
			}
			
			if (object.has("money")) {
				dataBox.mMoney = object.getDouble("money");
			}
			ArrayList<CEDJOrderInfo> orderList = null;
			// When both keys exist, "order" wins because it is read second, and optString gives an
			// empty string when "orders" is absent. An empty string leaves orderList null, while
			// "[]" gives an empty list, so callers can tell a missing list from an empty one.
			if (object.has("orders") || object.has("order")) {
				String tempOrder = object.optString("orders");
				if (object.has("order")) {
					tempOrder = object.getString("order");
				}
				if (tempOrder.length()>0) {
					JSONArray array = new JSONArray(tempOrder);			
					orderList = new ArrayList<CEDJOrderInfo>();
					
					int count = array.length();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							CEDJOrderInfo orderInfo = new CEDJOrderInfo();
							// The same element is read four times, once per part of CEDJOrderInfo,
							// because order, info, partner and user fields sit flat in one JSON
							// object.
							orderInfo.mOrder.initWithJson(array.getJSONObject(i));
							orderInfo.mInfo.initWithJson(array.getJSONObject(i));
							orderInfo.mPartner.initWithJson(array.getJSONObject(i));
							orderInfo.mUser.initWithJson(array.getJSONObject(i));
							orderList.add(orderInfo);
						}
					}
				}		
			}
			String action = null;
			if (object.has("action"))
			{
				action = object.getString("action");
			}
			// The match ignores case, so "PENDING_ORDER" also lands here, yet mAction is always
			// set to the fixed lower-case string. Any other value, or no action key, fills
			// mOrderList and labels the box "view_order".
			if (action!=null && action.equalsIgnoreCase("pending_order")) 
			{
				// 待处理订单
				dataBox.mPendingOrderList = orderList;
				dataBox.mAction = "pending_order";
			} 
			else 
			{ 
				dataBox.mOrderList = orderList;
				dataBox.mAction = "view_order";
			}
			
			// The partner is read from the "user" key; without it mPartner keeps whatever the new
			// box holds.
			if (object.has("user")) {
				dataBox.mPartner = new CEDJPartner();
				
				JSONObject partnerData = object.getJSONObject("user");
				dataBox.mPartner.initWithJson(partnerData);
			}
			
            // mCommentList is created as soon as the key exists, so an empty comments string gives
            // an empty list rather than null.
            if (object.has("comments")) {
                dataBox.mCommentList = new ArrayList<CEDJComment>();
                String comment = object.getString("comments");
                if (comment.length()>0) {
                    JSONArray array = new JSONArray(comment);
                    
                    int count = array.length();
                    if (count > 0) 
                    {
                        for (int i = 0; i < count; i++) 
                        {                            
                            CEDJComment dcomment = new CEDJComment();
                            dcomment.initWithJson(array.getJSONObject(i));
                            dataBox.mCommentList.add(dcomment);
                        }
                    }
                }
            }
            this.response.resultType = 200;
			this.response.payload = dataBox;
		} else {
			response.message = object.getString("error");
		}
		// For example, code 500 sets resultType 500 and replaces the payload with a default box
		// carrying at most an action.
		if (code!=200) {
			this.response.resultType = code;            
			this.response.payload = buildDefaultBox();
		}
	}
	
	/**
	 * Builds the failure payload as a new box whose mAction comes from extraParams when it has an
	 * "action" entry and otherwise stays at the box's default.
	 */
	private CEDJDataBox buildDefaultBox(){
		CEDJDataBox result = new CEDJDataBox();
		
		if (extraParams.containsKey("action")) {
			result.mAction = extraParams.get("action");
		}
		return result;		
	}
}

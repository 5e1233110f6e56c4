/*
 * Asks the server for nearby taxis and turns the reply's "partner" array into a list of
 * CEDJPartner objects for the callback. execute posts the signed params to the URL from buildUrl,
 * passes a non-empty reply to parseResponse, and maps failures to 7001, 7002 or 7003. The
 * listener, if set, is called once in the finally block, whatever the outcome.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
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
 * 查询周围出租车
 * 
 */
public class NearbyTaxiRequest extends BaseRequest {

	private final String TAG = NearbyTaxiRequest.class.getSimpleName();

	private final String action = "nearby_taxi";
	private final int requestCode = 412;

	public NearbyTaxiRequest() {

	}

	@Override
	public void execute(ResultCallback listener, RequestParams pm,
			HashMap<String, String> args) {
		this.listener = listener;
		this.response = new ApiResult();
		response.resultType = 8001;
		// Tags the result with this request's code so a shared callback can tell which request
		// answered.
		response.resultCode = requestCode;
		try {
			String url;
			String resultStr;
			params = HttpUtil.copyNonEmpty(args, params);
			url = this.buildUrl(action, pm);
			resultStr = HttpUtil.postForm(signParams(params), url);
			if (!TextUtils.isEmpty(resultStr)) {
				try {
					parseResponse(resultStr);
				} catch (Exception e) {
					response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017003";
					response.resultType = 7003;
				}
			} else {
				response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017001!";
				response.resultType = 7001;
			}
		} catch (Exception e) {
			// Unlike the 7001 and 7003 messages, this one appends the exception's message;
			// String.valueOf turns a null message into the text "null".
			response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017002:"
					+ String.valueOf(e.getMessage());
			response.resultType = 7002;
		} finally {
			if (listener != null) {
				listener.onResult(response);
			}
		}
	}

	@Override
	public void parseResponse(String respStr) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject jsonRoot = new JSONObject(respStr);
		CEDJDataBox dataBox = new CEDJDataBox();

		int code = jsonRoot.getInt("code");
		response.resultType = code;
		// Both "error" and "code" are read with throwing getters, so a reply missing either one
		// makes execute report 7003.
		response.message = jsonRoot.getString("error");

		if (code == 200) {
			ArrayList<CEDJPartner> partnerList = new ArrayList<CEDJPartner>();
			// optString yields an empty string when "partner" is absent, so the length check skips
			// parsing and the payload carries an empty list rather than null.
			String strpartner = jsonRoot.optString("partner");
			if(strpartner.length()>0){
				// The array is re-parsed from its string form; a "partner" value that is not a
				// JSON array throws here and execute reports 7003.
				JSONArray jsonArray = new JSONArray(strpartner);
				int intSize = jsonArray.length(); // 当前获取长度
				if (intSize > 0) {
					for (int i = 0; i < intSize; i++) {
						CEDJPartner partner = new CEDJPartner();
						// getJSONObject throws on a non-object element, so one bad entry drops the
						// whole list and yields 7003. For example, a two-object array gives a list
						// of two partners in array order.
						partner.initWithJson(jsonArray.getJSONObject(i));
						partnerList.add(partner);
					}
				}
			}
			dataBox.mPartnerList=partnerList;
			response.payload = dataBox;
		} else {
			// error message
			response.message = jsonRoot.getString("error");
		}

		if (code != 200) {
			response.resultType = code;
		}
	}
}

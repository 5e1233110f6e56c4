/*
 * Fetches a page of notices from the notices endpoint. execute posts the signed parameters, and
 * parseResponse turns a 200 body into a list of TitleItem plus a page count. Both are stored on
 * the inherited response before the listener is called. Transport failures, empty bodies and parse
 * errors are reported through distinct resultType values instead of exceptions.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.TitleItem;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListRequest extends BaseRequest {

	private final String tag = NoticeListRequest.class.getSimpleName();

	private final String endpoint = "notices";
	private final int requestCode = 0x204;

	@Override
	public void execute(ResultCallback listener, RequestParams stateParams, HashMap<String, String> params) {
		this.listener = listener;
		response = new ApiResult();

		response.resultType = 8001;
		response.resultCode = requestCode;

        try {
			this.params = HttpUtil.copyNonEmpty(params, this.params);
			String url = buildUrl(endpoint, stateParams);
			HashMap<String, String> sParams = signParams(this.params);
			String responseJson = HttpUtil.postForm(sParams, url);
			// A null or empty body yields 7001 without parsing. An exception from parseResponse
			// yields 7003, and the connection message replaces whatever message parsing had
			// already set.
			if (TextUtils.isEmpty(responseJson)) {
				response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
				response.resultType = 7001;
			} else {
				try {
					parseResponse(responseJson);
				} catch (Exception e) {
					response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
					response.resultType = 7003;
				}
			}
		} catch (Exception e) {
			response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
            response.resultType = 7002;
		} finally {
			if (this.listener != null) {
				this.listener.onResult(response);
			}
		}
    }

	/**
	 * Parses the notice list response into the result.
	 *
	 * @param jsonString response body
	 * @throws JSONException
	 * @throws java.net.MalformedURLException
	 * @throws java.text.ParseException
	 */
    public void parseResponse(String jsonString) throws JSONException,
            MalformedURLException, ParseException {
        JSONObject jobj = new JSONObject(jsonString);
        response.message = jobj.getString("error");
        int code = jobj.getInt("code");
		if (code == 200){
			Object payload;
			{
				// Stays empty when "notices" is absent or an empty array, so a 200 result always
				// carries a non-null list; for example, three array entries give three TitleItem
				// objects in array order.
				List<TitleItem> notices = new ArrayList<>();
				TitleItem notice;
              	if (jobj.has("notices")) {
					JSONArray noticesArray = jobj.optJSONArray("notices");
					if (noticesArray.length() > 0) {
						for (int ii = 0; ii < noticesArray.length(); ii++) {
							notice = new TitleItem();
							notice.initWithJson(noticesArray.optJSONObject(ii));
							notices.add(notice);
						}
					}
              	}
				// optInt gives 0 when "total_page" is missing or not numeric, so callers see 0
				// pages rather than a failure.
				response.extra = jobj.optInt("total_page");
				payload = notices;
			}
          	response.resultType = code;
          	response.payload = payload;
        } else {
          	response.resultType = code;
  			response.message = jobj.getString("error");
        }
          
        if (code != 200) {
          	response.resultType = code;
        }
    }
}

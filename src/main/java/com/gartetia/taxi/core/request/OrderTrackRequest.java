/*
 * Sends signed order tracking parameters to the order_track endpoint and reports only whether a
 * reply arrived. execute merges and signs the parameters, posts them, and calls the listener from
 * its finally block. Any non-empty body counts as success, since parseResponse sets resultType 200
 * without looking at the content.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;

public class OrderTrackRequest extends BaseRequest {

	private final String tag = OrderTrackRequest.class.getSimpleName();

	private final String endpoint = "order_track";
	/**
	 * Stored as resultCode on every result this class delivers.
	 */
	private final int requestCode = 0x186A2;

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
	 * Marks the result as successful; the response body is not read.
	 *
	 * @param jsonString response body
	 * @throws JSONException
	 * @throws java.net.MalformedURLException
	 * @throws java.text.ParseException
	 */
    public void parseResponse(String jsonString) throws JSONException,
            MalformedURLException, ParseException {
        // A body holding a server error code, or not JSON at all, still ends as 200 here; only
        // empty bodies (7001) and send failures (7002) are reported as errors.
        response.resultType = 200;
    }
}

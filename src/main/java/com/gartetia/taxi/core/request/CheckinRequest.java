/*
 * Posts a signed form request to the checkin endpoint and delivers the outcome to a callback as an
 * ApiResult. execute builds the URL from the request state, signs the merged parameters and posts
 * them. It hands a non-empty body to parseResponse, which fills the same inherited response
 * object. Each stage that can fail sets its own resultType, and the listener, when set, is called
 * from the finally block whatever the outcome.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CECheckin;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinRequest extends BaseRequest {

	private final String tag = CheckinRequest.class.getSimpleName();

	private final String endpoint = "checkin";
	/**
	 * Copied into resultCode of every result this class produces, on success and failure alike.
	 */
	private final int requestCode = 0x1C1;

	@Override
	public void execute(ResultCallback listener, RequestParams stateParams, HashMap<String, String> params) {
		this.listener = listener;
		response = new ApiResult();

		response.resultType = 8001;
		response.resultCode = requestCode;

        try {
			// Caller parameters are merged before signing, so the signature covers them; an
			// exception here or in the next three calls ends in the 7002 branch.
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
	 * Parses the checkin response into the result.
	 *
	 * @param jsonString response body
	 * @throws JSONException
	 * @throws java.net.MalformedURLException
	 * @throws java.text.ParseException
	 */
    public void parseResponse(String jsonString) throws JSONException,
            MalformedURLException, ParseException {
        JSONObject jobj = new JSONObject(jsonString);
        // getString throws when "error" is absent, so a body without that key becomes a 7003
        // failure even if code is 200.
        response.message = jobj.getString("error");
        int code = jobj.getInt("code");
		if (code == 200){
          	response.resultType = code;

			Object payload;
			{
		  		// On 200 the whole top-level object, not a nested field, is passed to
		  		// CECheckin.initWithJson.
		  		CECheckin checkin = new CECheckin();
				checkin.initWithJson(jobj);
          		payload = checkin;
			}

          	response.payload = payload;
        } else {
			response.message = jobj.getString("error");
        }
          
        if (code != 200) {
          	response.resultType = code;
        }
    }
}

/*
 * Posts signed parameters to the parking_station endpoint and reports the server's status code and
 * message, with no payload. execute drives the request and calls the listener from its finally
 * block. parseResponse only copies "code" into resultType and "error" into message on the shared
 * response.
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
import org.json.JSONObject;

public class ParkingStationRequest extends BaseRequest {

	private final String tag = ParkingStationRequest.class.getSimpleName();

	private final String endpoint = "parking_station";
	/**
	 * Stored as resultCode on every result this class delivers.
	 */
	private final int requestCode = 0x1C4;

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
			// postForm's result decides the branch: a null or empty body gives 7001, otherwise
			// parsing runs. Exceptions thrown before or during the post give 7002.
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
	 * Reads the status code and message of the parking station response.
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
        // getInt throws if "code" is missing or not numeric, which execute turns into 7003; for
        // example {"code":403,"error":"x"} ends with resultType 403 and message x.
        int code = jobj.getInt("code");
		if (code == 200){
          	response.resultType = code;
        } else {
			response.message = jobj.getString("error");
        }
          
        if (code != 200) {
          	response.resultType = code;
        }
    }
}

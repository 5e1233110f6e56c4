/*
 * Reports a status to the "upstatus" action and tells a ResultCallback whether the server accepted
 * it. No payload is produced: parseResponse only copies the server's "error" text and sets
 * resultType to 200 or the returned code. execute maps an empty reply to 7001, a request failure
 * to 7002 and an unparsable reply to 7003 before calling the listener.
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

// 上报状态
public class UpStatusRequest extends BaseRequest {

  private final String TAG = UpStatusRequest.class.getSimpleName();

  private final String action = "upstatus";
  private final int requestType = 531;

  public UpStatusRequest() {
  }

  public void execute(ResultCallback listener, RequestParams reqParams, HashMap<String, String> params){

    super.listener = listener;
    super.response = new ApiResult();

    response.resultType = 8001;
    response.resultCode = requestType;

    try {
      this.params = HttpUtil.copyNonEmpty(params, super.params);

      String url = buildUrl(action, reqParams);
      String responseJson = HttpUtil.postForm(signParams(this.params), url);

      // A null or empty body skips parsing entirely and is reported as 7001.
      if(!TextUtils.isEmpty(responseJson)) {
        try {
          parseResponse(responseJson);
        } catch (Exception ex) {
          response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
          response.resultType = 7003;
        }
      } else {
        response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
        response.resultType = 7001;
      }      
    } catch (Exception ex) {
      response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
      response.resultType = 7002;
    } finally {
      // Runs on every path, including failures, so a given listener gets exactly one onResult per
      // execute call.
      if(listener != null) {
        listener.onResult(response);
      }
    }
  }

  @Override
  public void parseResponse(String response)
    throws JSONException, MalformedURLException, ParseException {
    JSONObject obj = new JSONObject(response);

    this.response.message = obj.getString("error");

    int code = obj.getInt("code");
    // Success carries no data; the outcome is only the resultType of 200.
    if(code == 200){
      this.response.resultType = 200;
    } else {
      this.response.resultType = code;
      this.response.message = obj.getString("error");
    }

    if (code != 200) {
      this.response.resultType = code;
    }
  }
}

/*
 * Requests the "get_rule" action and turns the reply into a CERule payload for a ResultCallback.
 * execute tags an ApiResult with requestType and posts the signed params to the URL built from the
 * action. It then passes the body to parseResponse. Transport and parse failures map to codes
 * 7001–7003, and the listener is called once from finally.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CERule;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取规则接口
 */
public class GetRuleRequest extends BaseRequest {

  private final String TAG = GetRuleRequest.class.getSimpleName();

  private final String action = "get_rule";
  private final int requestType = 107;

  public GetRuleRequest() {
  }

  @Override
  public void execute(ResultCallback listener, RequestParams reqParams, HashMap<String, String> params) {
    super.listener = listener;
    super.response = new ApiResult();

    // Left as 8001 when the server answers code 200 but omits "rule", since parseResponse then
    // sets neither resultType nor payload.
    response.resultType = 8001;
    response.resultCode = requestType;

    try {
      this.params = HttpUtil.copyNonEmpty(params, super.params);
      
      String url = buildUrl(action, reqParams);
      String responseJson = HttpUtil.postForm(signParams(this.params), url);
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
      if(listener!=null) {
        listener.onResult(response);
      }
    }
  }

  @Override
  public void parseResponse(String response) throws JSONException, MalformedURLException, ParseException {
    JSONObject obj = new JSONObject(response);
    this.response.message = obj.getString("error");
    int code = obj.getInt("code");
    // Example: {"code":200,"error":"","rule":{…}} gives resultType 200 with a CERule;
    // {"code":200,"error":""} keeps 8001 and no payload.
    if(code == 200 && obj.has("rule")){
      this.response.resultType = 200;
      JSONObject obj2 = obj.getJSONObject("rule");
      CERule r = new CERule();
      r.initWithJson(obj2);
      this.response.payload = r;
    }
    // Any non-200 code is copied straight into resultType, with the server's "error" text already
    // stored as the message.
    if (code != 200) {
      this.response.resultType = code;
    }
  }

}

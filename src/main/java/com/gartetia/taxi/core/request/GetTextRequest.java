/*
 * Requests the "get_text" action and wraps the returned "text" object in a CEText payload for a
 * ResultCallback. execute builds a fresh ApiResult, posts the signed params and lets parseResponse
 * fill it. An empty reply, a request failure or an unparsable reply becomes 7001, 7002 or 7003
 * respectively. The listener is invoked once from finally.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CEText;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 提示语接口
 */
public class GetTextRequest extends BaseRequest {

  private final String TAG = GetTextRequest.class.getSimpleName();

  private final String action = "get_text";
  private final int requestType = 111;

  private HashMap<String, String> cache = new HashMap<String, String>();


  public GetTextRequest() {
  }

  public void execute(ResultCallback listener, RequestParams reqParams, HashMap<String, String> params){

    super.listener = listener;
    super.response = new ApiResult();

    // Stays 8001 if the reply has code 200 but no "text" key, because parseResponse then leaves
    // resultType and payload alone.
    response.resultType = 8001;
    response.resultCode = requestType;

    try {
      // The merged map is stored in this.params, and that field, not the caller's map, is what
      // gets signed and posted.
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
      if(listener != null) {
        listener.onResult(response);
      }
    }
  }

  @Override
  public void parseResponse(String response) throws JSONException, MalformedURLException, ParseException {
    JSONObject obj = new JSONObject(response);

    this.response.message = obj.getString("error");
    int code = obj.getInt("code");
    // Example: {"code":200,"error":"","text":{…}} yields resultType 200 and a CEText; a 200 reply
    // without "text" yields no payload.
    if(code == 200 && obj.has("text")) {
      this.response.resultType = 200;
      JSONObject obj2 = obj.getJSONObject("text");
      CEText text = new CEText();
      text.initWithJson(obj2);
      this.response.payload = text;
    }

    // Non-200 codes pass through unchanged as resultType.
    if (code != 200) {
      this.response.resultType = code;
    }
  }
}

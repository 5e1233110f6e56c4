/*
 * Fetches the user's saved addresses from the "fav_address" action and hands the outcome to a
 * ResultCallback. execute first fills a fresh ApiResult with a default resultType of 8001, then
 * posts the signed params. parseResponse turns the JSON reply into a CEDJAddressList payload. The
 * listener receives that ApiResult once, from the finally block, whatever happened before.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CEDJAddressList;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 获取常用地址
public class FavAddressRequest2 extends BaseRequest {

  private final String TAG = FavAddressRequest2.class.getSimpleName();

  private final String action = "fav_address";
  /**
   * Copied into resultCode of each ApiResult so the callback can tell which request produced it.
   */
  private final int requestType = 524;

  public FavAddressRequest2() {
  }

  public void execute(ResultCallback listener, RequestParams reqParams, HashMap<String, String> params){

    super.listener = listener;
    super.response = new ApiResult();

    // Placeholder status only; in this class every path below replaces it with 200, the server
    // code, or 7001–7003.
    response.resultType = 8001;
    response.resultCode = requestType;

    try {
      this.params = HttpUtil.copyNonEmpty(params, super.params);

      String url = buildUrl(action, reqParams);
      String responseJson = HttpUtil.postForm(signParams(this.params), url);

      // TextUtils.isEmpty treats null and "" alike, so a missing body is reported as 7001 and
      // never reaches the JSON parser.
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
      // 7002 covers failures while copying params, building the URL, signing or posting; parse
      // errors are caught by the inner block as 7003.
      response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
      response.resultType = 7002;
    } finally {
      if(listener != null) {
        listener.onResult(response);
      }
    }
  }

  /**
   * The parameter shadows the response field, hence this.response for the ApiResult; a missing
   * "error" or "code" key throws and execute reports 7003.
   */
  @Override
  public void parseResponse(String response)
    throws JSONException, MalformedURLException, ParseException {
    JSONObject obj = new JSONObject(response);

    this.response.message = obj.getString("error");
    int code = obj.getInt("code");
    if(code == 200){
      CEDJAddressList addressList = new CEDJAddressList();
      addressList.initWithJson(obj);
      this.response.payload = addressList;
      this.response.resultType = 200;
      // optLong yields 0 when the reply has no "time" key.
      this.response.timestamp = obj.optLong("time");
    } else {
      this.response.resultType = code;
      this.response.message = obj.getString("error");
    }

    if (code != 200) {
      this.response.resultType = code;
    }
  }
}

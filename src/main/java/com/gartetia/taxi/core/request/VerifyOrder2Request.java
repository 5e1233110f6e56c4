/*
 * Fetches the status of several orders in one call to the "verify_order2" action and returns them
 * as a list of CEDJOrder. execute builds the ApiResult, posts the signed params and hands the body
 * to parseResponse. An empty reply becomes 7001, a request failure 7002 and an unparsable reply
 * 7003. The listener receives the result once from finally.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJOrder;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 批量订单状态接口v2
 */
public class VerifyOrder2Request extends BaseRequest {

  private final String TAG = VerifyOrder2Request.class.getSimpleName();

  private final String action = "verify_order2";
  private final int requestType = 473;

  public VerifyOrder2Request() {
  }

  public void execute(ResultCallback listener, RequestParams reqParams, HashMap<String, String> params){

    super.listener = listener;
    super.response = new ApiResult();

    // Every path below replaces this default: 200, the server code, or one of 7001–7003.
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
      if(listener != null) {
        listener.onResult(response);
      }
    }
  }

  @Override
  public void parseResponse(String response) throws JSONException, MalformedURLException, ParseException {

    JSONObject obj = new JSONObject(response);

    // A missing "error" key throws here, before the code is read, so even a 200 reply without it
    // becomes 7003.
    this.response.message = obj.getString("error");

    int code = obj.getInt("code");
    if(code == 200){
      this.response.resultType = 200;
      ArrayList<CEDJOrder> orders = new ArrayList<CEDJOrder>();
      int i = 0;
      // Orders arrive under keys "0", "1", "2"… on the top-level object; the loop stops at the
      // first missing index, so keys "0","1","3" yield two orders and a reply without "0" yields
      // an empty list.
      while(obj.has(i+"")){
        CEDJOrder o = new CEDJOrder();
        // optJSONObject returns null when the value under the key is not a JSON object, and that
        // null is passed to initWithJson as is.
        o.initWithJson(obj.optJSONObject(i+""));
        orders.add(o);
        i++;
      }
      // The list keeps the orders in index order.
      this.response.payload = orders;
    } else {
      // Non-200 replies leave payload unset.
      this.response.resultType = code;
      this.response.message = obj.getString("error");
    }

    if (code != 200) {
      this.response.resultType = code;
    }
  }
}

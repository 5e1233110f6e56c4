/*
 * Fetches a configuration document from the config endpoint, or takes one from a cached JSON
 * string, and turns it into a CEDJDataBox. The box holds a notice text, cities, bridge entries,
 * eight price lists and parking entries. Both request and dispatchCached run parseConfig, which
 * fills the shared response field, then hand that same ApiResult to the ResultCallback in a
 * finally block. request builds a fresh ApiResult and maps failures to 7001 for an empty body,
 * 7002 for errors while preparing or posting, and 7003 for unparsable JSON; dispatchCached reports
 * any failure as 7003.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBridge;
import com.gartetia.taxi.core.djentity.CEDJCity;
import com.gartetia.taxi.core.djentity.CEDJCityParking;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPrice;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest extends BaseRequest {

    private final String tag = ConfigRequest.class.getSimpleName();

    /**
     * Name handed to buildUrl, together with the request parameters, to form the target address.
     */
    private final String endpoint = "config";

    /**
     * Copied into resultCode of every ApiResult this class creates, so results of this request can
     * be told apart from those of other requests.
     */
    private final int requestCode = 422;

    /**
     * Written on each pass of the bridge loop in parseConfig, so after a parse it refers to the
     * last bridge entry added, or keeps its earlier value when the document has no bridge key.
     */
    private CEDJBridge bridge;

    public ConfigRequest() {
        // 初始化数据
        this.response = new ApiResult();
        // 8001 is only a starting value: every path through request and dispatchCached that
        // returns normally overwrites it with 200, the server's code, or a 7001 to 7003 failure
        // code.
        this.response.resultType = 8001;
        this.response.resultCode = requestCode;
    }

    /**
     * Parses JSON already held by the caller instead of contacting the server; reqParam is not
     * read. The response used here is the one made in the constructor or by the latest request
     * call, so fields set by an earlier call are not reset first.
     */
    public void dispatchCached(final ResultCallback listener,
                               final RequestParams reqParam,
                               String json) {
        this.listener = listener;
        try {
            parseConfig(json);
            Object payload = response.payload;
            // payload is only assigned when the document carries code 200 and must then be a
            // CEDJDataBox for this cast; the blanking has to follow parsing because parseConfig
            // copies the full text into mJson.
            if (payload != null) {
                // 缓存的数据不再保留原始 JSON
                ((CEDJDataBox) payload).mJson = "";
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON or a missing code or error key, ends up as
            // 7003 here.
            response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
            response.resultType = 7003;
        } finally {
            // Runs whether parsing succeeded or not, so a non-null listener is called once per
            // call with the final state of response.
            if (this.listener != null) {
                this.listener.onResult(this.response);
            }
        }
    }

    public void request(ResultCallback listener, RequestParams reqparam, HashMap<String, String> paramsCustom) {
        this.listener = listener;
        // A new ApiResult per call, so values from an earlier request or dispatchCached call do
        // not carry into this result.
        this.response = new ApiResult();
        this.response.resultType = 8001;
        this.response.resultCode = requestCode;
        try {
            // paramsCustom is combined into the inherited params by HttpUtil.copyNonEmpty; the
            // result is signed and sent as a form POST to the URL built from endpoint and
            // reqparam.
            this.params = HttpUtil.copyNonEmpty(paramsCustom, this.params);
            String url = buildUrl(endpoint, reqparam);
            String json = HttpUtil.postForm(signParams(this.params), url);

            // TextUtils.isEmpty treats both null and the empty string as empty, so either one
            // yields 7001 without any parsing.
            if (!TextUtils.isEmpty(json)) {
                try {
                    // Parsing has its own try so a parse failure reports 7003 instead of falling
                    // through to the outer 7002 handler.
                    parseConfig(json);
                } catch (Exception e) {
                    response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
                    response.resultType = 7003;
                }
            } else {
                response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
                response.resultType = 7001;
            }
        } catch (Exception e) {
            // Reached by exceptions thrown while building the URL, signing the params or posting
            // the form.
            response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
            response.resultType = 7002;
        } finally {
            if (listener != null) {
                this.listener.onResult(this.response);
            }
        }
    }

    /**
     * Reads error before code, so error must exist even on success: getString throws JSONException
     * when a key is absent, and the caller then reports 7003. Only code 200 builds a CEDJDataBox
     * and stores it as payload. Any other code does not assign payload and makes that code the
     * resultType; code 401, for example, gives resultType 401 with the server's error text as
     * message.
     */
    public void parseConfig(String strJson)
            throws JSONException, MalformedURLException, ParseException {
        JSONObject json = new JSONObject(strJson);
        CEDJDataBox db = new CEDJDataBox();
        this.response.message = json.getString("error");
        int code = json.getInt("code");
        if (code == 200) {
            // The raw text is kept next to the parsed data; dispatchCached blanks it again for
            // cached input.
            db.mJson = strJson;

            if (json.has("qbj_notice")) {
                db.qbj_notice = json.getString("qbj_notice");
            }

            // The value is read as a string, which on Android's org.json yields an array's JSON
            // text, and is then parsed again as a JSONArray. An empty string gives an empty list,
            // and an absent key leaves the field as CEDJDataBox sets it. For example,
            // "cities":[{...},{...}] gives a two-entry mArrCities, each entry filled by
            // CEDJCity.initWithJson.
            if (json.has("cities")) {
                db.mArrCities = new ArrayList<CEDJCity>();
                CEDJCity mCity;
                String json_cities = json.getString("cities");
                if (json_cities.length() > 0) {
                    JSONArray arr_cities = new JSONArray(json_cities);
                    int city_cnt = arr_cities.length();
                    if (city_cnt > 0) {
                        for (int i = 0; i < city_cnt; i++) {
                            JSONObject obj_city = arr_cities.getJSONObject(i);
                            mCity = new CEDJCity();
                            mCity.initWithJson(obj_city);
                            db.mArrCities.add(mCity);
                        }
                    }
                }
            }
            if (json.has("city")) {
                CEDJCity mCity = new CEDJCity();
                // optJSONObject returns null when the value is not a JSON object, and that null is
                // what initWithJson then receives.
                JSONObject jsonObj = json.optJSONObject("city");
                mCity.initWithJson(jsonObj);
                db.mCities = mCity;
            }

            if (json.has("bridge")) {
                JSONObject bridgeObj;
                // Unlike the other lists, bridge must already be a JSON array, and each entry
                // needs both img and link; getJSONArray or getString throws otherwise and the
                // whole parse fails.
                JSONArray arr_cities = json.getJSONArray("bridge");
                db.cedjBridges = new ArrayList<CEDJBridge>();
                for (int i = 0; i < arr_cities.length(); i++) {
                    bridgeObj = arr_cities.getJSONObject(i);
                    bridge = new CEDJBridge();
                    bridge.img = bridgeObj.getString("img");
                    bridge.link = bridgeObj.getString("link");
                    db.cedjBridges.add(bridge);
                }
            }

            // Eight price blocks follow, for prices, business_prices, long_prices,
            // training_prices, baoche_prices, djc_prices, paotui_prices and duantu_prices. Each
            // fills its own CEDJPrice list in the same way as cities and differs only in key and
            // target field, so a change to price parsing has to be repeated in every block.
            if (json.has("prices")) {
                db.mArrPrices = new ArrayList<CEDJPrice>();
                CEDJPrice mPrice;
                String json_prices = json.getString("prices");
                if (json_prices.length() > 0) {
                    JSONArray arr_prices = new JSONArray(json_prices);
                    int price_cnt = arr_prices.length();
                    if (price_cnt > 0) {
                        for (int i = 0; i < price_cnt; i++) {
                            JSONObject obj_price = arr_prices.getJSONObject(i);
                            mPrice = new CEDJPrice();
                            mPrice.initWithJson(obj_price);
                            db.mArrPrices.add(mPrice);
                        }
                    }
                }
            }
            // business_prices goes to mArrPricesSW, kept apart from the mArrPrices list filled
            // above.
            if (json.has("business_prices")) {
                db.mArrPricesSW = new ArrayList<CEDJPrice>();
                CEDJPrice mPrice;
                String json_prices = json.getString("business_prices");
                if (json_prices.length() > 0) {
                    JSONArray arr_prices = new JSONArray(json_prices);
                    int price_cnt = arr_prices.length();
                    if (price_cnt > 0) {
                        for (int i = 0; i < price_cnt; i++) {
                            JSONObject obj_price = arr_prices.getJSONObject(i);
                            mPrice = new CEDJPrice();
                            mPrice.initWithJson(obj_price);
                            db.mArrPricesSW.add(mPrice);
                        }
                    }
                }
            }
            if (json.has("long_prices")) {
                db.mArrPricesCT = new ArrayList<CEDJPrice>();
                CEDJPrice mPrice;
                String json_prices = json.getString("long_prices");
                if (json_prices.length() > 0) {
                    JSONArray arr_prices = new JSONArray(json_prices);
                    int price_cnt = arr_prices.length();
                    if (price_cnt > 0) {
                        for (int i = 0; i < price_cnt; i++) {
                            JSONObject obj_price = arr_prices.getJSONObject(i);
                            mPrice = new CEDJPrice();
                            mPrice.initWithJson(obj_price);
                            db.mArrPricesCT.add(mPrice);
                        }
                    }
                }
            }
            if (json.has("training_prices")) {
                db.mArrPricesPL = new ArrayList<CEDJPrice>();
                CEDJPrice mPrice;
                String json_prices = json.getString("training_prices");
                if (json_prices.length() > 0) {
                    JSONArray arr_prices = new JSONArray(json_prices);
                    int price_cnt = arr_prices.length();
                    if (price_cnt > 0) {
                        for (int i = 0; i < price_cnt; i++) {
                            JSONObject obj_price = arr_prices.getJSONObject(i);
                            mPrice = new CEDJPrice();
                            mPrice.initWithJson(obj_price);
                            db.mArrPricesPL.add(mPrice);
                        }
                    }
                }
            }
            if (json.has("baoche_prices")) {
                db.mArrPricesBC = new ArrayList<CEDJPrice>();
                CEDJPrice mPrice;
                String json_prices = json.getString("baoche_prices");
                if (json_prices.length() > 0) {
                    JSONArray arr_prices = new JSONArray(json_prices);
                    int price_cnt = arr_prices.length();
                    if (price_cnt > 0) {
                        for (int i = 0; i < price_cnt; i++) {
                            JSONObject obj_price = arr_prices.getJSONObject(i);
                            mPrice = new CEDJPrice();
                            mPrice.initWithJson(obj_price);
                            db.mArrPricesBC.add(mPrice);
                        }
                    }
                }
            }
            if (json.has("djc_prices")) {
                db.mArrPricesDJC = new ArrayList<CEDJPrice>();
                CEDJPrice mPrice;
                String json_prices = json.getString("djc_prices");
                if (json_prices.length() > 0) {
                    JSONArray arr_prices = new JSONArray(json_prices);
                    int price_cnt = arr_prices.length();
                    if (price_cnt > 0) {
                        for (int i = 0; i < price_cnt; i++) {
                            JSONObject obj_price = arr_prices.getJSONObject(i);
                            mPrice = new CEDJPrice();
                            mPrice.initWithJson(obj_price);
                            db.mArrPricesDJC.add(mPrice);
                        }
                    }
                }
            }
            if (json.has("paotui_prices")) {
                db.mArrPricesPT = new ArrayList<CEDJPrice>();
                CEDJPrice mPrice;
                String json_prices = json.getString("paotui_prices");
                if (json_prices.length() > 0) {
                    JSONArray arr_prices = new JSONArray(json_prices);
                    int price_cnt = arr_prices.length();
                    if (price_cnt > 0) {
                        for (int i = 0; i < price_cnt; i++) {
                            JSONObject obj_price = arr_prices.getJSONObject(i);
                            mPrice = new CEDJPrice();
                            mPrice.initWithJson(obj_price);
                            db.mArrPricesPT.add(mPrice);
                        }
                    }
                }
            }
            if (json.has("duantu_prices")) {
                db.mArrPricesDT = new ArrayList<CEDJPrice>();
                CEDJPrice mPrice;
                String json_prices = json.getString("duantu_prices");
                if (json_prices.length() > 0) {
                    JSONArray arr_prices = new JSONArray(json_prices);
                    int price_cnt = arr_prices.length();
                    if (price_cnt > 0) {
                        for (int i = 0; i < price_cnt; i++) {
                            JSONObject obj_price = arr_prices.getJSONObject(i);
                            mPrice = new CEDJPrice();
                            mPrice.initWithJson(obj_price);
                            db.mArrPricesDT.add(mPrice);
                        }
                    }
                }
            }
            // Parking entries go the same way into mArrCityParking, each one filled by
            // CEDJCityParking.initWithJson.
            if (json.has("parkings")) {
                db.mArrCityParking = new ArrayList<CEDJCityParking>();
                CEDJCityParking mCityParking;
                String json_parkings = json.getString("parkings");
                if (json_parkings.length() > 0) {
                    JSONArray arr_parkings = new JSONArray(json_parkings);
                    int parkings_cnt = arr_parkings.length();
                    if (parkings_cnt > 0) {
                        for (int i = 0; i < parkings_cnt; i++) {
                            JSONObject obj_parking = arr_parkings.getJSONObject(i);
                            mCityParking = new CEDJCityParking();
                            mCityParking.initWithJson(obj_parking);
                            db.mArrCityParking.add(mCityParking);
                        }
                    }
                }
            }
            // payload and the 200 result are set only after every section has parsed, so an
            // exception partway leaves neither of them set by this call.
            response.payload = db;
            response.resultType = 200;
        } else {
            this.response.message = json.getString("error");
        }
        // For any code other than 200, the server's own code becomes resultType.
        if (code != 200) {
            response.resultType = code;
        }
    }
}

/* Stand-in for the legacy WeChat SDK's WXAPIFactory. Billing: no WeChat app is reached. The
   handle keeps the app id and the requests it is given, and sendReq answers false (not sent),
   so no payment is ever made and no pay result reaches the app. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    private static final class Api implements IWXAPI {

        private String appId;
        private final List<BaseReq> requests = new ArrayList<BaseReq>();

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public synchronized boolean sendReq(BaseReq req) {
            requests.add(req);
            return false;
        }
    }
}

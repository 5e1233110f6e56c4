/* Stand-in for the WeChat open SDK's WXAPIFactory. No WeChat app is reached: the handle keeps
   the requests it is given (mini-program launches) and sendReq answers false (not sent). */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    private static final class Api implements IWXAPI {

        private final String appId;
        private final List<BaseReq> requests = new ArrayList<BaseReq>();

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public synchronized boolean sendReq(BaseReq req) {
            requests.add(req);
            return false;
        }
    }
}

/* Stand-in for the WeChat open SDK's WXAPIFactory. No WeChat app is reached: the handles keep the
   requests they are given (mini-program launches), by app id, and sendReq answers false (not sent). */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WXAPIFactory {

    private static final Map<String, List<BaseReq>> REQUESTS = new LinkedHashMap<String, List<BaseReq>>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The context is ignored, and the handle is keyed only by app id, so every handle for the
        // same id adds to one shared request list.
        return new Api(appId);
    }

    /** The requests the handles made for an app id were given, oldest first. */
    public static synchronized List<BaseReq> requests(String appId) {
        List<BaseReq> kept = REQUESTS.get(appId);
        return kept == null ? new ArrayList<BaseReq>() : new ArrayList<BaseReq>(kept);
    }

    private static final class Api implements IWXAPI {

        private final String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            synchronized (WXAPIFactory.class) {
                List<BaseReq> kept = REQUESTS.get(appId);
                if (kept == null) {
                    kept = new ArrayList<BaseReq>();
                    REQUESTS.put(appId, kept);
                }
                kept.add(req);
            }
            return false;
        }
    }
}

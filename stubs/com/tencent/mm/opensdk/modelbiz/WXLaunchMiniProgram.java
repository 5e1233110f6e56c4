/* Stand-in for the WeChat open SDK's WXLaunchMiniProgram: the request that opens a mini program. */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {

    public static class Req extends BaseReq {

        /**
         * Only the release type is defined here, while the SDK also has test and preview types.
         */
        public static final int MINIPROGRAM_TYPE_RELEASE = 0;
        /** The SDK's own misspelt name of the same constant. */
        public static final int MINIPTOGRAM_TYPE_RELEASE = MINIPROGRAM_TYPE_RELEASE;

        public String userName;
        public String path;
        public int miniprogramType;

        public Req() {
        }
    }
}

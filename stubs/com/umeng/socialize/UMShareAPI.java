/* Stand-in for the Umeng share SDK's UMShareAPI: sign-in through a platform (WeChat OAuth).
   No platform app is reached: getPlatformInfo answers cancelled, unless a test has set a user
   for that platform with setUser; then it answers that user's data. Answers come on the main
   thread, as the SDK's do after the platform app returns. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** The action code of a finished user-info request. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> users = new HashMap<SHARE_MEDIA, Map<String, String>>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UMShareConfig config;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** For tests: the user data a sign-in through this platform gives; null makes it answer cancelled again. */
    public static synchronized void setUser(SHARE_MEDIA platform, Map<String, String> data) {
        if (data == null) {
            users.remove(platform);
        } else {
            users.put(platform, new HashMap<String, String>(data));
        }
    }

    public void setShareConfig(UMShareConfig config) {
        // The config is kept but never read, so needAuthOnGetUserInfo has no effect in this stub.
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> user;
        synchronized (UMShareAPI.class) {
            user = users.containsKey(platform) ? new HashMap<String, String>(users.get(platform)) : null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (user != null) {
                    // onError is never called here, while the SDK calls it when the sign-in fails.
                    listener.onComplete(platform, ACTION_GET_PROFILE, user);
                } else {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                }
            }
        });
    }

    /**
     * The body is empty, while the SDK passes the platform app's result to the pending request;
     * this stub has already posted its answer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops answers not yet given, as the SDK forgets its pending requests. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}

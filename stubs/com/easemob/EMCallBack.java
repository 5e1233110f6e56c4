/* Stand-in for the Easemob IM SDK's EMCallBack: the app's callback for a chat-server call. */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}

/* Stand-in for the Easemob IM SDK's EMChatManager. No chat server is reached: login keeps the
   account and its callback, which hears only what a run answers (answerLogin); conversations
   hold only the messages a run delivers (deliverMessage). */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.Hashtable;

public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private String loginUser;
    private String loginPassword;
    private EMCallBack loginCallback;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    public synchronized void login(String user, String password, EMCallBack callback) {
        loginUser = user;
        loginPassword = password;
        loginCallback = callback;
    }

    /** For tests and runs: answers the pending login; code and message are used when it failed. */
    public void answerLogin(boolean succeeded, int code, String message) {
        EMCallBack callback;
        synchronized (this) {
            callback = loginCallback;
            loginCallback = null;
        }
        if (callback == null) {
            return;
        }
        if (succeeded) {
            callback.onSuccess();
        } else {
            callback.onError(code, message);
        }
    }

    /** For tests and runs: a message arriving for the signed-in user, unread. It goes to the
        conversation of its group (a group chat) or of its sender. */
    public void deliverMessage(EMMessage message) {
        String key = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
        getConversation(key).addMessage(message, true);
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public synchronized EMConversation getConversation(String userName) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName);
            conversations.put(userName, conversation);
        }
        return conversation;
    }
}

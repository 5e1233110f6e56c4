/* Stand-in for the Umeng share SDK's ShareAction. It keeps what the app puts in a share.
   open() shows no board: the board opened last waits for a test's choice (chooseOnBoard,
   chooseButtonOnBoard), which goes to the app's board listener. share() reaches no platform:
   it answers cancelled, unless a test has called setShareResult(true). Answers come on the
   main thread. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {

    private static ShareAction openBoard;
    private static boolean shareSucceeds;

    private final Activity activity;
    private final List<SHARE_MEDIA> displayList = new ArrayList<SHARE_MEDIA>();
    private final List<SnsPlatform> buttons = new ArrayList<SnsPlatform>();
    private ShareBoardlistener boardListener;
    private Object media;
    private String text;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** For tests: true makes later shares answer done; false, the default, answers cancelled. */
    public static synchronized void setShareResult(boolean succeeds) {
        shareSucceeds = succeeds;
    }

    /** For tests: picks a platform on the board opened last, as a user's tap does. */
    public static void chooseOnBoard(SHARE_MEDIA media) {
        ShareAction board = openBoard;
        if (board == null || !board.displayList.contains(media)) {
            throw new IllegalStateException("no open share board shows " + media);
        }
        SnsPlatform entry = new SnsPlatform();
        entry.mKeyword = media.name();
        entry.mShowWord = media.name();
        board.choose(entry, media);
    }

    /** For tests: picks a custom button (by the keyword given to addButton) on the board opened last. */
    public static void chooseButtonOnBoard(String keyword) {
        ShareAction board = openBoard;
        if (board != null) {
            for (SnsPlatform button : board.buttons) {
                if (button.mKeyword.equals(keyword)) {
                    board.choose(button, null);
                    return;
                }
            }
        }
        throw new IllegalStateException("no open share board has the button " + keyword);
    }

    private void choose(SnsPlatform entry, SHARE_MEDIA media) {
        openBoard = null;
        if (boardListener != null) {
            boardListener.onclick(entry, media);
        } else if (media != null) {
            setPlatform(media).share();
        }
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList.clear();
        displayList.addAll(Arrays.asList(list));
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        SnsPlatform button = new SnsPlatform();
        button.mShowWord = showWord;
        button.mKeyword = keyword;
        button.mIcon = icon;
        button.mGrayIcon = grayIcon;
        buttons.add(button);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open() {
        openBoard = this;
    }

    public void share() {
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        final boolean done;
        synchronized (ShareAction.class) {
            done = shareSucceeds;
        }
        // With no callback, nothing happens at all, while the SDK still opens the platform and the
        // caller just hears nothing back.
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                // onError is never called here, while the SDK calls it when a share fails.
                if (done) {
                    listener.onResult(target);
                } else {
                    listener.onCancel(target);
                }
            }
        });
    }
}

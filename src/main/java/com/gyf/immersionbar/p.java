/*
 * Keeps one invisible lifecycle fragment per Activity fragment manager, for both framework and
 * support managers, and hands the Activity to it to get a g. b(activity) builds a tag from g's
 * class name plus the Activity's identity hash and looks the fragment up by that tag. If the
 * lookup fails, it checks the pending map (c or d), and if that also misses, it creates the
 * fragment, caches it, commits it and posts a main-looper message. handleMessage drops the cache
 * entry when that message arrives. Until then, a repeat call finds the same instance in the map
 * instead of adding a duplicate fragment.
 */
package com.gyf.immersionbar;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

class p implements Handler.Callback {
    /**
     * Tag prefix; appending the identity hash gives one tag per Activity instance, e.g. hash 12345
     * yields "com.gyf.immersionbar.g12345".
     */
    private String a = g.class.getName();

    /**
     * Throws NullPointerException carrying message when reference is null.
     */
    private static <T> void a(@Nullable T reference, @NonNull String message) {
        Objects.requireNonNull(reference, message);
    }
    //定义成Activity生命周期相关的一个Map对象
    private final Map<FragmentManager, RequestManagerFragment> c = new HashMap<>();
    /**
     * Support-library counterpart of c, cleared by message 2.
     */
    private final Map<android.support.v4.app.FragmentManager, SupportRequestManagerFragment> d = new HashMap<>();
    /**
     * Bound to the main looper with this as callback, so the map removals run on the main thread
     * after work already queued there.
     */
    private Handler b = new Handler(Looper.getMainLooper(), this);

    private p() {}

    private RequestManagerFragment c(FragmentManager fm, String tag) {
        return this.d(fm, tag, false);
    }

    /**
     * With only false, returns the found or newly added fragment; with only true, removes any
     * fragment found by tag or map and returns null, creating nothing.
     */
    private RequestManagerFragment d(FragmentManager fm, String tag, boolean only) {
        // 用于管理Activity 声明周期的Fragement,自身是不可见
        RequestManagerFragment current = (RequestManagerFragment) fm.findFragmentByTag(tag);
        if (current == null) {
            current = this.c.get(fm);
            if (current == null) {
                // 说明只要仅仅是查询，不需要创建，就直接返回
                if (only) {
                    return null;
                }
                current = new RequestManagerFragment();
                this.c.put(fm, current);
                // 无UI的Fragement 添加到当前Activity对应的FragmentManager中
                fm.beginTransaction().add(current, tag).commitAllowingStateLoss();

                // 之后在主线程中将缓存的Fragment移除
                b.obtainMessage(1, fm).sendToTarget();
            }
        }
        if (only) {
            fm.beginTransaction().remove(current).commitAllowingStateLoss();
            return null;
        }
        return current;
    }

    /**
     * Holder-class idiom: the instance is created on first call and shared by every caller.
     */
    static p e() {
        return b_2.a;
    }

    private static class b_2 {
        private static final p a = new p();
    }

    private SupportRequestManagerFragment f(android.support.v4.app.FragmentManager fm, String tag) {
        return this.g(fm, tag, false);
    }

    /**
     * Same lookup, create and remove flow as d, for support fragment managers.
     */
    private SupportRequestManagerFragment g(android.support.v4.app.FragmentManager fm, String tag, boolean only) {
        SupportRequestManagerFragment current = (SupportRequestManagerFragment) fm.findFragmentByTag(tag);
        if (current == null) {
            current = this.d.get(fm);
            if (current == null) {
                if (only) {
                    return null;
                }

                current = new SupportRequestManagerFragment();
                this.d.put(fm, current);
                fm.beginTransaction().add(current, tag).commitAllowingStateLoss();

                // what 2 routes to the support-map removal.
                b.obtainMessage(2, fm).sendToTarget();
            }
        }

        if (only) {
            fm.beginTransaction().remove(current).commitAllowingStateLoss();
            return null;
        }
        return current;
    }

    public g b(Activity activity) {
        a(activity, "activity is null");

        String fragmentTag = a + System.identityHashCode(activity);
        // FragmentActivity takes the support path; any other Activity uses the framework fragment
        // manager.
        if (activity instanceof FragmentActivity) {
            android.support.v4.app.FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            return f(fm, fragmentTag).c(activity);
        } else {
            FragmentManager fm = activity.getFragmentManager();
            return c(fm, fragmentTag).a(activity);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;

        // Only what 1 and 2 are consumed; any other code returns false so it counts as unhandled.
        switch (msg.what) {
            case 1:
                FragmentManager fm = (FragmentManager) msg.obj;
                this.c.remove(fm);
                break;
            case 2:
                android.support.v4.app.FragmentManager supportFm = (android.support.v4.app.FragmentManager) msg.obj;
                this.d.remove(supportFm);
                break;
            default:
                handled = false;
        }

        return handled;
    }
}

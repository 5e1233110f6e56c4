/* Stand-in for EasyFloat's DefaultAnimator: fades a float window in. */
package com.lzf.easyfloat.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.lzf.easyfloat.interfaces.OnFloatAnimator;

/**
 * This stub holds only BACKGROUND, while EasyFloat's enum has more show patterns.
 */
public class DefaultAnimator implements OnFloatAnimator {

    public DefaultAnimator() {
    }

    @Override
    public Animator enterAnim(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(300);
    }
}

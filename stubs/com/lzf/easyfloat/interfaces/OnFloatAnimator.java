/* Stand-in for EasyFloat's OnFloatAnimator: gives the animator run when a float window appears. */
package com.lzf.easyfloat.interfaces;

import android.animation.Animator;
import android.view.View;

public interface OnFloatAnimator {
    Animator enterAnim(View view);
}

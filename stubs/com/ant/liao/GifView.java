/*
 * Stand-in for the GifView library: an ImageView that shows the picture resource the app sets
 * (started if Android gives an animatable drawable), sized to the dimension the app sets, and
 * keeping the image type the app chose.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

    /**
     * Only COVER exists in this stub, and the chosen type is never used for drawing; the GifView
     * library also offers WAIT_FINISH and SYNC_DECODER and decodes the frames itself by the type.
     */
    public enum GifImageType {
        COVER
    }

    private GifImageType gifImageType;
    private int showWidth;
    private int showHeight;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageType(GifImageType type) {
        gifImageType = type;
    }

    public GifImageType getGifImageType() {
        return gifImageType;
    }

    public void setGifImage(int resId) {
        setImageResource(resId);
        Drawable d = getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }

    public void setShowDimension(int width, int height) {
        if (width > 0 && height > 0) {
            showWidth = width;
            showHeight = height;
            setScaleType(ScaleType.FIT_XY);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (showWidth > 0 && showHeight > 0) {
            setMeasuredDimension(showWidth, showHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

/*
 * Builds bitmaps for display. zxing's QRCodeWriter encodes content into a bit matrix, which is
 * copied pixel by pixel into an ARGB bitmap, and the logo variant then draws onto that same
 * bitmap. The other helpers convert dp to pixels, cut round avatars, downscale large bitmaps and
 * recycle an ImageView's bitmap.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Image and dimension helpers: dp conversion, QR codes (pay and invite codes, encoded with
 * zxing), round avatars, scaling and releasing an ImageView's bitmap.
 */
public class QrCodeUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel for positive values: 3 dp at density 1.5 gives 4.5 + 0.5,
        // which truncates to 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Encodes content as a black-on-white QR code of width x height pixels. Returns null for empty
     * content or when the content cannot be encoded.
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        return encode(content, width, height, ErrorCorrectionLevel.M);
    }

    /**
     * As createQrCode, with logo drawn in the centre at a fifth of the code's width. The code uses
     * the highest error correction so the covered modules can still be read. A null logo gives the
     * plain code.
     */
    public static Bitmap createQrCodeWithLogo(String content, int width, int height, Bitmap logo) {
        Bitmap qr = encode(content, width, height, ErrorCorrectionLevel.H);
        if (qr == null || logo == null || logo.getWidth() <= 0 || logo.getHeight() <= 0) {
            return qr;
        }
        // The logo keeps its aspect ratio and is centred. For a 500 x 500 code and a 200 x 100
        // logo, logoW is 100, logoH is 50, left is 200 and top is 225.
        int logoW = width / 5;
        int logoH = logoW * logo.getHeight() / logo.getWidth();
        int left = (width - logoW) / 2;
        int top = (height - logoH) / 2;
        // Draws straight onto the code bitmap, which is mutable because encode creates it with
        // createBitmap.
        Canvas canvas = new Canvas(qr);
        canvas.drawBitmap(logo, new Rect(0, 0, logo.getWidth(), logo.getHeight()),
                new Rect(left, top, left + logoW, top + logoH), new Paint(Paint.FILTER_BITMAP_FLAG));
        return qr;
    }

    private static Bitmap encode(String content, int width, int height, ErrorCorrectionLevel level) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets non-ASCII text such as Chinese be encoded, and a margin of 1 keeps the white
        // border around the code to one module.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // Stored row by row: pixel (x, y) lands at index y * width + x, which is the layout
        // setPixels reads with a stride of width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Detaches and recycles the bitmap the view shows, if any. */
    public static void clearImage(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        // Detached before recycling so the view never draws a recycled bitmap.
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /** Crops the centre square of bitmap into a circle. A null bitmap gives null. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Uses the shorter side. For a 300 x 200 bitmap the side is 200, and the shader is shifted
        // left by 50 so the middle 200 x 200 square fills the circle.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        canvas.drawOval(new RectF(0, 0, side, side), paint);
        return out;
    }

    /** Scales bitmap so that its longest side is at most maxSide; smaller bitmaps are returned as is. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longest = Math.max(w, h);
        if (longest <= maxSide || longest == 0) {
            return bitmap;
        }
        // For 1000 x 500 with maxSide 200 the scale is 0.2, giving 200 x 100. Math.max(1, ...)
        // keeps a very thin side from rounding to zero: 1000 x 2 becomes 200 x 1.
        float scale = (float) maxSide / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }
}

/*
 * Image helpers that each take ownership of the bitmap passed in: scale and roundCorners recycle
 * their input once they have made a new bitmap, so callers must use only the returned bitmap from
 * then on. recycle accepts null and bitmaps that are already recycled.
 */
package com.prinobex.lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for the image loader: scaling, rounded corners and recycling.
 */
public final class BitmapRecycler {
    /** Colour of the rounded mask. */
    public static final int defaultColor = 0xff424242;

    /** A copy at width x height; the source is recycled. */
    public static Bitmap scale(Bitmap bmp, int width, int height) {
        // A null bitmap or a non-positive size returns the input untouched, and nothing is
        // recycled.
        if (bmp == null || width <= 0 || height <= 0) return bmp;
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
        // createScaledBitmap can return the very same object when no scaling is needed; recycling
        // it then would destroy the result.
        if (scaled != bmp) recycle(bmp);
        return scaled;
    }

    /** A copy with corners of the given radius cut away; a radius of 0 or less returns bmp. */
    public static Bitmap roundCorners(Bitmap bmp, int color, float radius) {
        if (bmp == null || radius <= 0) return bmp;
        // ARGB_8888 gives the cut-away corners a transparent alpha instead of a solid fill.
        Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // With SRC_IN the bitmap's pixels are kept only where the rounded mask was drawn. Only the
        // mask colour's alpha matters; its RGB never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        // The source is recycled here, so callers must keep only the returned copy.
        recycle(bmp);
        return out;
    }

    public static void recycle(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }
}

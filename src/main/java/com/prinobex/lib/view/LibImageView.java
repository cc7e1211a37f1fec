/*
 * An ImageView whose null bitmap falls back to a resource when defaultImageRes is set; without it,
 * the view behaves like a plain ImageView.
 */
package com.prinobex.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that falls back to defaultImageRes when it is given no bitmap.
 */
public class LibImageView extends ImageView {
    /**
     * 0 means no fallback. Being protected, it can only be set by subclasses or by code in this
     * package.
     */
    protected int defaultImageRes = 0;

    public LibImageView(Context context) {
        super(context);
    }

    public LibImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(android.graphics.Bitmap bm) {
        // With no fallback set, null goes to ImageView, which clears the image.
        if (bm == null && defaultImageRes != 0) {
            setImageResource(defaultImageRes);
        } else {
            super.setImageBitmap(bm);
        }
    }
}

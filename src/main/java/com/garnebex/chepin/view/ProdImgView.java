/*
 * An image view that sets the inherited defaultImageRes to the small logo drawable in every
 * constructor, after the superclass constructor has run, so each creation path starts with the
 * same default.
 */
package com.garnebex.chepin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prinobex.lib.view.LibImageView;
import com.garnebex.chepin.R;

public class ProdImgView extends LibImageView {

    public ProdImgView(Context context) {
        super(context);

        defaultImageRes = R.drawable.ic_logo_small;
    }

    public ProdImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        defaultImageRes = R.drawable.ic_logo_small;
    }

    public ProdImgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        defaultImageRes = R.drawable.ic_logo_small;
    }

}

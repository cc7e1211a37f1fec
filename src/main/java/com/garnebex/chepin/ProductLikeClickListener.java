/*
 * Click listener that dismisses the dialog of the AtProductLikeList it was given, whatever view
 * was clicked.
 */
package com.garnebex.chepin;

import android.view.View;

final class ProductLikeClickListener implements View.OnClickListener
{
    final AtProductLikeList productLikeList;

    ProductLikeClickListener( AtProductLikeList aplist )
    {
        productLikeList = aplist;
    }

    @Override
    public final void onClick( View view )
    {
        productLikeList.dismissDialog();
    }
}

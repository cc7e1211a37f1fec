/*
 * Lists the share targets offered, each as a background drawable and a label string.
 */
package com.garnebex.chepin;

public interface ShareOptions
{

    /**
     * Each row is {drawable id, string id}, and callers index rows by position, so row order
     * matters.
     */
    public static final int[][] shareTargets = {
        {
            R.drawable.share_qzone_bg, R.string.si_share_qzone
        }, {
            R.drawable.share_qq_bg, R.string.si_share_qq_friend
        }, {
            R.drawable.share_wc, R.string.si_share_weixin_circle
        }, {
            R.drawable.share_wx, R.string.si_share_weixin_friend
        }
    };

}

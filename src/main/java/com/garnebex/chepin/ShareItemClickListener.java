/*
 * Maps a tap on the share list to a share target of AtShare. Positions 0 and 1 share to Qzone and
 * QQ, and 2 and 3 share to WeChat circle and friend. Any other position does nothing. Each handled
 * case stores its position in shareMode.
 */
package com.garnebex.chepin;

import android.view.View;
import android.widget.AdapterView;

import com.garnebex.chepin.thirds.QqShareManager;

final class ShareItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
    final AtShare shareActivity;

    ShareItemClickListener( AtShare atShare )
    {
        shareActivity = atShare;
    }

    @Override
    public final void onItemClick( AdapterView<?> prod_list, View view, int position, long l )
    {
        AtShare activity = shareActivity;
        switch( position )
        {
            case 0:
                shareActivity.shareMode = 0;
                shareActivity.shareToQzone();
                if(QqShareManager.isQqInstalled(activity))
                    shareActivity.showDialog(51);
                break;
            case 1:
                shareActivity.shareMode = 1;
                shareActivity.shareToQq();
                // When QQ is missing, a Qzone share leaves the activity open but a QQ share
                // finishes it.
                if(QqShareManager.isQqInstalled(activity))
                    shareActivity.showDialog(51);
                else
                    shareActivity.finish();
                break;
            case 2:
                // The dialog is shown before shareMode is set and the WeChat share begins.
                shareActivity.showDialog(52);
                shareActivity.shareMode = 2;
                shareActivity.shareToWxCircle(activity);
                shareActivity.markShareStarted();
                break;
            case 3:
                shareActivity.showDialog(52);
                shareActivity.shareMode = 3;
                shareActivity.shareToWxFriend(activity);
                shareActivity.markShareStarted();
                break;
            default:
                break;
        }
    }
}

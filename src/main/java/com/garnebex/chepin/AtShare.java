/*
 * Shows a grid of share targets and shares either the current product or the app itself. onCreate
 * reads the NAME_SHARE_APP extra and the product that the previous screen stored on the
 * application object, and finishes at once if neither is available. Each share method picks a
 * title, summary and image from ShareConfig, fills product templates through replaceTemplate, logs
 * an analytics event, then hands off to QqShareManager or WXEntryActivity along with the handler.
 * handleMessage closes the progress dialogs and finishes the screen. Static helpers decide when
 * the app share screen opens, based on a click count kept in ShareConfig.
 */
package com.garnebex.chepin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.model.PageData;
import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.api.NetListener;
import com.garnebex.chepin.thirds.QqShareManager;
import com.garnebex.chepin.thirds.ShareConfig;
import com.garnebex.chepin.util.StringUtils;
import com.garnebex.chepin.wxapi.WXEntryActivity;

public class AtShare extends AtBase implements View.OnClickListener, NetListener, ShareOptions {

    private int             sharePosition = 0;
    private PageData        category      = null;
    ProductEntry product       = null;

    boolean shareStarted = false;
    // QQ / QZone sharing
    QqShareManager tencentShare = null;
    int shareMode = 0;
    /**
     * A singleton taken in onCreate and nulled in onDestroy, so the share methods must run between
     * those two calls.
     */
    ShareConfig shareConfig = null;
    // true when the app itself is shared instead of a product
    boolean appShare = false;
    
    private GridView platformGrid;
    private PlatformAdapter platformAdapter;

    /**
     * The QQ manager is created on first use, shared with shareToQzone, and released in onDestroy.
     * For a product, the title and summary come from templates with the name and price filled in,
     * and fall back to the product name.
     */
    void shareToQq() {
        if (tencentShare == null) {
            tencentShare = new QqShareManager(this, handler);
        }
        String title;
        String summary;
        String imageUrl;
        String eventId;
        if (appShare) {
            title = shareConfig.shareAppQQTitle;
            summary = shareConfig.shareAppQQContent;
            imageUrl = shareConfig.shareAppIcoImgUrl;
            eventId = "ed_share_app_qq";
        } else {
            // Example: the template "<title> only <price>" with name "Bag" and price "9.9" gives
            // "Bag only 9.9". If the price is empty, the result is just "Bag".
            title = replaceTemplate(shareConfig.shareQQTitle, product.name);
            summary = replaceTemplate(shareConfig.shareQQContent, product.name);
            imageUrl = product.imageUrl;
            eventId = "event_id_share_qq";
        }
        Analytics.trackEvent(getApplicationContext(), eventId);
        tencentShare.shareToQQ(title, summary, defaultShareUrl(), imageUrl);
    }

    /**
     * Uses the same text selection as shareToWxFriend. Only the event id and the entry point
     * differ: launchToCircle here, launch there.
     */
    void shareToWxCircle(Activity activity) {
        String title;
        String summary;
        String imageUrl;
        String eventId;
        if (appShare) {
            title = shareConfig.shareAppWxTitle;
            summary = shareConfig.shareAppWxContent;
            imageUrl = shareConfig.shareAppIcoImgUrl;
            eventId = "ed_share_app_wx_circle";
        } else {
            title = replaceTemplate(shareConfig.shareWxTitle, product.name);
            summary = replaceTemplate(shareConfig.shareWxContent, product.name);
            imageUrl = product.imageUrl;
            eventId = "event_id_share_wx_circle";
        }
        Analytics.trackEvent(getApplicationContext(), eventId);
        WXEntryActivity.launchToCircle(activity, title, summary, imageUrl, defaultShareUrl(), handler);
    }

    /**
     * Unlike the QQ path, this also passes a comment text. For a product, the comment template
     * falls back to an empty string instead of the product name.
     */
    void shareToQzone() {
        if (tencentShare == null) {
            tencentShare = new QqShareManager(this, handler);
        }
        String title;
        String summary;
        String text;
        String imageUrl;
        String eventId;
        if (appShare) {
            title = shareConfig.shareAppQQTitle;
            summary = shareConfig.shareAppQQContent;
            text = shareConfig.shareAppQQComment;
            imageUrl = shareConfig.shareAppIcoImgUrl;
            eventId = "ed_share_app_qzone";
        } else {
            title = replaceTemplate(shareConfig.shareQQTitle, product.name);
            summary = replaceTemplate(shareConfig.shareQQContent, product.name);
            text = replaceTemplate(shareConfig.shareQQComment, "");
            imageUrl = product.imageUrl;
            eventId = "event_id_share_qzone";
        }
        Analytics.trackEvent(getApplicationContext(), eventId);
        tencentShare.shareToQzone(title, text, summary, defaultShareUrl(), imageUrl);
    }

    void shareToWxFriend(Activity activity) {
        String title;
        String summary;
        String imageUrl;
        String eventId;
        if (appShare) {
            title = shareConfig.shareAppWxTitle;
            summary = shareConfig.shareAppWxContent;
            imageUrl = shareConfig.shareAppIcoImgUrl;
            eventId = "ed_share_app_wx_friend";
        } else {
            title = replaceTemplate(shareConfig.shareWxTitle, product.name);
            summary = replaceTemplate(shareConfig.shareWxContent, product.name);
            imageUrl = product.imageUrl;
            eventId = "event_id_share_wx_friend";
        }
        Analytics.trackEvent(getApplicationContext(), eventId);
        WXEntryActivity.launch(activity, title, summary, imageUrl, defaultShareUrl(), handler);
    }

    /**
     * Sets shareStarted and always returns true.
     */
    boolean markShareStarted() {
        shareStarted = true;
        return true;
    }

    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 51:
                removeDialog(51);
                finish();
                break;
            case 52:
                removeDialog(51);
                finish();
                break;
            case 53:
                removeDialog(51);
                finish();
                break;
            case 54:
                removeDialog(51);
                finish();
                break;
            case 57:
                removeDialog(52);
                int tip = R.string.si_share_failed;
                if (msg.arg1 == 1) {
                    tip = R.string.si_share_success;
                }

                Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_share);
        shareConfig = ShareConfig.getInstance();
        Intent intent = getIntent();
        this.sharePosition = intent.getIntExtra("NAME_POS", 0);
        this.appShare = intent.getBooleanExtra("NAME_SHARE_APP", false);
        // AtProductLikeList's share action stores this product on the application object before
        // starting this screen.
        this.product = ((JkjApp) this.getApplication()).getCurProductDetail();
        // Without a product there is nothing to share unless this is an app share, so the screen
        // finishes without setting up any views.
        if (this.appShare || this.product != null) {
            Button btnCancel = (Button) this.findViewById(R.id.btn_share_cancel);
            btnCancel.setOnClickListener(this);
            // app sharing uses its own title, QR code and cancel text
            if (this.appShare) {
                ((TextView) this.findViewById(R.id.text_share_title)).setText(shareConfig.shareAppUiTitle);
                ((LinearLayout) this.findViewById(R.id.layout_share_qr)).setVisibility(View.VISIBLE);
                btnCancel.setText(R.string.si_share_app_refuse);
            }
            platformGrid = (GridView) this.findViewById(R.id.gridview_platform);
            // Each row of shareTargets is read by PlatformAdapter as an icon resource at index 0
            // and a name resource at index 1.
            platformAdapter = new PlatformAdapter(this.getApplicationContext(), shareTargets);
            platformGrid.setAdapter(platformAdapter);
            platformGrid.setOnItemClickListener(new ShareItemClickListener(this));
        } else {
            this.finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        if (this.appShare) {
            Analytics.trackEvent(getApplicationContext(), "ed_share_app_cancel");
        }
        super.onBackPressed();
    }
    
    /**
     * Returns the configured share URL when one is set and differs from the built-in one;
     * otherwise it returns the built-in URL. AppConfig.getInstance is checked for null before its
     * fields are read.
     */
    static String defaultShareUrl() {
        // prefer a configured share url over the default one
        if (AppConfig.getInstance() != null) {
            AppConfig cfg = AppConfig.getInstance();
            if (!StringUtils.isEmpty(cfg.shareUrl)
                    && !cfg.shareUrl.equals("http://a.app.qq.com/o/simple.jsp?pkgname=com.garnebex.chepin")) {
                return cfg.shareUrl;
            }
        }
        return "http://a.app.qq.com/o/simple.jsp?pkgname=com.garnebex.chepin";
    }
    
    /**
     * Replacement happens only when text, name and price are all non-empty; otherwise defaultText
     * is returned, even if text has no placeholders. The placeholders are replaced before
     * Html.fromHtml runs, because fromHtml would otherwise treat them as tags. fromHtml then turns
     * the result into plain text, dropping markup and decoding entities.
     */
    private String replaceTemplate(String text, String defaultText) {
        if(this.product!=null&&
                !StringUtils.isEmpty(text)&&
                !StringUtils.isEmpty(this.product.name)&&
                !StringUtils.isEmpty(this.product.price)){
            text = Html.fromHtml(text.replace("<title>", this.product.name).replace("<price>", this.product.price)).toString();
        }else{
            text = defaultText;
        }
        return text;
    }
    
    /**
     * Opens the app share screen when forced or when enough clicks have been counted.
     */
    public static boolean showShareIfDue(Activity activity, boolean fullScreen) {
        boolean shown = false;
        ShareConfig shareConf = ShareConfig.getInstance();
        if (fullScreen || (!shareConf.alreadyShared
                && shareConf.shareAppClickCount >= shareConf.shareAppClickTotal)) {
            if (!shareConf.alreadyShared) {
                shareConf.alreadyShared = true;
                ShareConfig.saveShareData(activity);
            }
            Intent shareAppIntent = new Intent(activity, AtShare.class);
            shareAppIntent.putExtra("NAME_SHARE_APP", true);
            shareAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(shareAppIntent);
            shown = true;
        }

        return shown;
    }
    
    /**
     * Opens the app share screen unless the app was already shared.
     */
    public static boolean launchAppShare(AtBase activity) {
        boolean launched = true;
        ShareConfig shareConf = ShareConfig.getInstance();
        if (shareConf.alreadyShared) {
            launched = false;
        } else {
            Intent shareAppIntent = new Intent(activity, AtShare.class);
            shareAppIntent.putExtra("NAME_SHARE_APP", true);
            activity.startActivityWithAnim(shareAppIntent);
        }

        return launched;
    }
    
    /**
     * Counts a click towards the app share prompt.
     */
    public static void autoSaveClickTime(Context activity) {
        ShareConfig shareConf = ShareConfig.getInstance();
        if (!shareConf.alreadyShared) {
            shareConf.shareAppClickCount++;
            ShareConfig.saveShareData(activity);
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share_cancel:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.product = null;
        this.category = null;
        this.shareConfig = null;
        // tencentShare exists only if the QQ or QZone path ran, since it is created on first use
        // there.
        if(this.tencentShare!=null){
            this.tencentShare.release();
            this.tencentShare = null;
        }
        this.platformGrid = null;
        this.platformAdapter = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // progress dialogs shown while sharing
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 51:
            ProgressDialog qqWaitingDialog = new ProgressDialog(this, R.style.progress_dialog);
            qqWaitingDialog.setMessage(this.getText(R.string.si_share_waitting_qq));
            qqWaitingDialog.show();
            dialog = qqWaitingDialog;
            break;
        case 52:
            ProgressDialog waitingDialog = new ProgressDialog(this, R.style.progress_dialog);
            waitingDialog.setMessage(this.getText(R.string.si_share_waitting));
            waitingDialog.show();
            dialog = waitingDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /**
     * getItem returns null and getItemId returns 0 for every position, so rows are identified by
     * position only.
     */
    final class PlatformAdapter extends BaseAdapter {
        
        private Context context = null;
        private int[][] platforms = null;
        private LayoutInflater inflater = null;
        
        public PlatformAdapter(Context ctx, int[][] platformList) {
            context = ctx;
            inflater = LayoutInflater.from(context);
            this.platforms = platformList;
        }
    
        @Override
        public final int getCount() {
            return platforms.length;
        }
    
        @Override
        public final Object getItem(int pos) {
            return null;
        }
    
        @Override
        public final long getItemId(int pos) {
            return 0;
        }
        
        @Override
        public final View getView(int pos, View contentView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is passed in, and the icon and
            // name are set again on every call.
            if (contentView == null) {        
                contentView = inflater.inflate(R.layout.ig_share_plat, null);
                
            }
            
            // each platform row holds an icon and a name resource
            ((ImageView)contentView.findViewById(R.id.image_icon)).setImageResource(platforms[pos][0]);
            ((TextView)contentView.findViewById(R.id.text_platform)).setText(platforms[pos][1]);
            
            return contentView;
        }
    }

}

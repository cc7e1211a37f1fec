/*
 * Tests of the share screen AtShare and the WeChat callback screen WXEntryActivity. setUp starts
 * the entry screen, empties the lists in which the QQ, Tencent and WeChat SDK classes record what
 * they send, and sets WXAPIFactory.supportedApi. The tests read those lists to see what would have
 * been shared. As the tests use it, grid position 0 shares to Qzone, 1 to QQ and 2 to the WeChat
 * timeline. A product share needs the product set on JkjApp before the activity is built.
 */
package com.garnebex.chepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.thirds.ShareConfig;
import com.garnebex.chepin.wxapi.WXEntryActivity;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sharing a product or the app, the WeChat callback screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private AppHost host;
    private AtEntry entry;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        entry = host.startEntry();
        QQShare.shares.clear();
        Tencent.stories.clear();
        WXAPIFactory.sent.clear();
        // The WeChat API level the tests start from; the too-old test lowers it by one, which
        // makes timeline sharing fail.
        WXAPIFactory.supportedApi = 0x21020001;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Sets a product with a name, a price and an image on the test server as the current product,
     * then builds AtShare, which reads it when created.
     */
    private AtShare shareProduct() {
        ProductEntry p = new ProductEntry();
        p.name = "车用纸巾盒";
        p.price = "9.9";
        p.imageUrl = host.server.baseUrl() + "/img/p1013.png";
        ((JkjApp) host.app).setCurProductDetail(p);
        return Robolectric.buildActivity(AtShare.class).setup().get();
    }

    private static void tap(AtShare share, int position) {
        GridView grid = (GridView) share.findViewById(R.id.gridview_platform);
        // Clicks the grid cell at the given position through the grid's item click handling, as a
        // user tap would.
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    @Test
    public void productToQqFillsTemplatesAndCloses() {
        AtShare share = shareProduct();
        share.product.price = "$9.9";
        // The placeholders <title> and <price> in the template are replaced by the product's name
        // and price.
        ShareConfig.getInstance().shareQQTitle = "<title> 只要<price>元";
        tap(share, 1);
        assertTrue(host.waitFor(() -> QQShare.shares.size() == 1 && share.isFinishing()));
        Bundle sent = QQShare.shares.get(0);
        // A price containing "$" is inserted literally.
        assertEquals("车用纸巾盒 只要$9.9元", sent.getString(QQShare.SHARE_TO_QQ_TITLE));
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.garnebex.chepin",
                sent.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
    }

    @Test
    public void templateWithoutPriceFallsBackToName() {
        AtShare share = shareProduct();
        share.product.price = "";
        ShareConfig.getInstance().shareQQTitle = "<title> 只要<price>元";
        tap(share, 1);
        assertTrue(host.waitFor(() -> QQShare.shares.size() == 1));
        // With an empty price the template is not used, and the title is just the product name.
        assertEquals("车用纸巾盒", QQShare.shares.get(0).getString(QQShare.SHARE_TO_QQ_TITLE));
    }

    @Test
    public void appToQzoneLogsInFirstThenShares() {
        Intent intent = new Intent(host.app, AtShare.class).putExtra("NAME_SHARE_APP", true);
        AtShare share = Robolectric.buildActivity(AtShare.class, intent).setup().get();
        // Shares the app, not a product, to Qzone.
        tap(share, 0);
        // no QQ session yet: the story waits for the login's answer
        assertTrue(Tencent.stories.isEmpty());
        assertTrue(host.waitFor(() -> Tencent.stories.size() == 1));
        // The login stores its token in the com_tencent_qq preferences, and the QQ session gets
        // the same token.
        String token = host.app.getSharedPreferences("com_tencent_qq", 0).getString("token", "");
        assertTrue(token.length() > 0);
        assertEquals(token, QQAuth.session.token);
        // The story's title is the configured app share title.
        assertEquals(ShareConfig.getInstance().shareAppQQTitle, Tencent.stories.get(0).getString("title"));
        assertTrue(host.waitFor(() -> share.isFinishing()));
    }

    @Test
    public void productToWechatCircleGoesThroughCallbackScreen() {
        AtShare share = shareProduct();
        tap(share, 2);
        // Timeline sharing goes through WXEntryActivity, which the share screen starts.
        Intent wx = shadowOf(share).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The callback screen sends the request while it is being set up.
        ActivityController<WXEntryActivity> wxc = Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        assertTrue(host.waitFor(() -> WXAPIFactory.sent.size() == 1));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("车用纸巾盒", req.message.title);
        // A thumbnail is attached to the message.
        assertTrue(req.message.thumbData.length > 0);
        // WeChat returns to the callback screen: the result reaches the share screen
        wxc.pause().resume();
        host.idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void wechatTooOldForCircleReportsFailureAndCloses() {
        // One below the setUp value, so the WeChat classes now report a version too old for
        // timeline sharing.
        WXAPIFactory.supportedApi = 0x21020000;
        AtShare share = shareProduct();
        tap(share, 2);
        Intent wx = shadowOf(share).getNextStartedActivity();
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        host.idle();
        assertTrue(screen.isFinishing());
        // No request is sent, the failure toast is shown and both screens close.
        assertTrue(WXAPIFactory.sent.isEmpty());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void wechatCallbackIntentDeliversItsResult() {
        // An intent carrying WeChat's reply extras with error code 0, as WeChat itself would
        // deliver it.
        Intent callback = new Intent(host.app, WXEntryActivity.class)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_wxapi_baseresp_errcode", 0);
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        // The screen handles the reply and finishes without sending anything.
        assertTrue(wx.isFinishing());
        assertTrue(WXAPIFactory.sent.isEmpty());
    }

    @Test
    public void appSharePromptOpensOnceClicksReachTheTotal() {
        ShareConfig cfg = ShareConfig.getInstance();
        // Puts the count one click below the total, so the next saved click reaches it.
        cfg.shareAppClickCount = cfg.shareAppClickTotal - 1;
        AtShare.autoSaveClickTime(host.app);
        // Forgets the activities started so far, so the next one read is the prompt.
        shadowOf(entry).clearNextStartedActivities();
        // A new entry screen checks the click count when created and opens the app share prompt.
        Robolectric.buildActivity(AtEntry.class).setup();
        Intent prompt = shadowOf(host.app).getNextStartedActivity();
        assertEquals(AtShare.class.getName(), prompt.getComponent().getClassName());
        assertTrue(prompt.getBooleanExtra("NAME_SHARE_APP", false));
        // The prompt is marked as shown, so it opens only once.
        assertTrue(ShareConfig.getInstance().alreadyShared);
    }
}

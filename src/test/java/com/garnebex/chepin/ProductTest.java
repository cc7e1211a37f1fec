/*
 * Robolectric tests for the product flow: tapping a row in the first home tab, the product detail
 * screen with its menu, notice and buttons, the rules for handing shop links to an installed
 * client, and the generic web screen. Each test gets a fresh AppHost in setUp and stops it in
 * tearDown. Most tests start the entry screen first, so the app and its test server are ready
 * before a product is set on JkjApp and the detail activity is built. Results are read from
 * recorded SDK calls, server click counts, Robolectric shadows and shared preferences.
 */
package com.garnebex.chepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.storage.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Opening a product, the product page and the web page. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Builds a product with the given pid, item id and page url, plus a fixed name and price;
     * callers vary only the ids and the url.
     */
    static ProductEntry product(int id, long itemId, String url) {
        ProductEntry p = new ProductEntry();
        p.pid = id;
        p.itemId = itemId;
        p.name = "车用纸巾盒";
        p.price = "9.9";
        p.url = url;
        return p;
    }

    @Test
    public void tappingListRowReportsClickAndOpensTaobaoItem() {
        AtEntry entry = host.startEntry();
        FragNine nine = (FragNine) entry.getSupportFragmentManager().findFragmentById(R.id.rlay_entry_holder);
        ListView lv = ListTabsTest.list((FragMainList) nine.tabInfos.get(0).getFragment());
        // The first tab must have its five rows from the test server before a row can be tapped.
        assertTrue(host.waitFor(() -> ListTabsTest.rows(lv) == 5));
        // Clears calls recorded during start-up, so the string comparison below sees only the tap.
        AlibabaSDK.calls.clear();
        lv.getChildAt(0).findViewById(R.id.layout_root_content).performClick();
        host.idle();
        // Reads the product at the list's first visible position, which is the row behind child 0
        // even when the list has header rows.
        ProductEntry tapped = (ProductEntry) lv.getItemAtPosition(lv.getFirstVisiblePosition());
        // The tap must make exactly one item call carrying the product's item id, e.g.
        // "[item:520000001013]" for the product built above.
        assertEquals("[item:" + tapped.itemId + "]", AlibabaSDK.calls.toString());
        // The click is also reported to the server, which counts clicks per pid.
        assertTrue(host.waitFor(() -> host.server.clickCount(String.valueOf(tapped.pid)) == 1));
    }

    private AtProductDetail openDetail(ProductEntry p) {
        // The entry screen is started first, and setCurProductDetail must run before buildActivity
        // because the detail screen takes its product from JkjApp when it is created.
        host.startEntry();
        ((JkjApp) host.app).setCurProductDetail(p);
        return Robolectric.buildActivity(AtProductDetail.class).setup().get();
    }

    @Test
    public void productPageMenuNoticeAndButtons() {
        AtProductDetail page = openDetail(product(1013, 520000001013L, "http://h5.m.taobao.com/awp/core/detail.htm?id=520000001013"));
        WebView web = (WebView) page.findViewById(R.id.webview_goods_item_content);
        // The page's web view loads the product url unchanged.
        assertEquals("http://h5.m.taobao.com/awp/core/detail.htm?id=520000001013", shadowOf(web).getLastLoadedUrl());
        // Opening the page reports exactly one click for pid 1013.
        assertTrue(host.waitFor(() -> host.server.clickCount("1013") == 1));
        View menu = page.findViewById(R.id.llay_goods_item_list_menu);
        page.findViewById(R.id.imgView_goods_item_more).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertFalse(((CheckBox) page.findViewById(R.id.chkb_goods_item_like)).isChecked());
        // back closes the menu, then the notice (remembered), then the page
        page.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        page.onBackPressed();
        assertEquals(View.GONE, page.findViewById(R.id.llay_goods_item_notice).getVisibility());
        // Dismissing the notice stores false under goodsIsShowNotice; because the read defaults to
        // true, the key must have been written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("goodsIsShowNotice", true));
        page.findViewById(R.id.imgView_share).performClick();
        assertEquals(AtShare.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The menu is opened again because the help entry sits inside it.
        page.findViewById(R.id.imgView_goods_item_more).performClick();
        page.findViewById(R.id.llay_goods_item_help).performClick();
        Intent help = shadowOf(page).getNextStartedActivity();
        assertEquals(AtWeb.class.getName(), help.getComponent().getClassName());
        // The help page is opened with NAME_HIDE_HELP set to true.
        assertTrue(help.getBooleanExtra("NAME_HIDE_HELP", false));
        page.onBackPressed();
        // With the menu and the notice already closed, back finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void taobaoLinksGoToTheClientOnlyWhenItIsNewEnough() {
        // The product url differs from the links tried below, so every load seen afterwards comes
        // from overrideTaobaoUrl and not from the first page load.
        AtProductDetail page = openDetail(product(1013, 520000001013L, "http://h5.m.taobao.com/awp/core/detail.htm?id=1"));
        WebView web = (WebView) page.findViewById(R.id.webview_goods_item_content);
        // no client: a taobao: link loads the configured fallback page instead
        assertTrue(page.overrideTaobaoUrl("taobao://item.taobao.com/item.htm?id=1"));
        assertEquals(AppConfig.getInstance().taoDoAddr, shadowOf(web).getLastLoadedUrl());
        // A plain http shop link is left to the web view (false), and with no client installed
        // nothing is started.
        assertFalse(page.overrideTaobaoUrl("http://item.taobao.com/item.htm?id=1"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        PackageInfo client = new PackageInfo();
        client.packageName = "com.taobao.taobao";
        client.versionCode = 90;
        // Installs a client package with versionCode 90, which the calls below treat as new
        // enough.
        shadowOf(host.app.getPackageManager()).installPackage(client);
        // a shop page is handed to the client once, and the page still loads it
        assertFalse(page.overrideTaobaoUrl("http://item.taobao.com/item.htm?id=1"));
        assertEquals("http://item.taobao.com/item.htm?id=1",
                shadowOf(host.app).getNextStartedActivity().getData().toString());
        // A second shop link on the same page is not handed over again; only the first link goes
        // to the client.
        assertFalse(page.overrideTaobaoUrl("http://item.taobao.com/item.htm?id=2"));
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void webPageButtonsAndErrorView() {
        host.startEntry();
        // The page url points at help.html on the test server.
        Intent intent = new Intent(host.app, AtWeb.class).putExtra("NAME_WEBURL", host.server.baseUrl() + "/help.html");
        ActivityController<AtWeb> controller = Robolectric.buildActivity(AtWeb.class, intent).setup();
        AtWeb web = controller.get();
        WebView view = (WebView) web.findViewById(R.id.webview_content);
        assertEquals("手机淘宝", ((android.widget.TextView) web.findViewById(R.id.text_title)).getText().toString());
        // Simulates a load failure with error code -2 through the web view client the screen
        // installed.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "down", host.server.baseUrl());
        host.idle();
        assertEquals(View.VISIBLE, web.findViewById(R.id.llay_error).getVisibility());
        // Refresh hides the error view again.
        web.findViewById(R.id.imgView_refresh).performClick();
        assertEquals(View.GONE, web.findViewById(R.id.llay_error).getVisibility());
        web.findViewById(R.id.imgView_help).performClick();
        // The help button loads a page under the configured help address, not the url the screen
        // was opened with.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://server.example/app/help"));
        web.findViewById(R.id.imgView_web_home).performClick();
        // The home button finishes the screen.
        assertTrue(web.isFinishing());
    }
}

/*
 * Tests that liking a product from its detail page stores the like both locally in AppDatabase and
 * on the server (counted per AppConfig uniqid), that the like list shows it and refreshes it from
 * the server, and that unliking after a confirm dialog removes it in both places. Each test starts
 * the entry screen first and then builds the other screens directly with Robolectric.
 */
package com.garnebex.chepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.model.ProductList;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.storage.AppDatabase;
import com.prinobex.pull.PRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Liking from the product page, the like list, unliking. */
@RunWith(RobolectricTestRunner.class)
public class LikesTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.startEntry();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Reads the local table through getGoodsLikeList into a new ProductList, so the count reflects
     * only the database and not any list on screen.
     */
    private int storedLikes() {
        return AppDatabase.getInstance(host.app).getGoodsLikeList(new ProductList()).getEntries().size();
    }

    private void likeOnProductPage() {
        ProductEntry p = ProductTest.product(1013, 520000001013L, "http://h5.m.taobao.com/awp/core/detail.htm?id=1");
        ((JkjApp) host.app).setCurProductDetail(p);
        AtProductDetail page = Robolectric.buildActivity(AtProductDetail.class).setup().get();
        // The like action sits behind the more button, so that is clicked first.
        page.findViewById(R.id.imgView_goods_item_more).performClick();
        page.findViewById(R.id.llay_goods_item_like).performClick();
        assertEquals("已加入我的喜欢", ShadowToast.getTextOfLatestToast());
        assertTrue(host.waitFor(() -> storedLikes() == 1));
        assertEquals(1, host.server.likeCount(AppConfig.getInstance().uniqid));
    }

    /**
     * This like list has no header or footer to subtract, and a missing adapter counts as 0 rows.
     */
    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    @Test
    public void likedProductShowsInLikeListAndComesBackFromServer() {
        likeOnProductPage();
        ActivityController<AtProductLikeList> c = Robolectric.buildActivity(AtProductLikeList.class).setup();
        AtProductLikeList likes = c.get();
        ListView lv = ((PRefreshListView) likes.findViewById(R.id.lView_goods_like_products)).getRefreshableView();
        assertTrue(host.waitFor(() -> rows(lv) == 1));
        assertEquals("车用纸巾盒", ((ProductEntry) lv.getAdapter().getItem(0)).name);
        // refresh from the server (action 11): the server's record of the like replaces the local one
        likes.reloadLikeList();
        String image = host.server.baseUrl() + "/img/p1013.png";
        // The server's image URL takes the place of the local entry's, and the row count stays 1,
        // so the refresh replaces the like instead of adding it a second time.
        assertTrue(host.waitFor(() -> rows(lv) == 1 && image.equals(((ProductEntry) lv.getAdapter().getItem(0)).iconUrl)));
        assertEquals("车用纸巾盒", ((ProductEntry) lv.getAdapter().getItem(0)).name);
    }

    @Test
    public void unlikeAsksThenRemovesHereAndOnServer() {
        likeOnProductPage();
        AtProductLikeList likes = Robolectric.buildActivity(AtProductLikeList.class).setup().get();
        ListView lv = ((PRefreshListView) likes.findViewById(R.id.lView_goods_like_products)).getRefreshableView();
        assertTrue(host.waitFor(() -> rows(lv) == 1));
        // The long click goes to the row's content layout, which is where the unlike prompt is
        // attached.
        lv.getChildAt(0).findViewById(R.id.layout_root_content).performLongClick();
        host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes).performClick();
        assertEquals("已取消喜欢", ShadowToast.getTextOfLatestToast());
        // The confirm dialog is dismissed by the yes button.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, likes.findViewById(R.id.llay_goods_like_empty).getVisibility());
        assertTrue(host.waitFor(() -> storedLikes() == 0));
        assertEquals(0, host.server.likeCount(AppConfig.getInstance().uniqid));
    }
}

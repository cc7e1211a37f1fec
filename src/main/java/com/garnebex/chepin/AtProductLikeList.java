/*
 * Shows the user's liked products in a pull-to-refresh list. onCreate builds the views, binds a
 * LikeGoodsAdapter to the list and starts a loader thread. reloadLikeList sends the like list
 * request, and its reply comes to onNetGetProductLikeList. That callback stores the list, rebuilds
 * the app-wide liked id list, marks matching cached products as favorite and posts message 1.
 * handleMessage then copies the new entries into likeList and rebinds the adapter. Other message
 * codes open a product, start the share screen, ask before unliking, or show the network error
 * state.
 */
package com.garnebex.chepin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinobex.pull.PRefreshListView;
import com.garnebex.chepin.api.JsonApi;
import com.garnebex.chepin.api.NetRequest;
import com.garnebex.chepin.storage.AppDatabase;
import com.garnebex.chepin.model.PageData;
import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.model.ProductList;
import com.garnebex.chepin.response.ActionResponse;
import com.garnebex.chepin.response.ApiResponse;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.api.NetListener;

import java.util.ArrayList;

/**
 * Screen listing the products the user has liked.
 */
public class AtProductLikeList extends AtBase implements View.OnClickListener, NetListener, ShareOptions {

    /**
     * The list shown on screen. Case 1 of handleMessage refills this same object in place instead
     * of replacing it, and the current list is passed to the request builder. It is set to null
     * only in onDestroy.
     */
    ProductList         likeList       = null;
    /**
     * Products from the application's cached pages whose pid matches a like.
     * collectLikedProducts rebuilds this list on every successful response.
     */
    ArrayList<ProductEntry> likedProducts  = null;
    // true while a like list request is running
    boolean                    requesting     = false;

    /**
     * Bound to listView. handleMessage detaches and clears it while likeList is refilled, then
     * sets it again.
     */
    LikeGoodsAdapter            adapter;
    LinearLayout                 emptyLayout;
    private PRefreshListView     refreshList;
    private ListView             listView       = null;
    boolean refreshing     = false;
    public int           columnCount    = 9;
    public int           itemWidth      = 0;
    private String       cacheKey       = null;
    /** Shown while the list is loading. */
    private RelativeLayout      loadingLayout;
    /** Shown when loading failed. */
    private LinearLayout         errorLayout;

    /**
     * Started once in onCreate and interrupted in onDestroy.
     */
    private Thread loaderThread = null;

    /**
     * Checked in onResume: if its favorite flag has been cleared by then, it is removed from
     * likeList. clearPending resets it.
     */
    private ProductEntry pendingRemoval = null;

    /**
     * Message codes: 1 is a new list, 2 opens a detail, 3 shares, 11 shows the stored list, 12
     * confirms an unlike, and 101 is a network failure. For 2, 3 and 12, arg1 is the adapter
     * position passed to getProduct.
     */
    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        ProductEntry detail = null;
        ProductList morelist = null;
        switch (msg.what) {
            case 1:
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                if (refreshList != null) {
                    refreshList.onRefreshComplete();
                }
                morelist = (ProductList) msg.obj;
                // A null list leaves the screen as it was, apart from hiding the loading and error
                // layouts and ending the refresh.
                if (morelist != null) {
                    // move the loaded entries into the current list
                    ProductList cache = likeList;
                    if (cache != null) {
                        // The adapter is taken off the list and emptied before likeList is reset.
                        // The new entries are then copied in, and morelist is emptied because its
                        // contents now live in likeList.
                        listView.setAdapter(null);
                        adapter.clearData();
                        cache.reset();
                        cache.getEntries().addAll(morelist.getEntries());
                        morelist.getEntries().clear();
                    }
                    // Checked after the copy, so a response with no likes shows the empty layout.
                    if (likeList.getEntries().size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    if (likeList != null) {
                        bindList(likeList);
                    }
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                detail = adapter.getProduct(msg.arg1);
                ProductEntry.openDetail(detail,this);
                break;
            case 3:
                // share the product
                Analytics.trackEvent(getBaseContext(), "event_id_share_main");
                detail = adapter.getProduct(msg.arg1);
                if (detail != null) {
                    ((JkjApp) getApplication()).setCurProductDetail(detail);
                    Intent intent = new Intent(getBaseContext(), AtShare.class);
                    startActivityWithAnim(intent);
                }

                break;
            case 11:
                loadingLayout.setVisibility(View.GONE);
                // Shows whatever likeList already holds, without copying any new data into it.
                if (likeList.getEntries().size() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    bindList(likeList);
                }
                listView.setAdapter(adapter);
                break;
            case 12:
                detail = adapter.getProduct(msg.arg1);
                if (detail != null) {
                    // Opens a confirm dialog. The yes button gets an UnlikeClickListener for this
                    // product and the no button gets a ProductLikeClickListener.
                    showLoadingDialog(R.layout.dc_del_glike);
                    centerDialog();

                    // ask before removing the like
                    View view = loadingDialog.findViewById(R.id.dialog_btn_yes);
                    setClickListener(view, new UnlikeClickListener(this, detail));

                    setClickListener(loadingDialog.findViewById(R.id.dialog_btn_no),
                            new ProductLikeClickListener(this));
                }

                break;
            // network error
            case 101:
                loadingLayout.setVisibility(View.GONE);
                // The error layout appears only when nothing is listed yet. Otherwise the existing
                // items stay visible and only the toast is shown.
                if (likeList == null || likeList.getEntries().size() <= 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                }

                Toast.makeText(getApplicationContext(), R.string.si_net_error, Toast.LENGTH_SHORT)
                        .show();
                if (refreshList != null) {
                    refreshList.onRefreshComplete();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown interrupts the loader, releases the adapter, empties both lists and drops view
        // references. System.gc is only a request to the VM.
        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }
        if (adapter != null) {
            adapter.release();
        }
        if (likeList != null) {
            likeList.reset();
            likeList = null;
        }

        if (likedProducts != null) {
            likedProducts.clear();
        }

        listView = null;
        refreshList = null;
        cacheKey = null;
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_goods_like_list);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.si_my_like);
        loadingLayout = (RelativeLayout) findViewById(R.id.rlay_content_loading);
        errorLayout = (LinearLayout) findViewById(R.id.llay_error_retry);
        emptyLayout = (LinearLayout) findViewById(R.id.llay_goods_like_empty);
        refreshList = (PRefreshListView) this.findViewById(R.id.lView_goods_like_products);
        this.listView = refreshList.getRefreshableView();
        refreshList.setOnRefreshListener(new LikeListRefreshListener(this));
        int margin = getResources().getDimensionPixelOffset(R.dimen.item_goods_bg_default_margin_left);
        // Integer division. With screenWidth 1080 and margin 12: (1080 - 24) / 9 = 117, times 4 is
        // 468, minus 12 gives 456.
        itemWidth = ((AppManager.screenWidth - (margin * 2)) / 9) * 4 - margin;

        adapter = new LikeGoodsAdapter(this, handler, listView);
        listView.setAdapter(adapter);

        // likeList starts empty, so the size checks in handleMessage and Req_GetProductLikeList
        // have a list to read before the first reply arrives.
        likeList = new ProductList();

        // loaderThread is null on a new instance, so each onCreate starts one loader.
        if (loaderThread == null) {
            loaderThread = new LikeListLoadThread(this);
            loaderThread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // drop a product that is no longer liked
        if (likeList != null && adapter != null && pendingRemoval != null
                && !pendingRemoval.favorite) {
            likeList.getEntries().remove(pendingRemoval);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets favorite on every cached page entry whose pid matches a like, and collects those
     * entries. Null pages are skipped. An empty likes list adds nothing.
     */
    void collectLikedProducts(ArrayList<ProductEntry> likes) {
        if (likedProducts == null) {
            likedProducts = new ArrayList<ProductEntry>();
        } else {
            likedProducts.clear();
        }
        // mark the cached products that are liked
        PageData[] holders = ((JkjApp) getApplicationContext()).getItemHolders();
        int likeCount = likes.size();
        // The two branches differ only in loop order. Below 60 likes, each like is matched against
        // a page's products; from 60 on, each product is matched against all likes. Both stop as
        // soon as likedProducts holds as many entries as there are likes. For example, with 3
        // likes all found on the first non-null page, the method returns before visiting later
        // pages.
        if (likeCount < 60) {
            for (PageData cache : holders) {
                if (cache == null) {
                    continue;
                }
                ArrayList<ProductEntry> list = cache.getEntries();
                for (int l = 0; l < likeCount; l++) {
                    ProductEntry like = likes.get(l);
                    for (ProductEntry product : list) {
                        if (product.pid == like.pid) {
                            product.favorite = true;
                            likedProducts.add(product);
                            // This counts matches, not distinct likes: a pid that appears on two
                            // pages adds two entries toward the limit.
                            if (likedProducts.size() >= likeCount) {
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            for (PageData cache : holders) {
                if (cache == null) {
                    continue;
                }
                ArrayList<ProductEntry> list = cache.getEntries();
                for (int l = 0; l < list.size(); l++) {
                    ProductEntry product = list.get(l);
                    for (ProductEntry like : likes) {
                        if (product.pid == like.pid) {
                            product.favorite = true;
                            likedProducts.add(product);
                            if (likedProducts.size() >= likeCount) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    // the unlike dialog was answered
    void clearPending() {
        pendingRemoval = null;
        dismissDialog();
    }

    /**
     * A null list leaves the adapter's data unchanged.
     */
    private void bindList(ProductList all) {
        if (all != null) {
            ArrayList<ProductEntry> list = all.getEntries();

            adapter.setSrcData(list);
        }
    }

    /**
     * Marks a refresh in progress and requests the like list, passing the current list to the
     * request builder.
     */
    void reloadLikeList() {
        refreshing = true;
        Req_GetProductLikeList(likeList);
    }

    @Override
    public void onNetGetProductLikeList(ApiResponse<ProductList> data) {
        this.requesting = false;
        if (this.isFinishing()) {
            return;
        }
        if (data != null) {

            if (data.data != null && data.code == 100) {
                
                // The received list is saved to the database before the in-memory state is
                // updated.
                AppDatabase.getInstance((JkjApp) this.getApplicationContext()).setGoodsLikeList(data.data);
                if (this.likeList != null) {
                    this.likeList.clearIds();
                }
                JkjApp app = (JkjApp) getApplicationContext();
                // The app-wide liked id list is replaced by this response's pids, not merged
                // with it.
                ArrayList<Integer> ids = app.getLikedIds().getValues();
                ids.clear();
                ArrayList<ProductEntry> likes = data.data.getEntries();
                for (ProductEntry like : likes) {
                    ids.add(like.pid);
                    // favorite is set on the response's own entries, and collectLikedProducts also
                    // sets it on the matching cached entries.
                    like.favorite = true;
                }
                collectLikedProducts(likes);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data.data;
                // release is called only when postMessage returns true. msg.obj still refers to
                // data.data, whose entries case 1 copies and then clears.
                if (this.postMessage(msg)) {
                    data.release();
                }

            } else {
                this.postEmptyMessage(101);
            }
        } else {
            this.postEmptyMessage(101);
        }
    }

    @Override
    public void onNetClickTotal(ActionResponse data) {
        if(this.handler == null){
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            default:
                break;
        }

    }

    /**
     * The loading layout is shown only when nothing is listed, so a refresh over existing items
     * keeps them on screen. The request is tagged 11 and queued through AppManager with this
     * activity as listener.
     */
    public void Req_GetProductLikeList(ProductList preList) {
        this.requesting = true;
        errorLayout.setVisibility(View.GONE);

        if (likeList.getEntries().size() <= 0) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        NetRequest data = new NetRequest(11, JsonApi
                .buildGoodsLikeList(preList), this, 0, 0, 0, 0);
        AppManager.ReqData(data);
    }

}

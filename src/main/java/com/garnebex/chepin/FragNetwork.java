/*
 * Gives every tab fragment a NetListener whose callbacks all do nothing, so a subclass overrides
 * only the replies it handles, plus two view helpers that skip a null view.
 */
package com.garnebex.chepin;

import android.view.View;
import android.widget.TextView;

import com.garnebex.chepin.api.NetListener;
import com.garnebex.chepin.model.VersionInfo;
import com.garnebex.chepin.model.ItemBatch;
import com.garnebex.chepin.model.PageData;
import com.garnebex.chepin.model.ProductList;
import com.garnebex.chepin.model.UserInfo;
import com.garnebex.chepin.response.ActionResponse;
import com.garnebex.chepin.response.ApiResponse;
import com.garnebex.chepin.response.PageResponse;

/**
 * A tab fragment that receives network replies; it ignores every reply it does not override.
 */
public class FragNetwork extends FragBase implements NetListener {

	/**
	 * Lets callers pass findViewById results directly; a null view gets no listener and nothing is
	 * thrown.
	 */
	protected static void setClickAction(View view, View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

	/**
	 * Same null check as setClickAction; resId is a string resource id.
	 */
	protected static void setTextRes(TextView view, int resId) {
		if (view != null) {
			view.setText(resId);
		}
	}

	@Override
	public void onNetCheckVersion(ApiResponse<VersionInfo> config) {
	}

	@Override
	public void onNetHomeList(PageResponse<PageData> list, int option) {
	}

	/**
	 * Errors are ignored by default too; a subclass that needs failure handling must override
	 * this.
	 */
	@Override
	public void onNetError(ActionResponse result, int retries, int extra1, Object payload) {
	}

	@Override
	public void onNetUploadFeedBack(ActionResponse result) {
	}

	@Override
	public void onNetClickTotal(ActionResponse result) {
	}

	@Override
	public void onNetProductReport(ActionResponse result) {
	}

	@Override
	public void onNetGetActiveList(PageResponse<PageData> result) {
	}

	@Override
	public void onNetGetCateActList(ApiResponse<ItemBatch> result) {
	}

	@Override
	public void onNetGetCateList(PageResponse<PageData> result) {
	}

	@Override
	public void onNetGetUserInfo(ApiResponse<UserInfo> userInfo) {
	}

	@Override
	public void onNetGetProductLikeList(ApiResponse<ProductList> result) {
	}
}

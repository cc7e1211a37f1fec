/*
 * Base for the app's activities. Each one registers in ActivityStack when constructed and leaves
 * it in onDestroy, and owns a BaseHandler that postMessage and postEmptyMessage queue on until
 * finish releases it. AppManager.enabled is set on pause and cleared on create and resume, so the
 * automatic version check in onResume runs only after a pause and once the saved check time has
 * passed. Started activities slide in and finish slides out. The NetListener callbacks here do
 * nothing; the non-final ones are there for subclasses to override.
 */
package com.garnebex.chepin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.prinobex.lib.image.BitmapFetcher;
import com.garnebex.chepin.api.NetListener;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.util.StringUtils;

/**
 * Activity的基类
 */
public class AtBase extends FragmentActivity implements NetListener{
	/**
	 * Null after releaseHandler; the post methods check for that and report failure.
	 */
	protected Handler handler;
	protected Dialog loadingDialog = null;

	// 响应消息
	protected void handleMessage(Message msg) {
		if (msg == null) { 
			return;
		}

		// Only code 101 is handled here. A String in obj is shown as the toast text, anything else
		// gives the generic network error, and the loading dialog is closed either way.
		if (msg.what == 101) {
			String errtip = null;
			Object obj = msg.obj;
			if (obj != null && obj instanceof String) {
				errtip = (String) obj;
				Toast.makeText(this, errtip, Toast.LENGTH_SHORT).show();
			} else {
				showNetError();
			}
			dismissDialog();
		}
	}

	/**
	 * Registration happens at construction, before onCreate, and the handler exists from then on.
	 */
	public AtBase() {
		ActivityStack.getInstance().pushActivity(this);
		handler = new BaseHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the flag here means the onResume that follows a fresh create never starts a
		// version check.
		AppManager.enabled = false;
		// Screen size is read only while screenWidth is unset and is reused as width and height for
		// the bitmap cache config.
		if(AppManager.screenWidth <= 0)
		{
			int []size = StringUtils.getScreenSize(this);
			AppManager.screenWidth = size[0];
			AppManager.screenHeight = size[1];
		}
		BitmapFetcher.setCacheConfig(StringUtils.imageCachePath,AppManager.screenWidth,AppManager.screenHeight); 
		AppManager.InitActivity(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppManager.enabled) {
			// checkNewVersion pushes chkUpdateTime ten minutes ahead, so a resume five minutes
			// after a check skips it.
			if (System.currentTimeMillis() > AppConfig.getInstance().chkUpdateTime) {
				checkNewVersion(false);// 检查是否有新版本
			}
		}
		AppManager.enabled = false;
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppManager.enabled = true;
		Analytics.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

	protected final void applySlideAnimation() {
		overridePendingTransition(R.anim.am_slide_in_right,
				R.anim.am_slide_out_left);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.applySlideAnimation();
	}

	public final void startActivityWithAnim(Intent intent) {
		super.startActivity(intent);
		this.applySlideAnimation();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.applySlideAnimation();
	}

	protected void releaseHandler() {
		if (handler != null) {
			// A null token removes every pending message and callback, so nothing already queued
			// runs after release.
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

	protected final boolean postEmptyMessage(int what) {
		boolean success = false;
		// Returns false without sending when the activity is finishing or its handler is released,
		// so callers can tell whether the message was queued.
		if (!isFinishing() && handler != null) {
			handler.sendEmptyMessage(what);
			success = true;
		}
		return success;
	}

	protected final boolean postMessage(Message msg) {
		boolean success = false;
		if (!isFinishing() && handler != null) {
			handler.sendMessage(msg);
			success = true;
		}
		return success;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.am_slide_in_left,
				R.anim.am_slide_out_right);
		// Releasing after super.finish drops messages already queued, so a late network reply
		// cannot update a closing screen.
		releaseHandler();
	}

	public void clickBack(View v) {
		onBackPressed();
	}

	/**
	 * 取消提示对话框
	 */
	protected final void dismissDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		// Cleared even when the dialog was not showing, so a later showLoadingDialog always builds
		// a new one.
		loadingDialog = null;
	}

	/**
	 * 显示提示对话框
	 */
	protected final void showLoadingDialog(int layoutId) {
		// Only one dialog is kept: any earlier one is closed before the new one is made.
		dismissDialog();
		loadingDialog = new Dialog(this, R.style.dialog_bg_dim_enabled);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		loadingDialog.setContentView(layoutId);
	}

	/**
	 * 把Dialog居中并横向铺满
	 * */
	protected final void centerDialog() {
		// Needs a dialog from showLoadingDialog; with none, loadingDialog is null here.
		Window window = loadingDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	/**
	 * 检查新版本
	 */
	protected final void checkNewVersion(boolean showToast) {
		long now = System.currentTimeMillis();
		AppConfig app = AppConfig.getInstance();
		// The next automatic check is pushed 600000 ms, ten minutes, ahead and saved. The service
		// is started either way, so a direct call always checks.
		if (now > app.chkUpdateTime) {
			app.chkUpdateTime = now + 600000L;
			AppConfig.save(this);
		}
		Intent intent = new Intent();
		intent.putExtra("NAME_CHECK_NEWVER", true);
		// showToast is passed on to the service under the user-check extra.
		intent.putExtra("NAME_USER_CHECK_NEWVER", showToast);
		intent.setClass(this, JkjService.class);
		startService(intent);
	}

	public final Handler getHandler() {
		return handler;
	}

	@Override
	public void onNetCheckVersion(
			com.garnebex.chepin.response.ApiResponse<com.garnebex.chepin.model.VersionInfo> response) {

	}

	@Override
	public void onNetUploadFeedBack(
			com.garnebex.chepin.response.ActionResponse response) {

	}

	/**
	 * Final and empty, as is onNetError, so subclasses cannot override either callback.
	 */
	@Override
	public final void onNetHomeList(
			com.garnebex.chepin.response.PageResponse<com.garnebex.chepin.model.PageData> response,
			int type) {

	}

	@Override
	public void onNetClickTotal(
			com.garnebex.chepin.response.ActionResponse response) {
	}

	@Override
	public void onNetProductReport(
			com.garnebex.chepin.response.ActionResponse response) {
	}

	@Override
	public void onNetGetActiveList(
			com.garnebex.chepin.response.PageResponse<com.garnebex.chepin.model.PageData> response) {
	}

	@Override
	public void onNetGetCateList(
			com.garnebex.chepin.response.PageResponse<com.garnebex.chepin.model.PageData> response) {

	}

	@Override
	public void onNetGetCateActList(
			com.garnebex.chepin.response.ApiResponse<com.garnebex.chepin.model.ItemBatch> response) {

	}

	@Override
	public void onNetGetUserInfo(
			com.garnebex.chepin.response.ApiResponse<com.garnebex.chepin.model.UserInfo> response) {

	}

	@Override
	public final void onNetError(
			com.garnebex.chepin.response.ActionResponse response,
			int which, int subWhich, Object obj) {
	}

	@Override
	public void onNetGetProductLikeList(
			com.garnebex.chepin.response.ApiResponse<com.garnebex.chepin.model.ProductList> response) {
	}

	/**
	 * 提示网络连接错误
	 */
	protected final void showNetError() {
		Toast.makeText(this, R.string.si_net_error, Toast.LENGTH_SHORT).show();
	}

	protected void onInitialize() {
	}

	protected final void bindClick(int resId, View.OnClickListener listen) {
		View view = this.findViewById(resId);
		// A missing view is skipped rather than failing.
		if (view != null) {
			AtBase.setClickListener(view, listen);
		}
	}

	protected final void setTextById(final int resId, final String txt) {
		AtBase.setTextSafe((TextView) this.findViewById(resId), txt);
	}

	/**
	 * 安全设置view点击事件
	 */
	protected static void setClickListener(View view,
			View.OnClickListener listen) {
		if (view != null) {
			view.setOnClickListener(listen);
		}
	}

	/**
	 * 安全设置view文本
	 */
	protected static void setTextSafe(final TextView view, String result) {
		if (view != null) {
			view.setText(result);
		}
	}

	/**
	 * 设置标题
	 */
	protected final void setTitleRes(final int resId) {
		// The title is looked up by id text_title; a layout without that view leaves nothing set.
		TextView view = (TextView) this.findViewById(R.id.text_title);
		if (view != null) {
			view.setText(resId);
		}
	}
}

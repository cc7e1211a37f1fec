/*
 * Runs one fetch off the UI thread, using the key as the URL and config for size and corners, and
 * stores a non-null result in the memory cache. On the UI thread it then passes the result to the
 * callback with the tag and reports the key to the finish listener.
 */
package com.prinobex.lib.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public final class BitmapLoadTask extends AsyncTask {
	/** 加载结束监听器 */
	private FinishListener finishListener = null;
	/** 加载结束处理 */
	private BitmapCallback callback = null;
	/** 加载结果对应关系tag */
	private Object tag = 0;
	public String key = null;
	public ImageConfig config = new ImageConfig ();

	@Override
	protected Object doInBackground(Object... params) {
		Bitmap bmp = null;
		if (isCancelled()) return bmp;
		BitmapFetcher fetcher = new BitmapFetcher(key, config);
		bmp = fetcher.load();
		if (bmp != null) {
			BitmapCache.getInstance().put(bmp, key, config.width, config.height);
		}
		return bmp;
	}
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Bitmap bmp = (Bitmap)result;
		if (null != bmp && callback != null)
			callback.onLoaded(bmp, tag);
		cancel(true);
		// The listener receives the key before it is cleared, so a queue can still match this task
		// and remove it.
		if (finishListener != null)
			finishListener.onFinish(key);
		finishListener = null;
		callback = null;
		key = null;
	}
	public BitmapLoadTask (String key, BitmapCallback callback, Object tag) {
		this.key = key;
		this.callback = callback;
		this.tag = tag;
	}
	
	/** 加载监听器 */
	public interface FinishListener {
		void onFinish(String key);
	}
	public final void setOnFinishListener(FinishListener listener) {
		finishListener = listener;
	}
	
	/** 设置图片的属性 */
	public final void setIconConfig (ImageConfig config) {
		// Copies the fields, so later changes to the caller's object do not reach this task.
		this.config.copy(config);
	}
}

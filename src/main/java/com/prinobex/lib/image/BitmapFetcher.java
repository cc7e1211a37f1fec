/*
 * Produces a bitmap for one URL. It first decodes a file in the shared cache directory; on a miss
 * it downloads over HTTP, downsamples while decoding, scales to the requested size, rounds the
 * corners and writes the result back to that file. setCacheConfig must run before an instance is
 * built, because the constructor computes the cache path from the static directory. Each load
 * clears the path afterwards, so an instance serves one load.
 */
package com.prinobex.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.prinobex.lib.util.BitmapRecycler;
import com.prinobex.lib.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class BitmapFetcher {

	/**
	 * These are static settings shared by every fetcher; maxWidth and maxHeight cap only
	 * downloads, and only when both are positive.
	 */
	private static String cacheDir= null;
	private static int maxWidth = 0;
	private static int maxHeight = 0;

	/**
	 * 设置缓存目录和下载的最大尺寸
	 * @param dir 缓存目录
	 * @param width 最大宽度，小于等于0不限制
	 * @param height 最大高度，小于等于0不限制
	 */
	public static void setCacheConfig (String dir, int width, int height) {
		cacheDir = dir;
		maxWidth = width;
		maxHeight = height;
	}

	/**
	 * Each match in a file name is replaced by its index in this array, so "/" becomes "14" and
	 * "jpg" becomes "16".
	 */
	private static String[] replacements = new String[] {
			".", "?", "!", "*", "#", "\"", "*", "%", "^", ">", "<", ":", "|", "=", "/", "\\", "jpg", "png"
	};

	private String	cachePath 		= null;
	private String	url 			= null;

	private int reqWidth = 0;
	private int reqHeight = 0;
	private boolean	allowDownload 	= true;

	private boolean	pngFormat = false;

	private long totalBytes = 0;
	private long readBytes = 0;
	private long lastReportedPercent = 0;
	private boolean cancelled = false;

	private int		color = BitmapRecycler.defaultColor;
	private float radius = 20;

	private BitmapFetcher(String url, int width, int height ) {
		if (!TextUtils.isEmpty(url)) {
			cachePath 	= buildCachePath (cacheDir, url, width, height);
			this.url 	= url;
			reqWidth = width;
			reqHeight = height;
			CheckSuffix(url);
		}
	}
	
	public BitmapFetcher(String url, ImageConfig config ) {
		if (!TextUtils.isEmpty(url)) {
			reqWidth = config.width;
			reqHeight = config.height;
			cachePath = buildCachePath(cacheDir, url, reqWidth, reqHeight);
			this.url = url;
			color = config.color;
			radius = config.radius;

			pngFormat = config.png; 

			// This overrides config.png, so the saved format follows whether the URL ends in png
			// or PNG.
			CheckSuffix(url);
		}
	}

	/**
	 * Runs at the end of every loadBitmap path, so a second load on the same instance finds no
	 * cache path and returns null.
	 */
	private void reset() {
		cachePath 	= null;
		url 		= null;

		reqWidth = 0;
		reqHeight = 0;
		progressListener = null;
	}

	public final void CheckSuffix(String url)
	{
		if (!TextUtils.isEmpty(url))
		{
			if (url.endsWith("png") || url.endsWith("PNG"))
				pngFormat = true;
			else
				pngFormat = false;
		}
	}

    private static String buildCachePath(String dir, String url, int w, int h) {
        final String cachePath = null;
        if (!TextUtils.isEmpty(url)) {
            String suffix = null;
            final int lastSlash = url.lastIndexOf("/");
            final int lastDot = url.lastIndexOf(".");
            final int len = url.length();

            final int slashPos = lastSlash < 0 ? len : lastSlash;
            final int suffixStart = slashPos > lastDot ? len : lastDot;
            if (suffixStart < len) {
                suffix = url.substring(suffixStart, len);
            }

            final int nameStart = url.substring(0, slashPos).lastIndexOf("/") + 1;
            if (nameStart >= 0 && nameStart <= suffixStart && suffixStart <= len && suffixStart >= 0) {
                String name = url.substring(nameStart, suffixStart);
                // A name of one or two characters is replaced by the last ten characters of the
                // whole URL, extension included.
                if ( !TextUtils.isEmpty(name) && name.length() < 3) {
                    name = url.substring(Math.max(0, len - 10), len);
                }

                for (int i = 0; i < replacements.length; i++) {
                    if (name.contains(replacements[i])) {
                        name = name.replace( replacements[i], "" + i);
                    }
                }

                if (w > 0 || h > 0) {
                    final StringBuilder sb = new StringBuilder(20);
                    sb.append(name);
                    sb.append(w);
                    sb.append("_");
                    sb.append(h);
                    if (suffix != null) {
                        sb.append(suffix);
                    }

                    name = sb.toString();
                }
                
                return dir + name;
            }
        }

        return cachePath;
    }

	/**
	 * 判断url对应尺寸的图片是否已有缓存文件
	 */
	public static boolean isCached (String path, int width, int height) {
		String cachepath = buildCachePath(cacheDir, path, width, height);
		return FileUtils.exists(cachepath);
	}

	public final Bitmap load() {
		return loadBitmap(false);
	}

	/**
	 * strict selects how downloadBitmap picks the sample factor and, when no size is set, whether
	 * decodeFile uses RGB_565.
	 */
	private Bitmap loadBitmap( boolean strict) {
		if (cachePath == null)
		{
			reset ();
			return null;
		}

		// 优先本地缓存获取
		Bitmap bmp = decodeFile(strict, cachePath);

		// The file already holds the scaled, rounded result, so a hit is returned without further
		// processing.
		if ( bmp != null )
		{
			reset ();

			return bmp;
		}
		else if ( url != null && allowDownload )
		{
			// 不存在那么下载
			bmp = downloadBitmap(strict);

			if (bmp != null) {
				//判断图片是否需要进行压缩
				int bitmapWidth = bmp.getWidth();
				int bitmapHeight = bmp.getHeight();
				// The bitmap is scaled whenever its decoded size differs from the request in
				// either dimension, because sampling divides only by a whole factor.
				if (reqWidth != 0 && reqWidth != 0 && (bitmapWidth != reqWidth
						|| bitmapHeight != reqHeight)) {
					bmp = BitmapRecycler.scale(bmp, reqWidth, reqHeight);
				}
	
				bmp = BitmapRecycler.roundCorners(bmp, color, radius);
	
				// Saves the processed bitmap, so later loads decode it from the file without
				// scaling or rounding again.
				saveBitmap(bmp, cachePath);
			}
		}
		reset ();

		return bmp;
	}
	
	private Bitmap downloadBitmap( boolean strict)
	{
		// 服务器下载
		Bitmap bmp = null;

		InputStream in = null;
		ByteArrayOutputStream baos = null;
		
		HttpURLConnection urlConnection = null;
		try
		{
			URL connect = new URL(url);
			urlConnection = (HttpURLConnection) connect.openConnection();
			
			// This static call sets redirect following for every HttpURLConnection created
			// afterwards, not only for this one.
			HttpURLConnection.setFollowRedirects(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Cache-Control","max-age:90000");
			urlConnection.setRequestProperty("Accept","image/gif,image/png,image/jpeg,image/pjpeg");
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(10 * 1000);
			urlConnection.setDoInput (true);

			int response = urlConnection.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK)
			{
				in = urlConnection.getInputStream();
				totalBytes = urlConnection.getContentLength();
			}

			if (in != null && response == HttpURLConnection.HTTP_OK)
			{
				// Fills a missing requested dimension from the cap, then clamps both: with caps of
				// 800x600, a 0x0 request becomes 800x600 and a 1000x200 request becomes 800x200.
				// These updated sizes also drive the scale step in loadBitmap.
				if (maxWidth > 0 && maxHeight > 0) {
					if (reqWidth <= 0) reqWidth = maxWidth;
					if (reqHeight <= 0) reqHeight = maxHeight;
					reqWidth = Math.min(reqWidth, maxWidth);
					reqHeight = Math.min(reqHeight, maxHeight);
				}
				
				// With a size set, the body is buffered so it can be decoded twice, once for
				// bounds and once for pixels; otherwise it is decoded straight from the stream.
				if (reqWidth > 0 && reqHeight > 0) {
					baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[10240];
					int count = -1;

					readBytes = 0;
					// The cancel flag is checked between reads; once set, reading stops and the
					// buffered bytes are not decoded, so the result is null.
					while ( (count = in.read(buffer)) != -1 && cancelled == false)
					{
						baos.write(buffer, 0, count);
						readBytes += count;

						// After each report the threshold moves two points above the current
						// percent: at 10 percent it becomes 12, so the next report comes at 13.
						// Reaching the full length also reports. The listener runs on the loading
						// thread.
						if (readBytes * 100l / totalBytes > lastReportedPercent || readBytes == totalBytes) {
							lastReportedPercent = readBytes * 100l / totalBytes + 2;
							if (progressListener != null) progressListener.DataChange(this);
						}
					}
					baos.flush();
					baos.close();
					
					in.close();
					in = null;
				
					byte[] data = baos.toByteArray();
					baos = null;
					if (data != null && cancelled == false)
					{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data, 0, data.length, opts);

						int scale = 1;

						final boolean singleScale = !strict; // 放大到宽度，而高度自动计算

						final int reqW = reqWidth;
						final int reqH = reqHeight;
						// Integer division happens before ceil, so each ratio is truncated: a
						// width of 1000 for 300 gives 3.
						final double sw = Math.ceil(opts.outWidth / reqW);
						final double sh = Math.ceil(opts.outHeight / reqH);
						// Strict mode samples by the larger ratio so that both sides fit;
						// otherwise only the width counts. A 1000x2000 image for 300x300 samples
						// by 3 rather than 6.
						if (!singleScale) {
							if (sw > 1 || sh > 1) {
								scale = (int) (sw > sh ? sw : sh);
							}
						}
						else {
							if ( sw > 1 )
								scale = (int) sw;
						}

						opts.inSampleSize = scale;
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						opts.inJustDecodeBounds = false;
						opts.inPurgeable = true;
						opts.inInputShareable = true;

						bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					}
				}
				else
				{
					// 没有限制尺寸
					bmp = BitmapFactory.decodeStream(in);
				}
			}
		} 
		catch (MalformedURLException e3)
		{
		}
		catch (IOException e2)
		{
		}
		finally{
			try {
				if (in != null) in.close();
				if (baos != null) baos.close();
			} catch (IOException e){
				
			}
			if (urlConnection != null) urlConnection.disconnect();
		}
		return bmp;
	}

	private Bitmap decodeFile(boolean strict, String filePath) {
		Bitmap bmp = null;

		if (FileUtils.exists(filePath)) {
			try {
				// 存在就解码
				// 查看需要解码的尺寸
				if (reqWidth > 0 && reqHeight > 0) {
					// With a size set, the file is sampled by the larger truncated ratio and keeps
					// the default pixel format; a 600x400 file for 300x300 gives ratios 2 and 1,
					// so the sample size is 2.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, opts);

					final int sw = (int) Math.ceil(opts.outWidth / reqWidth);
					final int sh = (int) Math.ceil(opts.outHeight / reqHeight);

					int scale = 1;
					if (sw > 1 || sh > 1) {
						if (sw > sh) {
							scale = sw;
						}
						else {
							scale = sh;
						}
					}

					opts.inSampleSize = scale;
					opts.inJustDecodeBounds = false;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					bmp = BitmapFactory.decodeFile(filePath, opts);
				}
				else {
					// Without a size, a non-strict load decodes at full size in the default
					// format, and a strict load uses RGB_565.
					if (!strict) return BitmapFactory.decodeFile(filePath);

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inJustDecodeBounds = false;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					bmp = BitmapFactory.decodeFile(filePath, opts);
				}
			} catch (Exception e) {
				// Any decode failure counts as a miss, so loadBitmap falls back to downloading.
				bmp = null;
			}
		}

		return bmp;
	}

	/**
	 * Replaces any existing file and writes it at quality 100 as PNG or JPEG, according to
	 * pngFormat; loadBitmap does not read the result.
	 */
	private boolean saveBitmap(Bitmap bmp, String filePath)
	{
		boolean ok = false;
		FileOutputStream out = null;

		if(bmp != null)
		{
			try {
				File file = new File(filePath);
                if (file.exists()) file.delete();
                if (file.createNewFile()) {
                    out = new FileOutputStream(file);

                    if (pngFormat)
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    else
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}


	        if (out != null) {
	            try {
					out.flush();
		            out.close();
				} catch (IOException e) {
					e.printStackTrace();
		            return ok;
				}
	        }

			ok = true;
		}

		return ok;
	}

    public static Bitmap loadAndCache ( String url, int width, int height, boolean strict )
	{
		// The private constructor leaves color and radius at their defaults, and PNG is forced
		// whatever the URL ending. A non-null result also goes into the memory cache under the
		// same URL and size.
		BitmapFetcher loader = new BitmapFetcher(url, width, height);
		loader.setPngImage(true);
		Bitmap bmp = loader.loadBitmap(strict);
		BitmapCache.getInstance().put(bmp, url, width, height);
		return bmp;
	}

	public final void onCancel ( boolean cancel )
	{
		// Only the download loop and the decode step after it check this flag.
		cancelled = cancel;
	}

	public static interface ProgressListener
	{

		void DataChange(BitmapFetcher loader);
	}

	private ProgressListener progressListener = null;

	public final void SetDownloadListener(ProgressListener listener)
	{
		progressListener = listener;
	}

	public final void setPngImage(boolean bpng){
		pngFormat = bpng;
	}
}

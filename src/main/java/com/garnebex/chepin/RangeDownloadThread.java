/*
 * Downloads one inclusive byte range of a URL on its own thread and writes it into a local file
 * starting at the same offset. Other threads poll isFinished and getDownloadedBytes. Both fields
 * are volatile, so each read sees the latest value.
 */
package com.garnebex.chepin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public final class RangeDownloadThread extends Thread {
	private URL url;
	private File targetFile;
	private int startPos;
	private int currentPos;
	private int endPos;
	private volatile boolean finished = false;
	private volatile int downloadedBytes = 0;

	public RangeDownloadThread(URL url, File targetFile, int startPos, int endPos) {
		this.url = url;
		this.targetFile = targetFile;
		this.startPos = startPos;
		this.currentPos = startPos;
		this.endPos = endPos;
	}

	@Override
	public final void run() {
		byte[] buf = new byte[1024];
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		try {
			URLConnection con = url.openConnection();
			con.setAllowUserInteraction(true);
			con.setConnectTimeout(10000);
			// Both ends are inclusive in an HTTP Range header, so startPos 0 and endPos 1023 ask
			// for 1024 bytes.
			con.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			fos = new RandomAccessFile(targetFile, "rw");
			fos.seek(startPos);
			bis = new BufferedInputStream(con.getInputStream());
			while (currentPos <= endPos) {
				int len = bis.read(buf, 0, 1024);

				if (len == -1) {
					break;
				}

				fos.write(buf, 0, len);
				currentPos = currentPos + len;
				if (currentPos > endPos) {
					// Counts only bytes up to endPos. For example, with endPos 1500 and currentPos
					// moving from 1024 to 2048 on a read of 1024, the count grows by 1024 - 548 +
					// 1 = 477, the bytes at offsets 1024 to 1500.
					downloadedBytes += len - (currentPos - endPos) + 1;
				} else {
					downloadedBytes += len;
				}
			}
		} catch (Exception e) {
		} finally {
			// Set in finally, so a failed or interrupted download also reads as finished. Errors
			// are swallowed, and getDownloadedBytes shows how far the download got.
			finished = true;
			try {
				if (bis != null) {
					bis.close();
				}
				
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
			url = null;
		}
	}

	public final boolean isFinished() {
		return finished;
	}
	
	public final int getDownloadedBytes() {
		return downloadedBytes;
	}
}

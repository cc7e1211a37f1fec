/*
 * Downloads the file at sourceUrl to savePath on its own thread by splitting it into byte ranges,
 * with one RangeDownloadThread per range. run reads the content length, and downloadInThreads
 * starts the range threads and then polls them once a second. Each poll sums their byte counts
 * into a percent, which it posts to the handler as message 3. When the content length is not
 * positive, an exception is thrown or the final percent is below 100, run posts message 2 instead.
 */
package com.garnebex.chepin;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

public final class FileDownloader extends Thread
{
	String savePath;
	String sourceUrl;
	private int downloadedSize = 0;
	private int totalSize = 0;
	private int threadCount = 5;
	private int chunkSize;
	private int remainderSize;
	Handler handler = null;

	public FileDownloader(String sourceurl, String savepath, Handler handler2)
	{
		sourceUrl = sourceurl;
		threadCount = 3;
		savePath = savepath;
		handler = handler2;
	}

	//多线程下载，返回下载百分比
	private int downloadInThreads(URL url) throws InterruptedException
	{
		RangeDownloadThread thread[];
		int i;
		int percent;
		percent = 0;
		// Rounds up when the size does not divide evenly: 10 bytes over 3 threads gives chunkSize
		// 4 and remainderSize 1, so the ranges are 0-3, 4-7 and 8-11.
		chunkSize = totalSize % threadCount != 0 ? totalSize / threadCount + 1 : totalSize / threadCount;
		remainderSize = totalSize % threadCount;
		File file = new File(savePath);
		file.delete();
		thread = new RangeDownloadThread[threadCount];
		i = 0;
		while(i < threadCount)
		{
			RangeDownloadThread rangeThread = new RangeDownloadThread(url, file, i * chunkSize, (i + 1) * chunkSize - 1);
			rangeThread.setName("Thread" + i);
			rangeThread.start();
			thread[i] = rangeThread;
			i++;
		}
		boolean flag;
		int j;
		flag = false;
		j = 0;
		//下载未完成
		while(!flag && totalSize > 0)
		{
			downloadedSize = remainderSize;
			flag = true;
			j = 0;
			//确认下载是否完成
			while(j < thread.length)
			{
				downloadedSize = downloadedSize + thread[j].getDownloadedBytes();
				if(!thread[j].isFinished())
					flag = false;
				j++;
			}
			Message msg = new Message();
			msg.what = 3;
			percent = (int) (downloadedSize * 1.0D / totalSize * 100D);
			msg.arg1 = percent;
			handler.sendMessage(msg);
			sleep(1000L);
		}
		return percent;
	}

	@Override
	public final void run()
	{
		int i = 0;
		try
		{
			URL url = new URL(sourceUrl);
			URLConnection urlconnection = url.openConnection();
			urlconnection.setConnectTimeout(10000);
			totalSize = urlconnection.getContentLength();
			if(totalSize > 0)
				i = downloadInThreads(url);
			if(i < 100)
				handler.sendEmptyMessage(2);
			handler = null;
		}
		catch(Exception exception1)
		{
			// a bad address, a failed connection or an interruption is a failed download
			handler.sendEmptyMessage(2);
		}
	}


}

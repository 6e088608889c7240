/*
 * Downloads one material file on a background thread, resuming from bytes already on disk, then
 * hands the file to FileCopier under a "material" path, records it in the database and status
 * maps, notifies listeners and reports the download to the server. The constructor inspects or
 * creates the partial file and its ".size" companion, and may finish at once when the file is
 * already complete. run() then asks the server for the length through getFileSize(), stores it
 * with writeSizeFile(), and streams the rest in 1 KB chunks counted by onProgress(). State is
 * shared through the SiteInfoBean: downloadLength, fileSize, state and listener are read and
 * written both here and by whoever holds the bean. Errors reach listeners through notifyError(),
 * mostly after three attempts, and getErrorMessage() picks a storage-full text when free space is
 * gone.
 */
package com.obsavel.videoeditor.materialdownload;

import android.content.Context;
import android.os.Handler;

import com.xcamera.bvideo.cam.R;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MaterialMusicActivity;
import com.obsavel.videoeditor.event.EventDispatcher;
import com.obsavel.videoeditor.gsonentity.FileAccess;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.http.ApiSigner;
import com.obsavel.videoeditor.http.ReportCallback;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FileCopier;
import com.obsavel.videoeditor.util.UrlEncoder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

public class SiteFileFetch extends Thread
{

	/**
	 * Both messages are resolved once, when the class is first loaded, so the application instance
	 * and its resources must already exist by then.
	 */
	private static final String retryFailMessage = VideoEditorApplication.getInstance()
			.getResources().getString(R.string.download_fail_try_again);
	private static final String sdFullFailMessage = VideoEditorApplication.getInstance()
			.getResources().getString(R.string.download_sd_full_fail);

	/**
	 * Failed attempts for the run() loop, which stops at 3; it goes back to 0 each time a
	 * connection delivers a stream, so only failures in a row add up.
	 */
	private int retryCount = 0;
	/**
	 * Streams that ended before the whole file arrived; never reset, so the third short stream in
	 * one run ends the download with an error even if connections in between succeeded.
	 */
	private int streamEndCount = 0;

	private SiteInfoBean siteInfo = null;
	private File tmpFile;

	/**
	 * Length reported by the server; -1 means unknown or a failed lookup, -2 means the server
	 * answered with a status of 400 or above.
	 */
	private long fileLength = -1;
	// 共下载了多少字节
	private long downloadedBytes;
	/**
	 * Companion file named after the download plus ".size", holding the server length as one
	 * 4-byte int.
	 */
	private File sizeFile;
	private DataOutputStream sizeOutput;
	/**
	 * True while the length still has to be fetched and written; the constructor clears it when a
	 * partial file exists, so run() then fetches the length only if fileLength is still -1 or 0.
	 */
	private boolean lengthPending = true;

	private Handler handler = new Handler();

	/**
	 * Also set after the last chunk arrives and after a ProtocolException; run() checks it before
	 * starting and between chunks.
	 */
	public boolean cancelled = false;//标记，是否放弃下载

	/**
	 * Set only by the constructor when the file on disk is already complete; run() then returns at
	 * once because finishDownload() has set state to 3.
	 */
	public boolean finished = false;//标记，是否下载完成
	/**
	 * Recreated on every pass of run() with the current resume offset.
	 */
	private FileAccess fileAccess = null;

	public SiteFileFetch(SiteInfoBean siteInfo)
	{
		this.siteInfo = siteInfo;
		// The bean points back to this fetcher until finishDownload() clears the link.
		this.siteInfo.siteFileFetch = this;

		// For place 1 both names are opened in the application's private file area in append mode
		// and closed at once, which creates them when absent without truncating existing content.
		if (siteInfo.place == 1)
		{
			// 在应用私有目录中创建临时文件和大小文件
			try
			{
				VideoEditorApplication.getInstance().openFileOutput(
						siteInfo.sFileName, Context.MODE_APPEND).close();
				VideoEditorApplication.getInstance().openFileOutput(
						siteInfo.sFileName + ".size", Context.MODE_APPEND).close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		LogUtil.debug("SiteFileFetch", "tmpFile"+siteInfo.sFilePath + File.separator + siteInfo.sFileName);

		LogUtil.debug("SiteFileFetch", "sizeFile"+siteInfo.sFilePath + File.separator + siteInfo.sFileName + ".size");

		tmpFile = new File(siteInfo.sFilePath + File.separator
				+ siteInfo.sFileName);

		sizeFile = new File(siteInfo.sFilePath + File.separator
				+ siteInfo.sFileName + ".size");

		// A partial file from an earlier run is resumed: its length becomes the starting count,
		// e.g. 5000 bytes on disk make downloadedBytes and downloadLength 5000.
		if (tmpFile.exists())
		{
			lengthPending = false;
			downloadedBytes = tmpFile.length();
			this.siteInfo.downloadLength = (int) downloadedBytes;
			String sPath = siteInfo.sFilePath + File.separator
					+ siteInfo.sFileName;
			try
			{
				int fiszie = StorageUtil.getFileSize(siteInfo.sFilePath + File.separator
						+ siteInfo.sFileName);
				LogUtil.debug("SiteFileFetch", "fiszie为"+fiszie);
				// When the file is at least as long as the positive size StorageUtil.getFileSize
				// gives for that path, the download is finished here without any network request.
				if(fiszie>0&&tmpFile.length() >= fiszie){
					sPath = this.siteInfo.sFilePath + File.separator
							+ this.siteInfo.sFileName;
					try
					{
						// The target is the same path with "material" appended, created as a
						// directory first for types 5 and 6; finishDownload() later deletes the
						// source path, so only the target remains.
						String newPath = sPath + "material";
						try{
							
							if (siteInfo.materialType == 5||siteInfo.materialType == 6)
							{
								FileUtil.createDir(newPath);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						FileCopier.copy(sPath, newPath, true);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finishDownload(this.siteInfo, sPath);
				  finished = true;
					return;
				}
				else
				{
					// When the completeness check fails but the bean reports progress of 100 or
					// more, both files are recreated empty and the download restarts from byte 0.
					if (siteInfo.getProgressText() >= 100)
					{
						if (tmpFile.exists())
						{
							tmpFile.delete();
						}
						if (sizeFile.exists())
						{
							sizeFile.delete();
						}
						try
						{

							tmpFile.createNewFile();
							sizeFile.createNewFile();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						downloadedBytes = 0;
						this.siteInfo.downloadLength = (int) downloadedBytes;
					}
				}

			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			// No partial file: a stale size file is removed and both files start empty, so the
			// download begins at byte 0.
			if (sizeFile.exists())
			{
				sizeFile.delete();
			}
			try
			{
				tmpFile.createNewFile();
				sizeFile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			downloadedBytes = 0;
			this.siteInfo.downloadLength = (int) downloadedBytes;
		}
	}

	/**
	 * Marks the bean as downloaded (state 3), stores it in the material table, sets status 3 in
	 * the status and task maps, tells the listener, dispatches an event, starts the server report
	 * and finally deletes the file at sPathOk and its size file. materialID must be decimal text,
	 * since Integer.parseInt here throws otherwise, after the database and maps are already
	 * updated.
	 */
	private void finishDownload(SiteInfoBean tmpSiteInfoBean, String sPathOk)
	{
		tmpSiteInfoBean.state = 3;//下载完成
		tmpSiteInfoBean.siteFileFetch = null;
		// Set back to 1 so a later download of this bean sends the first-request parameters again
		// in getFileSize().
		tmpSiteInfoBean.isFirstUrl = 1;
		// A sort value of 0 means none was assigned, so one is taken from the material table for
		// this type.
		if (tmpSiteInfoBean.materialSort == 0)
		{
			tmpSiteInfoBean.materialSort = VideoEditorApplication.getInstance()
					.getDbManager().materialDao.getMaterialSort(tmpSiteInfoBean.materialType);
		}
		VideoEditorApplication.getInstance().getDbManager()
				.materialDao.insertMaterial(tmpSiteInfoBean);
		VideoEditorApplication.getInstance()
				.getMaterialStatusMap()
				.put("" + tmpSiteInfoBean.materialID, 3);
		if (VideoEditorApplication
				.getInstance()
				.getDownloadTaskMap()
				.get("" + tmpSiteInfoBean.materialID) != null)
		{
			VideoEditorApplication.getInstance()
					.getDownloadTaskMap()
					.get("" + tmpSiteInfoBean.materialID).state = 3;
		}

		if (tmpSiteInfoBean != null
				&& tmpSiteInfoBean.listener != null)
		{
			tmpSiteInfoBean.listener.onMaterialUpdateFinish(tmpSiteInfoBean);
			tmpSiteInfoBean.siteFileFetch = null;
		}
		// Type 5 dispatches event 6; types 4, 6, 8, 10 and the music type dispatch nothing; every
		// other type dispatches event 1.
		if (tmpSiteInfoBean.materialType == 5)
			EventDispatcher.getInstance().dispatch(6, null);
		else if (tmpSiteInfoBean.materialType != 6 
				&& tmpSiteInfoBean.materialType != 4
				&& tmpSiteInfoBean.materialType != MaterialMusicActivity.MATERIAL_TYPE_MUSIC
				&& tmpSiteInfoBean.materialType != 8
				&& tmpSiteInfoBean.materialType != 10 
				)
			EventDispatcher.getInstance().dispatch(1, null);
		reportDownload(tmpSiteInfoBean.materialType,tmpSiteInfoBean.logId,
				Integer.parseInt(tmpSiteInfoBean.materialID),tmpSiteInfoBean.materialName);

		switch (tmpSiteInfoBean.materialType)
		{
		case 0:
			break;
		case 1:
			break;
		default:
			break;
		}
		// Deleting the source and its .size file last means a later constructor for the same name
		// finds no partial file and starts from zero.
		String sizePath = sPathOk + ".size";
		File fout = null;
		fout = new File(sPathOk);
		if (fout.exists())
		{
			fout.delete();
		}
		fout = new File(sizePath);
		if (fout.exists())
		{
			fout.delete();
		}
	}

	/**
	 * Overwrites the size file with fileLength cast to int, even when that is -1 or -2, and
	 * reports success; on false run() keeps lengthPending set so the length is fetched again next
	 * pass. Listeners hear of a failure only once retryCount has reached 3.
	 */
	private boolean writeSizeFile()
	{
		// 写入文件大小
		try
		{
			sizeOutput = new DataOutputStream(new FileOutputStream(sizeFile));
			sizeOutput.writeInt((int) fileLength);
			sizeOutput.close();
			return true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			if (retryCount >= 3)
			{
				notifyError(e, retryFailMessage);
			}
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			try
			{
				// FileOutputStream's constructor only throws FileNotFoundException, so in this
				// branch sizeOutput already refers to the new stream.
				sizeOutput.close();
			}
			catch (IOException e1)
			{
			}
			if (retryCount >= 3)
			{
				notifyError(e, getErrorMessage());
			}
			return false;
		}
	}

	// 获取下载文件的大小
	public synchronized long getFileSize()
	{
		// Stays -1 when the request throws, including when the ContentLengths header is absent or
		// not a number, because parseInt then throws and the catch leaves it unchanged.
		int nFileLength = -1;//nFileLength需创建时初始化
		HttpURLConnection connection = null;
		try
		{
			// Example: the first request ends "&isFirst=1&requestId=" plus logId, generating logId
			// when empty; after any status below 400 isFirstUrl becomes 0 and later requests end
			// "&isFirst=0".
			String mUrl = siteInfo.zipUrl + "&isFirst="
					+ siteInfo.isFirstUrl;
			
			if(siteInfo.isFirstUrl == 1)
			{
				if(siteInfo.logId == null || siteInfo.logId.equals(""))
					siteInfo.logId = VSCommunityUtils.getRequestID();
				mUrl  += "&requestId="+siteInfo.logId;
			}
			
			URL url = new URL(mUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(20 * 1000);
			// Only the status and headers are used; the body is never read.
			int resCode = connection.getResponseCode();
			LogUtil.debug("SiteFileFetch", "responseCode为"+resCode);
			// A status of 400 or more returns -2, which run() treats as a final failure without
			// retrying.
			if (resCode >= 400)
			{
				logErrorCode(resCode);
				return -2;
			}
			else
			{
				siteInfo.isFirstUrl = 0;
				// The length comes from the custom header "ContentLengths", not the standard
				// Content-Length, and is parsed as an int.
				nFileLength = Integer.parseInt(connection
						.getHeaderField("ContentLengths"));
				connection.disconnect();
				LogUtil.debug("SiteFileFetch", "nFileLength为"+nFileLength);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// An error is reported only once the retry count has reached 3; before that the caller
			// just sees -1.
			if (retryCount >= 3)
			{
				notifyError(e, retryFailMessage);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (retryCount >= 3)
			{
				notifyError(e, retryFailMessage);
			}
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		LogUtil.debug("SiteFileFetch", "getFileSize"+nFileLength);
		return nFileLength;

	}

	// 停止下载
	public void cancel()
	{
		// Only sets the flag; run() notices it before starting or between chunks, so a read in
		// progress completes first.
		this.setCancelled();
	}

	public void setCancelled()
	{
		cancelled = true;
	}
	
	
	@Override
	public void run()
	{
		
		// A cancelled or already finished download ends at once; any Throwable from Thread.stop()
		// is swallowed.
		if (cancelled || this.siteInfo.state == 3)
		{
			try
			{
				this.stop();
			}
			catch (Throwable ex)
			{
			}
			return;
		}
		// Each pass makes one connection attempt; passes continue while retryCount is below 3, and
		// every success path returns from inside the loop.
		while (retryCount < 3)
		{

			InputStream input = null;
			HttpURLConnection connection = null;
			try
			{

				if (lengthPending)
				{

					LogUtil.debug("SiteFileFetch", "siteInfoBean.fileSize"+this.siteInfo.fileSize);
					fileLength = getFileSize();
					LogUtil.debug("SiteFileFetch", "nFileLength"+fileLength);
					lengthPending = !writeSizeFile();

				}
				else
				{
					// A resumed download keeps its partial file but still needs the server length
					// when it is unknown.
					if (fileLength == -1 || fileLength == 0)
						fileLength = getFileSize();
					// When everything is already on disk, a progress notification is sent and the
					// download is finished without fetching anything.
					if (downloadedBytes == fileLength)
					{
						// 已下载完毕
						onProgress(0, Integer
								.parseInt(this.siteInfo.materialID), true);
						String sPathDone = siteInfo.sFilePath + File.separator
								+ siteInfo.sFileName;
						try
						{
							if (siteInfo.materialType == 5||siteInfo.materialType == 6)
							{
								FileUtil.createDir(sPathDone + "material");
							}
							FileCopier.copy(sPathDone, sPathDone + "material", true);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finishDownload(this.siteInfo, sPathDone);
						return;
					}
				}
				// A failed lookup (-1 or -2) or a zero length ends the run with an error at once,
				// without using the remaining retries.
				if (fileLength == -1 || fileLength == 0 || fileLength == -2)
				{
					notifyError(null, retryFailMessage);
					return;
				}

				siteInfo.fileSize = (int) fileLength;
				// State 1 on the bean ends the run here, before any data is requested.
				if (siteInfo.state == 1)
				{
					return;
				}
				else
				{
					siteInfo.state = 0;//正在下载
				}
				// Without a listener onProgress() reports nothing and notifyError() does not
				// cancel, so the application's shared listener is the default.
				if (siteInfo.listener == null)
					siteInfo.listener = VideoEditorApplication.getInstance().downloadListener;
				// 回退10个字节后续传
				if (siteInfo.downloadLength > 10)
					siteInfo.downloadLength = siteInfo.downloadLength - 10;
				// Example: 5000 bytes on disk give downloadLength 4990, so writing restarts at
				// offset 4990 and the last 10 bytes are fetched again; counts of 10 or less stay
				// unchanged. downloadedBytes is resynced so onProgress() counts from the same
				// offset.
				downloadedBytes = siteInfo.downloadLength;

				fileAccess = new FileAccess(siteInfo.sFilePath
						+ File.separator + siteInfo.sFileName,
						siteInfo.downloadLength);
				
				String urlStr = null;
				// Category 0 requests add the app version, the version name encoded twice and the
				// screen size as width*height, e.g. "&screenResolution=1080*1920".
				if(siteInfo.materialCategory == 0)
				{
					urlStr = siteInfo.zipUrl 
							+ "&versionCode=" + VideoEditorApplication.versionCode
							+ "&versionName=" + UrlEncoder.doubleEncode(VideoEditorApplication.versionName)
							+ "&screenResolution=" + VideoEditorApplication.screenWidth+"*"+VideoEditorApplication.screenHeight;
				}
				else
					urlStr = siteInfo.zipUrl;
				
				URL url = new URL(
						urlStr);

				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("User-Agent", "NetFox");
				connection.setRequestProperty("Timestamp",System.currentTimeMillis() +"");
				connection.setRequestProperty("Downloadstate",siteInfo.downloadstateHeader+"");
				// Example: downloadLength 4990 and fileSize 10000 give "bytes=4990-10000".
				String sProperty = "bytes=" + siteInfo.downloadLength + "-"
						+ siteInfo.fileSize;
				connection.setRequestProperty("RANGE", sProperty);
				connection.setConnectTimeout(20 * 1000);
				connection.setReadTimeout(20 * 1000);
				LogUtil.debug("SiteFileFetch", "sProperty为"+sProperty);
				// Opening the stream sends the request; failures here, including the 20 s connect
				// and read timeouts, land in the catch blocks below.
				input = connection.getInputStream();
				siteInfo.setFlagProcess(1);
				byte[] buffer = new byte[1024];

				// 进入下载时,就把重试次数设置为0
				retryCount = 0;
				// The progress flag is true for the first chunk arriving more than 400 ms after
				// the previous flagged one; with a mark at 0 ms, chunks at 300 ms and 450 ms get
				// false and true.
				long l_currentTime_notify = System.currentTimeMillis();

				// 已下载长度未超过文件大小时读取数据
				if (siteInfo.downloadLength <= siteInfo.fileSize)
				{
					int offset;
					boolean completed = false;
					// Each chunk is written at the running offset, then counted by onProgress(),
					// which advances downloadLength; the loop stops once downloadLength equals
					// fileSize, even if the server keeps sending.
					while ((offset = input.read(buffer, 0, 1024)) != -1)
					{
						LogUtil.debug("SiteFileFetch", "nRead"+offset);
						LogUtil.debug("SiteFileFetch", "fileSize:"+siteInfo
								.fileSize
								+ "  downloadLength:"
								+ siteInfo.downloadLength);
						// 暂停
						if (cancelled)
						{
							// Cancellation between chunks closes the stream and returns without an
							// error or a finish, leaving the partial file for a later resume.
							try
							{
								if (input != null)
									input.close();
								stop();
							}
							catch (Throwable ex)
							{
							}
							return;
						}
						fileAccess.write(buffer, 0, offset);
					
						long currentTimeMillis = System.currentTimeMillis();
						
						if((currentTimeMillis - l_currentTime_notify)  > 400){
							onProgress(offset, Integer
									.parseInt(this.siteInfo.materialID), true);
							l_currentTime_notify = currentTimeMillis;
						}else{
							onProgress(offset, Integer
									.parseInt(this.siteInfo.materialID), false);
							
						}
				
						// The download ends here when the stored length (onProgress has counted
						// this chunk) reaches the file size.
						if (this.siteInfo.fileSize == this.siteInfo.downloadLength)
						{
							cancelled = true;
							completed = true;
							break;
						}

					}

					if (input != null)
						input.close();
					if (connection != null)
					{
						connection.disconnect();
					}
					// A stream that ended before fileSize bytes reconnects from the current
					// offset; if the count went past fileSize instead, the data is accepted and
					// finished.
					if (!completed)
					{
						if (siteInfo.fileSize > siteInfo.downloadLength)
						{
							// retryCount takes the short-stream count so the loop condition sees
							// it; the third short stream makes both 3, so the run reports an error
							// and returns.
							retryCount = ++streamEndCount;
							if (retryCount < 3)
							{
								continue;
							}
							notifyError(null, retryFailMessage);
							return;
						}
					}

				}
				else
				{
					// Reaching here means the stored length already exceeded fileSize, so nothing
					// is read and the file is finished as it is.
					if (input != null)
					{
						input.close();
					}
					if (connection != null)
					{
						connection.disconnect();
					}
				}

				// 下载完成
				String sPath2 = siteInfo.sFilePath + File.separator
						+ siteInfo.sFileName;
				// Same handling as in the constructor; finishDownload() then deletes sPath2 and
				// its size file.
				try
				{
					String newPath = sPath2 + "material";
					try{
						if (siteInfo.materialType == 5||siteInfo.materialType == 6)
						{
							FileUtil.createDir(newPath);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					FileCopier.copy(sPath2, newPath, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finishDownload(this.siteInfo, sPath2);
				return;
			}
			catch (ProtocolException e)
			{
				// Sets cancelled, then applies the constructor's completeness test to the file on
				// disk; if it passes the download is finished, otherwise this counts as a failed
				// attempt.
				cancelled = true;
				e.printStackTrace();

				int fiszie = StorageUtil.getFileSize(siteInfo.sFilePath + File.separator
						+ siteInfo.sFileName);
				LogUtil.debug("SiteFileFetch", "fiszie为"+fiszie);
				if(fiszie>0&&tmpFile.length() >= fiszie){
					String sPath = siteInfo.sFilePath + File.separator
							+ siteInfo.sFileName;
					try
					{
						String newPath = sPath + "material";
						try{
							if (siteInfo.materialType == 5||siteInfo.materialType == 6)
							{
								FileUtil.createDir(newPath);
							}
						}catch(Exception e1){
							e1.printStackTrace();
						}
						FileCopier.copy(sPath, newPath, true);
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
					finishDownload(siteInfo, sPath);
					return;
				}
				retryCount++;
				if (retryCount >= 3)
					notifyError(e, retryFailMessage);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// I/O failures retry after a 200 ms pause only while the partial file exists; once
				// it is gone the error is reported at once. The third failure uses
				// getErrorMessage(), which may name full storage.
				if (tmpFile != null && tmpFile.exists())
				{
					try
					{
						Thread.sleep(200);
					}
					catch (InterruptedException ex)
					{
						ex.printStackTrace();

					}
					retryCount++;

					if (input != null)
					{
						try
						{
							input.close();
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
					if (retryCount >= 3)
						notifyError(e, getErrorMessage());
				}
				else
				{
					notifyError(e, retryFailMessage);
					return;
				}
			}
			catch (Exception e)
			{
				// Any other exception, such as a NumberFormatException from a non-numeric
				// materialID, is retried after 200 ms and reported with the generic message on the
				// third failure.
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException ex)
				{
					ex.printStackTrace();

				}
				retryCount++;

				if (input != null)
				{
					try
					{
						input.close();
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
				if (retryCount >= 3)
					notifyError(e, retryFailMessage);
			}
		}
	}

	/**
	 * 打印状态到和错误到控制台上
	 *
	 * @param responseCode
	 */
	private void logErrorCode(int responseCode)
	{
		System.err.println("Error Code : " + responseCode);
	}

	//更新下载进度
	protected synchronized void onProgress(int progressSize,
			int materialID, boolean progressNotify)
	{
		// Adds the chunk size to the running total and copies it, cast to int, into the bean,
		// where the read loop compares it with fileSize; e.g. 4990 plus a 1024-byte chunk gives
		// 6014.
		downloadedBytes += progressSize;
		siteInfo.downloadLength = (int) downloadedBytes;
		if (siteInfo.listener != null)
		{
			// A non-null listener is swapped for the application's shared listener before being
			// called, and the material gets status 1; with no listener nothing is reported.
			if (siteInfo.listener != VideoEditorApplication.getInstance().downloadListener)
				siteInfo.listener = VideoEditorApplication.getInstance().downloadListener;
			siteInfo.listener.onProgress(siteInfo);
			VideoEditorApplication.getInstance()
					.getMaterialStatusMap()
					.put("" + siteInfo.materialID, 1);
		}
	}

	/**
	 * Tells the bean's notification first and then its listener; only when a listener is present
	 * is the status entry removed and the fetch cancelled, so without one the cancelled flag stays
	 * unchanged.
	 */
	public void notifyError(Exception e, String message)
	{
		// 首先通知下单个的监听器
		if (siteInfo.notification != null)
		{
			siteInfo.notification.onDownloadError(e, message, siteInfo);
		}
		if (siteInfo.listener != null)
		{
			siteInfo.listener.onDownloadError(e, message, siteInfo);
			VideoEditorApplication.getInstance()
					.getMaterialStatusMap()
					.remove("" + siteInfo.materialID);
			cancel();
		}

	}

	/**
	 * Returns the storage-full text for place 0 when the SD card has no free space and for place 1
	 * when phone storage has none; every other case, including other place values, gets the retry
	 * text.
	 */
	public String getErrorMessage()
	{
		String msg = retryFailMessage;
		if (this.siteInfo.place == 0)
		{
			long remainSize = StorageUtil.getSdCardAvailableSize();
			if (remainSize <= 0)
			{
				msg = sdFullFailMessage;
			}
		}
		else if(this.siteInfo.place == 1){
			long remainSize = StorageUtil.getPhoneAvailableSize();
			if (remainSize <= 0)
			{
				msg = "下载失败，手机存储空间已满";
			}
		}

		return msg;
	}

	/**
	 * Sends the report on a new thread, so finishDownload() returns without waiting for the
	 * network. If building the JSON throws, content stays null and is still passed on; both
	 * callback outcomes are only logged.
	 */
	private void reportDownload(final int materialType,final String logId,
			final int productId, final String productName) 
	{
		new Thread()
		{
			public void run()
				{
				String content = null;
				try
				{
					JSONObject json = new JSONObject();
					json.put("appVersion", VideoEditorApplication.versionName);
					json.put("appVerCode", VideoEditorApplication.versionCode);
					json.put("lang", VideoEditorApplication.language);
					json.put("logId", logId);
					json.put("requestId", VSCommunityUtils.getRequestID());
					json.put("materialId", productId);
					json.put("pkgName", VideoEditorApplication.pkgName);
					json.put("osType", 1);

					content = json.toString();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try{
					ApiSigner.reportMaterialDownload(materialType,productName, content,
							new ReportCallback()
							{
								@Override
								public void onSuccess(
										Object result)
								{
									LogUtil.debug("SiteFileFetch", "reqReportThemeDownSuccess="+ result);
								}

								@Override
								public void onFailed(
										String message)
								{
									LogUtil.debug("SiteFileFetch", "reqReportThemeDownSuccess="+ message);
								}
							});

				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
		

	}
}

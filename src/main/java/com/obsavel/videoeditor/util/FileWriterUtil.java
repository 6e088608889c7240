/*
 * Appends timestamped text lines to files, keeping one open output stream per path in a single
 * shared instance. writeToSharedFile resolves a name under the write-files directory and passes it
 * to writeByPath. writeByPath reuses the stream recorded for that path while the file still
 * exists, otherwise it calls openFile, and then writeToStream writes the line. The writing and
 * opening methods share two maps, path to id and id to stream, and change them only inside the
 * same lock. Ids come from a counter whose first value handed out is 1, and 0 means the file could
 * not be opened.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;

import app.logcat.LogcatHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 文件写入记录错误转util类
 */
public class FileWriterUtil {

	private static FileWriterUtil instance = null;

	private String tag = "FileWriterUtil";

	/**
	 * 文件字符串流
	 */
	private HashMap<Integer, FileOutputStream> fileStreams;

	/**
	 * 记录存在的文件ID
	 */
	private HashMap<String, Integer> fileIds;

	/**
	 * 文件下标，自增长
	 */
	private int fileIdCounter = 0;

	/**
	 * 是否开启调试模式
	 */
	private boolean enabled = true;

	private final Boolean lock = false;

	/**
	 * 单例模式
	 */
	public static synchronized FileWriterUtil getInstance() {
		if (instance == null) {
			instance = new FileWriterUtil();
		}
		return instance;
	}

	/**
	 * 记录文件名
	 */
	private static final String LOG_FILE_SHARED_NAME = "shareWriteFilePath.txt";

	/**
	 * 写入共享目录下的记录文件，文件名为空时使用默认文件名
	 */
	public boolean writeToSharedFile(String logFileName, String message) {
		synchronized (lock) {
			if (logFileName == null) {
				logFileName = LOG_FILE_SHARED_NAME;
			}
			String path = FileManager.getWriteFilesDir() + logFileName;
			return writeByPath(path, message);
		}

	}

	/**
	 * 打开文件流
	 */
	public int openFile(String logFilePath, boolean isNewFile, boolean append) {
		synchronized (lock) {
			// Reopening a known path first closes and forgets its old stream, so a path never maps
			// to two open streams.
			if (fileIds.containsKey(logFilePath)) {
				int id = fileIds.get(logFilePath);
				if (fileStreams.containsKey(id)) {
					FileOutputStream out = fileStreams.get(id);
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					fileStreams.remove(id);
				}
				fileIds.remove(logFilePath);
			}
			String filePath = FileUtil.getParentPath(logFilePath);
			if (FileUtil.createDir(filePath)) {
				// The file is created only when it is missing, and an existing file counts as
				// success.
				if (!FileUtil.isFileExist(logFilePath) ? FileUtil
						.createFile(logFilePath) : true) {
					try {
						fileIdCounter++;
						File f = new File(logFilePath);
						FileOutputStream fileOutput = new FileOutputStream(f,
								append);
						fileStreams.put(fileIdCounter, fileOutput);
						fileIds.put(logFilePath, fileIdCounter);
						// A new file gets device information as its first bytes, before any
						// message line.
						if (isNewFile) {
							String info = LogcatHelper.getDeviceInfo(null);
							if (info != null && info.length() > 0)
								fileOutput.write(info.getBytes());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return fileIdCounter;
				}
			}
			return 0;
		}
	}

	/**
	 * 构造函数
	 */
	public FileWriterUtil() {
		fileStreams = new HashMap<Integer, FileOutputStream>();
		fileIds = new HashMap<String, Integer>();
		fileIdCounter = 0;
		enabled = Tools.isDebuggable(VideoEditorApplication.getInstance());
	}

	/**
	 * 写入文件
	 */
	public boolean writeByPath(String logFilePath, String msg) {
		synchronized (lock) {
			// A known path whose file has since been deleted gives 0, which forces a reopen that
			// creates the file again.
			int id = fileIds.containsKey(logFilePath) ? FileUtil
					.isFileExist(logFilePath) ? fileIds.get(logFilePath) : 0 : 0;
			if (id == 0) {
				// The debuggable flag also serves as the append flag, so debuggable builds append
				// to the file on reopen and other builds overwrite it.
				id = openFile(logFilePath, true, enabled);
			}
			return writeToStream(id, msg);
		}
	}

	/**
	 * 写入流
	 */
	public boolean writeToStream(int fileId, String msg) {
		synchronized (lock) {
			LogUtil.debug(tag,
					"FileWriterUtil write fileId:" + fileId + " ["
							+ this.toString().substring(this.toString().indexOf("@")) + "]" 
							+ " message:" + msg);
			if (fileId > 0 && fileStreams.containsKey(fileId)) {
				try {
					FileOutputStream fileOutput = fileStreams.get(fileId);
					if (fileOutput != null) {
						// Each line is the time, the part of this object's toString from "@" on in
						// brackets, the message, and a newline.
						fileOutput.write((TimeStamp.now()
								+ "   ["
								+ this.toString().substring(
										this.toString().indexOf("@")) + "]"
								+ msg + "\n").getBytes());
						return true;
					}

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return false;
		}
	}

	static class TimeStamp {
		public static String now() {
			// Building a formatter on every call means no SimpleDateFormat instance is shared
			// between threads.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			return formatter.format(curDate);
		}
	}
}

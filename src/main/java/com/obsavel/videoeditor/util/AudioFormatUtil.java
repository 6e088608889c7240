/*
 * Decides from the text after the last dot in a path, ignoring case, whether the file is an MP3,
 * AAC or M4A audio file.
 */
package com.obsavel.videoeditor.util;

public class AudioFormatUtil {
	/**
	 * 判断文件是否为支持的音频格式
	 * @param filePath 音频文件路径
	 * @return  true:为支持的音频格式   false:非支持的音频格式
	 */
	public static boolean isSupportedAudioFile(String filePath){
		if(null == filePath){
			return false;
		}else {
			String fileSuffixName = ".";
			// 判断文件名是否包含点号以及该点号位置是否大于-1
			if (filePath.lastIndexOf(fileSuffixName) > -1) {
				// 截取文件后缀名
				String fileType = filePath.substring(filePath
						.lastIndexOf(fileSuffixName));
				// Example: "/sdcard/Song.MP3" gives ".MP3", which matches, but "/dir.x/song" gives
				// ".x/song" and fails.
				if (fileType.equalsIgnoreCase(".mp3") ||fileType.equalsIgnoreCase(".aac")||fileType.equalsIgnoreCase(".m4a")) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

}

/*
 * Builds identifiers from the nanosecond clock followed by random letters and digits. Also reads a
 * stream fully into a String.
 */
package com.obsavel.videoeditor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**ID提取工具*/
public class IdUtils {

	/**
	 * 生成唯一识别码
	 */
	public static String generateId() {
		// The result is the decimal digits of System.nanoTime() followed by 6 characters drawn
		// from a 62-character alphabet.
		return nanoTimeString() + randomAlphanumeric(6);
	}

	/**
	 * @return 获取当前系统时间到nano秒为当前time
	 */
	private static String nanoTimeString() {
		return String.valueOf(System.nanoTime());
	}

	/**
	 * @param count 长度
	 * @return 生成指定长度的字母数字字符串
	 */
	private static String randomAlphanumeric(int count) {
		StringBuffer sb = new StringBuffer(
				"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
		StringBuffer buffer = new StringBuffer();
		Random random = new Random();
		int range = sb.length();
		for (int i = 0; i < count; i++) {
			// Each character is picked uniformly from the 62 in sb.
			buffer.append(sb.charAt(random.nextInt(range)));
		}
		return buffer.toString();
	}

	
	
	public static String readStream(InputStream is) throws IOException{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int i = -1;
		byte b[] = new byte[1024];
		// Copies in 1024-byte chunks until read returns −1. The stream is left open for the caller
		// to close.
		while((i = is.read(b)) != -1){
			bo.write(b,0,i);
		}
		byte b2[] = bo.toByteArray();
		// Bytes are decoded with the platform default charset.
		return new String(b2);
		
	}
}

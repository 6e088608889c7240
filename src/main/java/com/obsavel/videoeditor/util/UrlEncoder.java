/*
 * Percent-encodes a string twice with UTF-8. A space becomes "+" on the first pass and then "%2B"
 * on the second.
 */
package com.obsavel.videoeditor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 对URL进行处理的一个工具类 */
public class UrlEncoder {
	/**
	 * 二次编码
	 */
	public static String doubleEncode(String primitive) throws UnsupportedEncodingException{
		return URLEncoder.encode(URLEncoder.encode(primitive,"utf-8"),"utf-8");
	}
}

package com.sellalor.kmzyf.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: StringUtils
 * @Description: 字符串工具
 */
public class StringUtils {

	/**
	 * 字符串为null或""时返回true
	 * 
	 * Text is not trimmed, so a string of spaces is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * 获取当前时间 格式:yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * 连接字符串
	 * 
	 * @param strs
	 *            字符串数组
	 * @return 连接后的字符串
	 */
	public static String buildString(String... strs) {
		StringBuilder sb = new StringBuilder();
		for (String str : strs) {
			sb.append(str);
		}
		return sb.toString();
	}
}

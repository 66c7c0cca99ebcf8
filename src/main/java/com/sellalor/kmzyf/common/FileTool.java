package com.sellalor.kmzyf.common;

import java.io.File;

/**
 * @ClassName: FileTool
 * @Description: 文件操作
 */
public class FileTool {

	/**
	 * 创建文件夹,已存在则不处理
	 * 
	 * @param path
	 *            文件夹路径
	 */
	public static void createPath(String path) {
		File file = new File(path);
		// mkdirs also creates missing parent folders.
		if (!file.exists()) {
			file.mkdirs();
		}
	}
}

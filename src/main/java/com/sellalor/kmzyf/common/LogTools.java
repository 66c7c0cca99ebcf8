/*
 * Prints one request and response to standard output as "....command_id：request-->response".
 */
package com.sellalor.kmzyf.common;

/**
 * 输出日志的类
 * 
 * @ClassName: LogTools
 */
public class LogTools {

	public static void interface_sysout(String command_id, String request,
			String response) {

		System.out.println("...." + command_id + "：" + request + "-->"
				+ response);
	}
}

/*
 * One message with its content text and time, both strings that stay null until set.
 */
package com.sellalor.kmzyf.object;

public class MessageResultObj {
	
	private String msg_content;
	private String time;
	
	public String getTime() {
		return time;
	}
	public String getMsg_content() {
		return msg_content;
	}
	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}
	public void setTime(String time) {
		this.time = time;
	}

}

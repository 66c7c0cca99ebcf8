package com.sellalor.kmzyf.object;

/**
 * 消息内容: a message's msg_content is this JSON, parsed into MsgObj
 */
public class MessageObj {

	/**
	 * 消息内容
	 */
	public static class MsgObj {

		private String busiid;// 业务编号(订单编号)
		private String msgtype;// 消息类型 1待确认,2审核未通过,3配送中

		public String getBusiid() {
			return busiid;
		}

		public String getMsgtype() {
			return msgtype;
		}
	}

}

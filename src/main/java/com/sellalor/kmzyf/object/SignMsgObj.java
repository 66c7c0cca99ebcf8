/*
 * Request body holding only a msgid.
 */
package com.sellalor.kmzyf.object;

public class SignMsgObj
{
	public String msgid;

}

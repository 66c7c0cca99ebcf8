/*
 * Request body holding only a uid.
 */
package com.sellalor.kmzyf.object;

public class UidObj
{
	public String uid;
}

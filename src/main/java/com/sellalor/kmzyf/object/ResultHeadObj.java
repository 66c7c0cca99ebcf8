package com.sellalor.kmzyf.object;

/**
 * Reply header fields. Here success is a String, not a boolean.
 */
public class ResultHeadObj
{
	public String code;
	public String desc;
	public String success;

}

package com.sellalor.kmzyf.object;

public class ResulttHeadObj
{
	public String code;
	public String desc;
	public String success;

}

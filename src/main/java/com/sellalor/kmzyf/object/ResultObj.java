/*
 * Response envelope: a Head with code, desc and a success flag, plus data of type T.
 */
package com.sellalor.kmzyf.object;

public class ResultObj <T> {
	public class Head
	{
		public String code;
		public String desc;
		public boolean success;
	}
	public Head head;
	public T data;
}

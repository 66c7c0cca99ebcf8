/*
 * Generic pair of a head and a data part, with both types chosen by the caller.
 */
package com.sellalor.kmzyf.object;

public class ZYFBaseObj<T1,T2>
{
	public T1 head;
	public T2 data;
}

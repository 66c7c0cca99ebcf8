/*
 * Request body carrying a single parentid value.
 */
package com.sellalor.kmzyf.object;

public class GetCityRequestObj
{
	public String parentid;
}

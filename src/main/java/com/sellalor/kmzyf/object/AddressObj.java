/*
 * Serializable address record in which every field starts as an empty string rather than null.
 */
package com.sellalor.kmzyf.object;

import java.io.Serializable;

public class AddressObj implements Serializable
{
	/**
	 * A fixed version number lets serialized instances still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String uid = "";
	public String name = "";// 收货人
	public String tel = "";
	public String provinces = "";
	public String provinces_id = "";
	public String city = "";
	public String city_id = "";
	public String zone = "";
	public String zone_id = "";
	public String detailed_addr = "";// 详细地址
	public String zip_code = "";
	public String id = "";
}

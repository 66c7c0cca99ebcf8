/*
 * Builds a request header; the Context constructor fills the device id and brand from cached
 * values or fresh lookups.
 */
package com.sellalor.kmzyf.object;

import android.content.Context;

import com.sellalor.kmzyf.common.Tools;

// 请求头实体
public class RequestHeadObj
{
	public String VERSIONNUM;
	public String PHONEBRAND;
	public String command_id;
	/**
	 * Defaults to "0" in both constructors; command_id and msgid stay null until the caller sets
	 * them.
	 */
	public String DEVICETYPE = "0";
	public String msgid;
	public String DEVICEID;

	public RequestHeadObj()
	{
	}

	public RequestHeadObj(Context context)
	{
		DEVICEID = Tools.getKMSharePrefer_String(context, "share_deviceid");
		// A null or empty cached value triggers a fresh lookup, which is then stored so later
		// headers skip it.
		if (DEVICEID == null || "".equals(DEVICEID))
		{
			DEVICEID = Tools.getDeviceId(context);
			Tools.setKMSharePrefer_String(context, "share_deviceid", DEVICEID);
		}
		PHONEBRAND = Tools.getKMSharePrefer_String(context, "share_brand");
		if (PHONEBRAND == null || "".equals(PHONEBRAND))
		{
			PHONEBRAND = Tools.getDeviceBrand(context);
			Tools.setKMSharePrefer_String(context, "share_brand", PHONEBRAND);
		}
		VERSIONNUM = Tools.getVersionCode(context);
	}

}

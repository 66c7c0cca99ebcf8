/*
 * Groups a uid and a shop address id with photo prescription items.
 */
package com.sellalor.kmzyf.object;

import java.util.List;

public class PrescriptionPhotoObj
{
	public String uid;
	public String shop_addr_id;//String
	public List<PrescriptionPhotoItemObj> prescript;
}

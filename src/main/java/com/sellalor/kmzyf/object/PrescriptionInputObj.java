/*
 * Groups an order id, uid and shop address id with the typed prescriptions; the list starts empty
 * so items can be added directly.
 */
package com.sellalor.kmzyf.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrescriptionInputObj implements Serializable {
	public String order_id;
	public String uid;
	public String shop_addr_id;// String
	public List<PrescriptionInputItemObj> prescript = new ArrayList<PrescriptionInputItemObj>();

}

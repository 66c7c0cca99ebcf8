/*
 * Wraps address records in RECORDS, which starts as an empty list, not null.
 */
package com.sellalor.kmzyf.object;

import java.util.ArrayList;
import java.util.List;

public class GetAddressListObj
{
	public List<AddressObj> RECORDS = new ArrayList<AddressObj>();
}
